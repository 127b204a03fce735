/*
 * Answers contact, phone, phone-lookup and photo queries from in-memory lists that addContact
 * fills. Phone rows are filtered only by contact id from selectionArgs[0], and the selection text
 * is ignored, unlike the real provider.
 */
package contacts;

/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * does not have. It answers, from the contacts that its caller adds, the queries that the app
 * makes: the contacts list, the phones of a contact, the phone lookup by number and a contact's
 * photo. Tests and the start example register it with install().
 */

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

public class ContactsStandIn extends ContentProvider {

    private static final String[] CONTACT_COLUMNS = {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY, Contacts.PHOTO_URI, Contacts.HAS_PHONE_NUMBER};
    private static final String[] PHONE_COLUMNS = {Phone._ID, Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE};

    private final List<Map<String, Object>> contacts = new ArrayList<>();
    private final List<Map<String, Object>> phones = new ArrayList<>();
    private final Map<Long, byte[]> photos = new LinkedHashMap<>();

    public static ContactsStandIn install() {
        return Robolectric.buildContentProvider(ContactsStandIn.class).create(ContactsContract.AUTHORITY).get();
    }

    /** Adds a contact with its mobile numbers; photo is the encoded image, or null. */
    public ContactsStandIn addContact(long id, String name, byte[] photo, String... numbers) {
        Map<String, Object> contact = new LinkedHashMap<>();
        contact.put(Contacts._ID, id);
        contact.put(Contacts.DISPLAY_NAME, name);
        contact.put(Contacts.LOOKUP_KEY, "lookup" + id);
        contact.put(Contacts.PHOTO_URI, photo == null ? null : photoUri(id).toString());
        contact.put(Contacts.HAS_PHONE_NUMBER, numbers.length > 0 ? 1 : 0);
        contacts.add(contact);
        for (String number : numbers) {
            Map<String, Object> phone = new LinkedHashMap<>();
            phone.put(Phone._ID, (long) phones.size() + 1);
            phone.put(Phone.CONTACT_ID, id);
            phone.put(Phone.NUMBER, number);
            phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
            phones.add(phone);
        }
        if (photo != null)
            photos.put(id, photo);
        return this;
    }

    private static Uri photoUri(long id) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(id)), Contacts.Photo.CONTENT_DIRECTORY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = path.get(0);
        if (table.equals("contacts") && path.size() == 1) {
            List<Map<String, Object>> rows = new ArrayList<>(contacts);
            if (sortOrder != null) {
                // Sorting uses only the first word of sortOrder, case-insensitively, so a DESC
                // suffix is ignored here, unlike the real provider.
                final String column = sortOrder.split(" ")[0];
                rows.sort(Comparator.comparing(row -> String.valueOf(row.get(column)), String.CASE_INSENSITIVE_ORDER));
            }
            return cursor(rows, projection == null ? CONTACT_COLUMNS : projection);
        }
        if (table.equals("contacts") && path.size() == 3 && path.get(2).equals(Contacts.Photo.CONTENT_DIRECTORY)) {
            byte[] photo = photos.get(Long.parseLong(path.get(1)));
            MatrixCursor cursor = new MatrixCursor(projection);
            if (photo != null)
                cursor.addRow(new Object[]{photo});
            return cursor;
        }
        if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> phone : phones)
                if (selectionArgs == null || String.valueOf(phone.get(Phone.CONTACT_ID)).equals(selectionArgs[0]))
                    rows.add(phone);
            return cursor(rows, projection == null ? PHONE_COLUMNS : projection);
        }
        if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())) {
            String number = uri.getLastPathSegment();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> phone : phones)
                if (PhoneNumberUtils.compare((String) phone.get(Phone.NUMBER), number))
                    for (Map<String, Object> contact : contacts)
                        if (contact.get(Contacts._ID).equals(phone.get(Phone.CONTACT_ID)))
                            rows.add(contact);
            return cursor(rows, projection == null ? CONTACT_COLUMNS : projection);
        }
        throw new IllegalArgumentException("Unknown uri " + uri);
    }

    private static Cursor cursor(List<Map<String, Object>> rows, String[] columns) {
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++)
                values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts, deletes and updates throw UnsupportedOperationException here, while the real
     * contacts provider performs them.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
