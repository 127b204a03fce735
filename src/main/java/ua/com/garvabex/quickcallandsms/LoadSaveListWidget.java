/*
 * Stores the shortcut entries as one serialized ArrayList in CallWidget/WidgetList.bd under the
 * app's files directory. SaveList writes the whole list and replaces the file. LoadList reads the
 * list back, sorts it with ABCCompWidgetList and overwrites each entry's SIM with the preference
 * keyed by its number. DeletedContacts removes the file.
 */
package ua.com.garvabex.quickcallandsms;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import layout.Global;

public class LoadSaveListWidget {
    public static String BD_NAME = "WidgetList";
    static String FOLDER_NAME = "CallWidget", FORMAT = ".bd";

    /**
     * The folder is created first, since FileOutputStream does not create directories. I/O errors
     * are printed and not rethrown.
     */
    public static void SaveList(Context context, List list) {
        String path = context.getFilesDir() + File.separator + FOLDER_NAME;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(file.getPath() + File.separator + BD_NAME + FORMAT);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(list);
            Log.e("SAVING", "DONE NEW Black LIST");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list when the folder is missing (and then creates it), when the file is
     * missing or unreadable, or when its class cannot be found. Only a successful read is sorted
     * and refreshed.
     */
    public static ArrayList< ItemWidget> LoadList(Context context) {
        String path = context.getFilesDir() + File.separator + FOLDER_NAME;
        ArrayList< ItemWidget> list = new ArrayList< ItemWidget>();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        } else {
            try (FileInputStream fis = new FileInputStream(file.getPath() + File.separator + BD_NAME + FORMAT);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                list = ( (ArrayList< ItemWidget>) ois.readObject() );
                Collections.sort( list, new ABCCompWidgetList() );
                Log.e("LOADING", "Black LIST DONE");
                // refresh each item's SIM choice from the saved preferences
                for( int i =0; i < list.size(); i++ ){
                    // An absent key gives -1, the same value the SIM spinner stores for its first
                    // entry.
                    list.get( i )
                        .setSim( Global.getPrefs( context ).getInt( list.get( i )
                                                                        .getNumber(), -1 ) );
                }
            } catch (FileNotFoundException e) {
                Log.e("LOADING", "Black LIST FileNotFoundException");
            } catch (IOException e) {
                Log.e("LOADING", "Black LIST IOException");
            } catch (ClassNotFoundException e) {
                Log.e("LOADING", "Black LIST ClassNotFoundException");
            }
        }
        return list;
    }

    /**
     * Returns true when the folder does not exist and false when the folder exists but the file
     * does not. Otherwise it returns what File.delete reports.
     */
    public static boolean DeletedContacts(Context context) {
        boolean result = false;
        String path = context.getFilesDir() + File.separator + FOLDER_NAME;

        File fd = new File(path);
        if (fd.exists()) {
            fd = new File(fd.getPath() + File.separator + BD_NAME + FORMAT);
            if (fd.exists()) {
                result = fd.delete();
            }
        } else {
            result = true;
        }
        return result;
    }
}
