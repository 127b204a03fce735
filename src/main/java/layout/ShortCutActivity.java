/*
 * Lets the user pick a contact and one of its phone numbers, then places a home-screen shortcut
 * that opens DialogSimNum with that number and the contact's name. onCreate sets the shared static
 * context and icon size, checks runtime permissions and starts LoadContactsTask, which reads
 * contacts off the UI thread and fills both the list view and listAll. The search box filters
 * listAll in memory. A row click reads that contact's numbers, asks which one to use if there are
 * several, and passes it to ShortcutIcon with a badged round photo or a default icon. Each
 * shortcut request is also appended to the list kept by LoadSaveListWidget.
 */
package layout;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import ua.com.garvabex.quickcallandsms.ABCComp;
import ua.com.garvabex.quickcallandsms.AdapterFastCall;
import ua.com.garvabex.quickcallandsms.ItemFastCall;
import ua.com.garvabex.quickcallandsms.ItemWidget;
import ua.com.garvabex.quickcallandsms.LoadSaveListWidget;
import ua.com.garvabex.quickcallandsms.R;

public class ShortCutActivity extends Activity {


    ListView listView;
    EditText search_edit;
    ProgressBar progressBar;
    LoadContactsTask contactsTask;
    /**
     * Nothing in this class reassigns query, so the task always runs with null and returns every
     * named contact that has a number; name filtering is left to the search box.
     */
    String query = null;
    /**
     * Edge length in pixels of the square shortcut bitmap, set in onCreate before any shortcut can
     * be made.
     */
    static int sizePhoto;
    /**
     * Set in onCreate; the static helpers, the task and ShortcutIcon all read it, so
     * getCroppedBitmap must not run before onCreate.
     */
    static Context context;
    //for to back if delete query
    ArrayList<ItemFastCall> listAll = new ArrayList<>();

    /**
     * Renders a drawable resource at its intrinsic size into a new ARGB_8888 bitmap by setting its
     * bounds to that size and drawing it on a canvas backed by the bitmap.
     */
    static Bitmap getBitmap(Context context, int drawableId) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Makes a round, square contact icon with a phone badge in three steps: it paints an opaque
     * circle, draws the photo with SRC_IN so only pixels inside the circle remain, cuts the
     * centred square, then overlays the phone drawable scaled to a third of that square. It reads
     * the static context, so onCreate must have run.
     */
    static Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // The circle radius is half the shorter side, so the circle fits the square crop below.
        canvas.drawCircle(bitmap.getWidth() / 2,  bitmap.getHeight() / 2, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2, paint);
        // SRC_IN keeps the photo only where the circle made the destination opaque; everything
        // outside stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        Bitmap squareBitmap;
        // A 300x200 input gives a circle of radius 100 at (150,100); this branch cuts x from
        // 150-100=50 with side 200, so the square holds the whole circle.
        if (output.getWidth() >= output.getHeight()) {

            squareBitmap = Bitmap.createBitmap(
                    output,
                    output.getWidth() / 2 - output.getHeight() / 2,
                    0,
                    output.getHeight(),
                    output.getHeight()
            );

        } else {

            squareBitmap = Bitmap.createBitmap(
                    output,
                    0,
                    output.getHeight() / 2 - output.getWidth() / 2,
                    output.getWidth(),
                    output.getWidth()
            );
        }

        // Both sides use the width because the bitmap is square; a 200 px square gives a 66x66
        // badge.
        int widthC =squareBitmap.getWidth()/3;
        int heightC =squareBitmap.getWidth()/3;
        BitmapFactory.Options options = new BitmapFactory.Options();

