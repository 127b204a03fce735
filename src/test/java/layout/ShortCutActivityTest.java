/*
 * Starts the activity that answers the launcher's ACTION_CREATE_SHORTCUT and picks contacts from
 * its list. A contact with one distinct number is pinned at once as a shortcut to DialogSimNum and
 * saved to the widget list. A contact with several numbers gets a choice dialog first. Other tests
 * cover the search box and a refused contacts permission.
 */
package layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import contacts.ContactsStandIn;
import ua.com.garvabex.quickcallandsms.ItemWidget;
import ua.com.garvabex.quickcallandsms.LoadSaveListWidget;
import ua.com.garvabex.quickcallandsms.R;

@RunWith(RobolectricTestRunner.class)
public class ShortCutActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A 120×80 PNG, not square, is stored as Bob's photo.
        Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        // Bob's two numbers differ only in formatting: Global.RefactorNumber turns "+38 (050)
        // 111-22-33" into "+380501112233". Carl has no number at all.
        ContactsStandIn.install()
                .addContact(1, "Bob", photo.toByteArray(), "+38 (050) 111-22-33", "+380501112233")
                .addContact(2, "alice", null, "+380672223344", "*100#")
                .addContact(3, "Carl", null);
    }

    /** Starts the activity that answers the launcher's shortcut picker. */
    private ShortCutActivity pick(boolean granted) {
        if (granted)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        // setPackage limits resolution to this app, and the assertion checks that the manifest
        // sends this action to ShortCutActivity.
        Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(ShortCutActivity.class.getName(), info.activityInfo.name);
        ShortCutActivity activity = Robolectric.buildActivity(ShortCutActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // A list with no adapter counts as empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            names.add(((ua.com.garvabex.quickcallandsms.ItemFastCall) list.getAdapter().getItem(i)).getName());
        return names;
    }

    private List<ShortcutInfo> pinned() {
        return app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
    }

    @Test
    public void contactWithOneNumberIsPinnedAtOnceAndSaved() {
        ShortCutActivity activity = pick(true);
        ListView list = activity.findViewById(R.id.list);
        // alice comes before Bob, an order that ignores case, and Carl is left out because he has
        // no number.
        assertEquals(List.of("alice", "Bob"), names(list));

        // Bob has a photo, and his two numbers are one number written two ways.
        shadowOf(list).performItemClick(1);

        List<ShortcutInfo> shortcuts = pinned();
        // One shortcut only, because the two spellings of Bob's number count as one.
        assertEquals(1, shortcuts.size());
        Intent call = shortcuts.get(0).getIntent();
        assertEquals(DialogSimNum.class.getName(), call.getComponent().getClassName());
        assertEquals("+380501112233", call.getStringExtra(PrefsName.DIALOG_NUMBER));
        assertEquals("Bob", call.getStringExtra(PrefsName.DIALOG_TITLE));
        ArrayList<ItemWidget> saved = LoadSaveListWidget.LoadList(app);
        assertEquals(1, saved.size());
        assertEquals("Bob", saved.get(0).getName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchNarrowsTheListAndClearingRestoresIt() {
        ShortCutActivity activity = pick(true);
        ListView list = activity.findViewById(R.id.list);
        EditText search = activity.findViewById(R.id.search_edit);

        // "ALI" matching "alice" means the filter ignores case.
        search.setText("ALI");
        assertEquals(List.of("alice"), names(list));
        search.setText("");
        assertEquals(List.of("alice", "Bob"), names(list));
    }

    @Test
    public void severalNumbersArePickedInADialog() {
        ShortCutActivity activity = pick(true);
        shadowOf((ListView) activity.findViewById(R.id.list)).performItemClick(0);
        // Nothing is pinned until a number is chosen.
        assertTrue(pinned().isEmpty());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // alice's two numbers are different, so both rows are offered.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(1);

        // Row 1 is "*100#", and the shortcut stores it with # as %23.
        assertEquals("*100%23", pinned().get(0).getIntent().getStringExtra(PrefsName.DIALOG_NUMBER));
    }

    @Test
    public void refusedContactsPermissionShowsNoListAndSaysSo() {
        ShortCutActivity activity = pick(false);
        // Without the permission the list is never filled.
        assertNull(((ListView) activity.findViewById(R.id.list)).getAdapter());

        // Request code 1, answered with a refusal.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied!", ShadowToast.getTextOfLatestToast());
    }
}
