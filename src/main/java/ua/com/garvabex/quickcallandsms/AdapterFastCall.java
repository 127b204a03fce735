/*
 * List adapter that shows each ItemFastCall as a name and a round photo, using a stock image when
 * the photo is null. The constructor copies the list into the static items field, and getItem and
 * getView read that copy rather than the adapter's own storage. Creating another instance replaces
 * the shared copy. Rows reuse convertView, keeping a ViewHolder as its tag.
 */
package ua.com.garvabex.quickcallandsms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterFastCall extends ArrayAdapter<ItemFastCall> {

    private Context context;
    public static ArrayList<ItemFastCall> items;
    int id;

    public AdapterFastCall(Context context, int layoutResourceId, ArrayList<ItemFastCall> list) {
        super(context, layoutResourceId, list);
        this.context = context;
        this.id = layoutResourceId;

        // A separate copy, so later changes to the caller's list do not appear in rows.
        items = new ArrayList<>(list);

        getFilter();
    }

    @Override
    public ItemFastCall getItem(int i) {
        return items.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;


        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(id, null);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // A position past the copy leaves the recycled row showing its old content.
        if (position < items.size())
            holder.build(items.get(position).getName(), items.get(position).getPhoto());

        return convertView;
    }

    private class ViewHolder {

        private TextView name;
        private RoundedImageView photo;

        private ViewHolder(View rowView) {

            name = rowView.findViewById(R.id.file_name);
            photo = rowView.findViewById(R.id.photo);

            // ARGB value: black at alpha 0x90, i.e. semi-transparent.
            name.setTextColor(Color.parseColor("#90000000"));

        }

        void build(String contactName, Bitmap contactPhoto) {
            name.setText(contactName);
            if (contactPhoto != null) photo.setImageBitmap(contactPhoto);
            else photo.setImageResource(R.drawable.user);
        }

    }
}
