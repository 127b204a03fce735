/*
 * Adapter for saved widget shortcuts. Each row shows a name, a number, the contact photo and a SIM
 * badge, plus a popup menu to edit or remove the entry. Photos are looked up once in the
 * constructor, in list order, so listPhoto positions match items. Removing an entry sends a
 * launcher uninstall-shortcut broadcast, saves the list without that entry and asks MainActivity
 * to reload. The static items copy is shared by all instances and replaced by each new one.
 */
package ua.com.garvabex.quickcallandsms;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import layout.DialogSimNum;
import layout.Global;
import layout.PrefsName;

public class AdapterWidgetList extends ArrayAdapter<ItemWidget> {

    private Context context;
    private static ArrayList<ItemWidget> items;
    private ArrayList<Bitmap> listPhoto;
    int id;

    public AdapterWidgetList(Context context, int layoutResourceId, ArrayList<ItemWidget> list) {
        super(context, layoutResourceId, list);
        this.context = context;
        this.id = layoutResourceId;

        // items and listPhoto are built from the same list in the same order, and getView indexes
        // both by position.
        items = new ArrayList<>(list);
        listPhoto = new ArrayList<>();
        for (int i = 0; i < list.size(); i++)
            listPhoto.add(retrieveContactPhoto(context, list.get(i).getNumber()));

        getFilter();
    }

    @Override
    public ItemWidget getItem(int i) {
        return items.get(i);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(id, null);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // A position beyond items leaves the recycled row's old content and click listener in
        // place.
        if (items.size() > position) {
            holder.build(items.get(position).getName(), items.get(position).getNumber(), listPhoto.get(position), items.get(position).getSim());

            // The listener is set again on every bind, so the position it captures always matches
            // the row now shown.
            holder.widget_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Creating the instance of PopupMenu
                    PopupMenu popup = new PopupMenu(context, view);
                    // Inflating the Popup using xml file
                    popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

                    // registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Shadows the layout id field; here it holds the chosen menu item.
                            int id = item.getItemId();
                            if (id == R.id.widget_action_edit) {
                                Log.e("widget", "edit");
                                // The editor receives the entry's name, number and SIM index as
                                // extras.
                                Intent intent = new Intent(context, EditActivity.class);
                                intent.putExtra(PrefsName.EXTRA_NAME, items.get(position).getName());
                                intent.putExtra(PrefsName.EXTRA_NUMBER, items.get(position).getNumber());
                                intent.putExtra(PrefsName.EXTRA_SIM, items.get(position).getSim());
                                context.startActivity(intent);
                            } else if (id == R.id.widget_action_remove) {
                                Log.e("widget", "remove");
                                // удаляем ярлык
                                UninstalWidget(items.get(position).getName(), items.get(position).getNumber());

                            }
                            // Returning false reports the click as unhandled to PopupMenu.
                            return false;
                        }
                    });
                    popup.show(); // showing popup menu
                }
            }); // closing the setOnClickListener method

        }
        return convertView;
    }

    /**
     * The broadcast identifies the shortcut by its title and by a launch intent that opens
     * DialogSimNum with the number and name.
     */
    private void UninstalWidget(String name, String number) {
        Intent intent = new Intent(context, DialogSimNum.class);
        intent.putExtra(PrefsName.DIALOG_NUMBER, number);
        intent.putExtra(PrefsName.DIALOG_TITLE, name);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final Intent tempIntent = new Intent();
        tempIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        tempIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        tempIntent.putExtra("duplicate", true);
        tempIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");

        context.sendBroadcast(tempIntent);

        // The saved list is rewritten without the entry whether or not the launcher actually
        // removed the shortcut.
        ArrayList<ItemWidget> temp = LoadSaveListWidget.LoadList(context);
        ArrayList<ItemWidget> list = new ArrayList<>();
        for (int i = 0; i < temp.size(); i++) {
            // An entry is dropped only when both its name and its number match.
            if (!temp.get(i).getName().equals(name) || !temp.get(i).getNumber().equals(number))
                list.add(temp.get(i));
        }
        LoadSaveListWidget.SaveList(context, list);
        // Refreshes the main screen from the newly saved list.
        MainActivity.ReloadAdapter();
    }

    /**
     * Returns the stock user_p image unless the number matches a contact that has a photo. The
     * number is encoded into a PhoneLookup filter URI, the _ID of the last matching row is kept,
     * and that contact's photo stream is decoded.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number) {
        Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_p);
        try {
            // A null or empty number skips the query and keeps the stock image.
            if (number != null && !number.equals("")) {
                ContentResolver cr = context.getContentResolver();
                String[] proj = new String[]{
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts._ID
                };
                String contactId = null;
                Cursor cursor = cr.query(
                        Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                        proj,
                        null,
                        null,
                        null);

                if (cursor != null) {
                    // When several contacts match, the id from the last row wins.
                    while (cursor.moveToNext()) {
                        contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    }
                    cursor.close();
                }

                if (contactId != null) {
                    InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
                            context.getContentResolver(),
                            ContentUris.withAppendedId(
                                    ContactsContract.Contacts.CONTENT_URI,
                                    Long.parseLong(contactId)));

                    if (inputStream != null) {
                        photo = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return photo;
    }

    private class ViewHolder {

        private TextView name, number;
        private RoundedImageView photo;
        private ImageView widget_menu, imageSim;

        private ViewHolder(View rowView) {

            name = rowView.findViewById(R.id.widget_name);
            number = rowView.findViewById(R.id.widget_number);
            photo = rowView.findViewById(R.id.widget_photo);
            widget_menu = rowView.findViewById(R.id.widget_menu);

            name.setTextColor(Color.parseColor("#90000000"));
            number.setTextColor(Color.parseColor("#90000000"));

            imageSim = rowView.findViewById(R.id.imageSim);
        }

        /**
         * Index 0 and 1 pick the SIM colours from Global. Any other value, e.g. -1 or 2, clears
         * the badge.
         */
        void build(String contactName, String contactNumber, Bitmap contactPhoto, int sim) {
            name.setText(contactName);
            // "%23" in stored numbers is shown as "#"; for example "*100%23" displays as "*100#".
            number.setText(contactNumber.replaceAll("%23", "#"));
            if (sim == 0)
                imageSim.setImageDrawable(Global.getSim_1_Color(context));
            else if (sim == 1)
                imageSim.setImageDrawable(Global.getSim_2_Color(context));
            else imageSim.setImageDrawable(null);

            photo.setImageBitmap(contactPhoto);
        }

    }
}
