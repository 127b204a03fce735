/*
 * Holds one contact entry: its name, phone, photo URI, photo bitmap and id. All of these are set
 * once in the constructor and read through getters, and there are no setters, so an entry changes
 * only by building a new one.
 */
package ua.com.garvabex.quickcallandsms;

import android.graphics.Bitmap;
import android.net.Uri;

public class ItemFastCall {
    private String name;
    private String phone, id;
    private Uri pURI;
    private Bitmap photo;

    public ItemFastCall(String name, String phone, Uri pURI, Bitmap photo, String id) {
        this.name = name;
        this.phone = phone;
        this.pURI = pURI;
        this.photo = photo;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public Uri getpURI() {
        return pURI;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public String getId() {
        return id;
    }
}