        Bitmap bitmap_Phone = BitmapFactory.decodeResource(context.getResources(), R.drawable.phone, options);
        bitmap_Phone = Bitmap.createScaledBitmap(bitmap_Phone, widthC, heightC, true);
        return createSingleImageFromMultipleImages(squareBitmap, bitmap_Phone);
    }

    /**
     * Returns a copy of firstImage with secondImage drawn over it, using the first image's size
     * and config.
     */
    private static Bitmap createSingleImageFromMultipleImages(Bitmap firstImage, Bitmap secondImage) {

        Bitmap result = Bitmap.createBitmap(firstImage.getWidth(), firstImage.getHeight(), firstImage.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(firstImage, 0f, 0f, null);
        // The badge is offset by twice its own width on both axes, which puts it in the
        // bottom-right corner: with a 200 px square and a 66 px badge it covers 132..198, inside
        // the bounds.
        canvas.drawBitmap(secondImage, (secondImage.getWidth() * 2), (secondImage.getWidth() * 2), null);

        return result;
    }

    /**
     * ActivityManager.getLauncherLargeIconSize needs API 11, so onCreate calls this only behind a
     * version check.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private int launcherLargeIconSize() {
        return ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .getLauncherLargeIconSize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // No later call in this class sets another result, so the caller gets RESULT_CANCELED; the
        // shortcut itself is made by broadcast or pin request.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.quick_call_activity_configure);
        int appIconSize =(int) getResources().getDimension(android.R.dimen.app_icon_size);
        int launcherIconSize=Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? launcherLargeIconSize() : 0;
        // Uses the larger of the two sizes so the shortcut bitmap is not upscaled by the launcher.
        // For example, with a 144 px app icon and 192 px launcher icon, sizePhoto is 192; below
        // API 11 the launcher size counts as 0.
        sizePhoto =launcherIconSize>appIconSize?launcherIconSize:appIconSize;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.list);

        // Only API 23 and later grant permissions at runtime. There, the contacts load starts here
        // only if READ_CONTACTS is already held; otherwise onRequestPermissionsResult starts it
        // after request code 1 is granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (checkIfAlreadyhavePermissionContact()) {
                contactsTask = new LoadContactsTask();
                contactsTask.execute(query);
            } else {
                requestForContactPermission();
            }

            // The call permission is asked for separately from the contacts load, once contacts
            // access is granted (else after that request); the list still fills when only contacts
            // access is granted.
            if (checkIfAlreadyhavePermissionContact() && !checkIfAlreadyhavePermissionCall()) {
                requestForCallPermission();
            }
        } else {
            contactsTask = new LoadContactsTask();
            contactsTask.execute(query);
        }


        // Reads the clicked contact by position from AdapterFastCall.items and queries its numbers
        // on the UI thread. It then either shows a picker, makes the shortcut directly, or shows a
        // toast, and finishes the activity after a shortcut is made or when there is no number.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, final int i, long id) {
                Context context = ShortCutActivity.this;
                final String widgetText = AdapterFastCall.items.get(i).getName();

                Bitmap bitmap = AdapterFastCall.items.get(i).getPhoto();
                // The default user icon shows in the dialog unless the contact has a photo, in
                // which case the round badged version is used.
                Drawable contactPhoto = context.getResources().getDrawable(R.drawable.user);
                if (bitmap != null) {
                    contactPhoto = new BitmapDrawable(getResources(), getCroppedBitmap(bitmap));
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(ShortCutActivity.this);

                builder.setIcon(contactPhoto);
                builder.setTitle(widgetText);

                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ShortCutActivity.this, android.R.layout.select_dialog_singlechoice);


                // Selects every phone-data row whose CONTACT_ID equals this contact's id, so a
                // contact with several numbers yields several rows.
                Cursor phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{AdapterFastCall.items.get(i).getId()},
                        null);

                if (phoneCursor != null) {
                    for (int j = 0; j < phoneCursor.getCount(); j++) {
                        phoneCursor.moveToPosition(j);
                        String mobile = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        mobile = Global.RefactorNumber(mobile);
                        int phoneType = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String typeStr = context.getResources().getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(phoneType));

                        // The first number is added only if non-empty. Later ones are dropped when
                        // an earlier entry contains them as a substring, so "0501234567" after
                        // "+380501234567" is skipped, while the reverse order keeps both.
                        if (arrayAdapter.getCount() == 0) {
                            if (!mobile.equals(""))
                                arrayAdapter.add(mobile);
                        } else {
                            // skip numbers already in the list
                            boolean duplicate = false;
                            for (int k = 0; k < arrayAdapter.getCount(); k++) {
                                if (arrayAdapter.getItem(k).contains(mobile))
                                    duplicate = true;
                            }
                            if (!duplicate)
                                arrayAdapter.add(mobile);
                        }

                    }
                }
                if (phoneCursor != null) {
                    phoneCursor.close();
                }

                // The cancel button is set on every path, but the dialog is shown only when there
                // is more than one number to choose from.
                builder.setNegativeButton(context.getResources().getText(R.string.dialog_number_select_cansel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // With two or more distinct numbers the user picks one in a single-choice dialog.
                // With exactly one, the shortcut is made at once without a dialog. With none, only
                // a toast appears and the activity closes.
                if (arrayAdapter.getCount() > 1) {
                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            String number = arrayAdapter.getItem(item);
                            if (number != null)
                                number = number.replaceAll("#", "%23");
                            // Without a photo the shortcut uses the user_call resource icon; with
                            // one it uses the cropped, badged bitmap.
                            if (bitmap == null) {
                                Intent.ShortcutIconResource icon =
                                        Intent.ShortcutIconResource.fromContext(
                                                context, R.drawable.user_call);
                                ShortcutIcon(icon, widgetText, number);
                            } else {
                                ShortcutIcon(getCroppedBitmap(bitmap), widgetText, number);
                            }
                            // Closes this picker once the chosen number's shortcut has been
                            // requested.
                            finish();
                        }
                    });
                    builder.show();
                } else {
                    String number = null;
                    if (arrayAdapter.getCount() > 0) {
                        number = arrayAdapter.getItem(0);
                        if (number != null)
                            number = number.replaceAll("#", "%23");
                        if (bitmap == null) {
                            Intent.ShortcutIconResource icon =
                                    Intent.ShortcutIconResource.fromContext(
                                            context, R.drawable.user_call);
                            ShortcutIcon(icon, widgetText, number);
                        } else {
                            ShortcutIcon(getCroppedBitmap(bitmap), widgetText, number);
                        }
                    } else {
                        Toast.makeText(context, "No number", Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            }
        });


        search_edit = (EditText) findViewById(R.id.search_edit);
        search_edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // On every edit, builds a new adapter from listAll, keeping names whose lower-case form
        // contains the lower-case text; clearing the box restores the full list. Until
        // LoadContactsTask finishes, listAll is empty, so any search shows nothing.
        search_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    ArrayList<ItemFastCall> itemsFiltered = new ArrayList<>();
                    for (int i = 0; i < listAll.size(); i++) {
                        String namefilter = listAll.get(i).getName().toLowerCase();
                        if (namefilter.contains(s.toString().toLowerCase())) {
                            itemsFiltered.add(listAll.get(i));
                        }

                    }
                    AdapterFastCall adapter = new AdapterFastCall(context, R.layout.row_fast_call, itemsFiltered);
                    listView.setAdapter(adapter);
                } else {
                    AdapterFastCall adapter = new AdapterFastCall(context, R.layout.row_fast_call, listAll);
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    private void requestForContactPermission() {
        // Request code 1 is matched in onRequestPermissionsResult to start the contacts load.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
    }

    private void requestForCallPermission() {
        // Request code 2 only leads to a toast on denial; a grant needs no follow-up here.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 2);
    }


    private boolean checkIfAlreadyhavePermissionContact() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        return result == PackageManager.PERMISSION_GRANTED;
    }


    private boolean checkIfAlreadyhavePermissionCall() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Handles both request codes. A READ_CONTACTS grant starts the load and then asks for
     * CALL_PHONE if it is still missing, because onCreate asks for it only when contacts access is
     * already held. A denial of either permission just shows a toast, so with contacts denied the
     * list stays empty.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    contactsTask = new LoadContactsTask();
                    contactsTask.execute(query);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (!checkIfAlreadyhavePermissionCall()) {
                            requestForCallPermission();
                        }
                    }

                } else {

                    Toast.makeText(ShortCutActivity.this, "Permission denied!", Toast.LENGTH_SHORT).show();
                }
                return;
            }case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(ShortCutActivity.this, "Permission denied!", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Loads contacts that have a name and at least one phone number, with their thumbnails, on a
     * background thread. It hides the list behind the progress bar meanwhile and fills both
     * listAll and the view when done.
     */
    public class LoadContactsTask extends AsyncTask<String, Void, ArrayList<ItemFastCall>> {


        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<ItemFastCall> doInBackground(String... params) {
            String query = params[0];
            ArrayList<ItemFastCall> items = new ArrayList<>();
            items.clear();
            try {
                String name, idContact, photoStr, lookUp;
                Cursor cursor = null;
                ContentResolver cr = context.getContentResolver();
                try {
                    // A SQLiteException is logged and leaves cursor null, so the task returns an
                    // empty list.
                    cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
                } catch (SQLiteException e) {
                    Log.e("FFN", e.toString());
                }

                if (cursor != null)
                    if (cursor.getCount() > 0) {
                        Bitmap photoBitmap;
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToPosition(i);
                            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            lookUp = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

                            // A failure reading PHOTO_URI is logged and treated as no photo
                            // instead of dropping the contact.
                            try {
                                photoStr = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                            } catch (RuntimeException e) {
                                Log.e("GET URI", e.toString());
                                photoStr = null;
                            }
                            // Skips contacts with no phone number or an empty or null display
                            // name.
                            if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                                if (name != null && name.length() > 0) {
                                    // The photo stream is null when the contact has no photo; the
                                    // decoded bitmap later becomes the shortcut icon.
                                    InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(cr, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)));
                                    Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, Long.parseLong(id)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                                    if (inputStream != null)
                                        photoBitmap = BitmapFactory.decodeStream(inputStream);
                                    else photoBitmap = null;

                                    // A null photo URI is replaced by a placeholder string so
                                    // Uri.parse always gets a non-null value.
                                    if (query == null) {
                                        if (photoStr == null) {
                                            photoStr = "lol";
                                        }
                                        items.add(new ItemFastCall(name, lookUp, Uri.parse(photoStr), photoBitmap, id));
                                    } else if (name.toLowerCase().contains(query.toLowerCase())) {
                                        if (photoStr == null) {
                                            photoStr = "lol";
                                        }
                                        items.add(new ItemFastCall(name, lookUp, Uri.parse(photoStr), photoBitmap, id));
                                    }
                                }
                            }
                        }
                        cursor.close();
                    } else cursor.close();

            } catch (SecurityException e) {
            }
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemFastCall> items) {
            // Sorts with ABCComp, then copies the result into listAll as the base for search
            // filtering. The new adapter shows the full list even if search text was typed during
            // the load.
            Collections.sort(items, new ABCComp());
            listAll.clear();
            listAll.addAll(items);
            AdapterFastCall adapter = new AdapterFastCall(context, R.layout.row_fast_call, items);
            listView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds the intent that opens DialogSimNum with the number and name, then requests the
     * shortcut. On API 26 and later it pins a shortcut whose id and label are the contact name and
     * whose icon is always the user_call resource, so the icon argument is used only by the legacy
     * INSTALL_SHORTCUT broadcast. In both cases the entry is then saved, whether or not the
     * launcher accepts it.
     */
    private void ShortcutIcon(Intent.ShortcutIconResource icon, String name, String number) {
        Intent intentDialog = new Intent(context, DialogSimNum.class);
        intentDialog.putExtra(PrefsName.DIALOG_NUMBER, number);
        intentDialog.putExtra(PrefsName.DIALOG_TITLE, name);
        intentDialog.setAction(Intent.ACTION_VIEW);


        // NEW_TASK lets the intent start from a launcher shortcut outside this app's task;
        // CLEAR_TOP reuses an existing DialogSimNum instance in the task.
        intentDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentDialog.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutInfoCompat pInfo = new ShortcutInfoCompat.Builder(context, name)
                    .setIntent(intentDialog)
                    .setShortLabel(name)
                    .setIcon(R.drawable.user_call)
                    .build();
            ShortcutManagerCompat.requestPinShortcut(context, pInfo, null);
            Log.e("TTT", "rrr");
        } else {
            Intent intent2 = new Intent();
            intent2.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentDialog);
            intent2.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            intent2.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            intent2.putExtra("duplicate", false);

            intent2.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            getApplicationContext().sendBroadcast(intent2);
        }
        SaveWidgetList(name, number);

    }

    /**
     * Same flow as the resource version, but it first scales the bitmap to a sizePhoto square and
     * uses it as the icon on both paths. The cropped bitmap is already square, so scaling does not
     * distort it.
     */
    private void ShortcutIcon(Bitmap bitmap, String name, String number) {
        bitmap = Bitmap.createScaledBitmap(bitmap, sizePhoto, sizePhoto, true);
        Intent intentDialog = new Intent(context, DialogSimNum.class);
        intentDialog.putExtra(PrefsName.DIALOG_NUMBER, number);
        intentDialog.putExtra(PrefsName.DIALOG_TITLE, name);
        intentDialog.setAction(Intent.ACTION_VIEW);

        intentDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentDialog.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutInfoCompat pInfo = new ShortcutInfoCompat.Builder(context, name)
                    .setIntent(intentDialog)
                    .setShortLabel(name)
                    .setIcon(bitmap)
                    .build();
            ShortcutManagerCompat.requestPinShortcut(context, pInfo, null);
            Log.e("TTT", "rrr");
        } else {
            Intent intent2 = new Intent();
            intent2.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentDialog);
            intent2.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            intent2.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
            intent2.putExtra("duplicate", false);
            intent2.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            getApplicationContext().sendBroadcast(intent2);
        }
        SaveWidgetList(name, number);
    }

    /**
     * Appends to the stored list without checking for an existing entry, so making the same
     * shortcut twice stores it twice.
     */
    private void SaveWidgetList(String name, String number) {
        ArrayList<ItemWidget> wList = LoadSaveListWidget.LoadList(context);
        wList.add(new ItemWidget(name, number, "0"));
        LoadSaveListWidget.SaveList(context, wList);
    }
}
