/*
 * Robolectric tests of the shortcut list on the main screen. Each row's popup menu either edits an
 * entry (item 0, through EditActivity) or removes it (item 1). Either action must update the
 * stored list, the SIM choice kept in prefs under the number, and the launcher shortcuts, which
 * are seen as INSTALL_SHORTCUT and UNINSTALL_SHORTCUT broadcasts. Before each test, setUp stores
 * three entries and launches main. Rows come sorted by name, so row 0 is Ann, row 1 is the Bob
 * with number "%23100" and row 2 is the other Bob.
 */
package ua.com.garvabex.quickcallandsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import layout.Global;

@RunWith(RobolectricTestRunner.class)
public class ShortcutListTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private Activity main;
    /**
     * Main's shortcut list, set in setUp and read by every helper.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        LoadSaveListWidget.SaveList(app, new ArrayList<>(Arrays.asList(
                new ItemWidget("Bob", "%23100", "0"),
                new ItemWidget("Ann", "+380501112233", "0"),
                // Shares Bob's name only: editing or removing the other Bob keeps it.
                new ItemWidget("Bob", "+380671234567", "0"))));
        main = MainActivityTest.launch();
        list = main.findViewById(R.id.list_widget);
    }

    /** Taps the row's menu button and then the menu item at the given position. */
    private void rowMenu(int row, int item) {
        list.getChildAt(row).findViewById(R.id.widget_menu).performClick();
        // Idling the main looper lets the popup appear before its content view is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The menu items sit in a ListView somewhere inside the popup's content view.
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        menu.performItemClick(menu.getChildAt(item), item, item);
        // A second idle runs the work that the item click posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findList(android.view.View view) {
        // Returns the view itself if it is a ListView; otherwise it descends only into the first
        // child that is a ViewGroup, and gives null when there is no such child.
        if (view instanceof ListView)
            return (ListView) view;
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i) instanceof android.view.ViewGroup)
                return findList(group.getChildAt(i));
        return null;
    }

    private List<String> shown() {
        List<String> names = new ArrayList<>();
        // Collects the names in adapter order, which the tests compare with a list sorted by name.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((ItemWidget) list.getAdapter().getItem(i)).getName());
        return names;
    }

    private EditActivity edit(int row) {
        rowMenu(row, 0);
        Intent intent;
        while (!(intent = shadowOf(main).getNextStartedActivity()).getComponent().getClassName().equals(EditActivity.class.getName())) ;
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // Idling lets posted work run before the tests read the fields.
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    private List<String> broadcasts() {
        List<String> sent = new ArrayList<>();
        // Keeps only launcher shortcut broadcasts and turns each into "ACTION NAME". substring(28)
        // drops the 28-character "com.android.launcher.action." prefix, so an install of Bobby
        // reads "INSTALL_SHORTCUT Bobby".
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (intent.getAction() != null && intent.getAction().startsWith("com.android.launcher.action."))
                sent.add(intent.getAction().substring(28) + " " + intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        return sent;
    }

    @Test
    public void editRenamesTheShortcutAndStoresTheSim() {
        EditActivity edit = edit(1);
        assertEquals("Bob", ((EditText) edit.findViewById(R.id.edit_name)).getText().toString());
        // The stored "%23100" appears as "#100" in the edit field.
        assertEquals("#100", ((EditText) edit.findViewById(R.id.edit_number)).getText().toString());
        // No SIM stored yet: "ask".
        assertEquals(0, ((Spinner) edit.findViewById(R.id.sim_variant)).getSelectedItemPosition());

        ((EditText) edit.findViewById(R.id.edit_name)).setText("Bobby");
        ((Spinner) edit.findViewById(R.id.sim_variant)).setSelection(2);
        // The spinner position is stored minus one: position 2 here becomes 1 under the decoded
        // number "#100", and position 1 in the next test becomes 0.
        edit.findViewById(R.id.edit_save_button).performClick();

        // A rename uninstalls the shortcut under its old name before installing it under the new
        // one.
        assertEquals(Arrays.asList("UNINSTALL_SHORTCUT Bob", "INSTALL_SHORTCUT Bobby"), broadcasts());
        assertEquals(1, Global.getPrefs(app).getInt("#100", -1));
        // Bobby sorts after the untouched Bob.
        assertEquals(Arrays.asList("Ann", "Bob", "Bobby"), shown());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void editOfTheSimOnlyLeavesTheShortcutAlone() {
        EditActivity edit = edit(0);
        ((Spinner) edit.findViewById(R.id.sim_variant)).setSelection(1);
        edit.findViewById(R.id.edit_save_button).performClick();

        // With the name unchanged, no shortcut broadcast is sent.
        assertTrue(broadcasts().isEmpty());
        assertEquals(0, Global.getPrefs(app).getInt("+380501112233", -1));
        assertEquals(Arrays.asList("Ann", "Bob", "Bob"), shown());
    }

    @Test
    public void removeUninstallsTheShortcutAndDropsTheEntry() {
        // Item 1 of row 1's menu removes the "#100" Bob.
        rowMenu(1, 1);
        assertEquals(Arrays.asList("UNINSTALL_SHORTCUT Bob"), broadcasts());
        assertEquals(Arrays.asList("Ann", "Bob"), shown());
        // The reloaded list still holds the other Bob, which shows that the right one of the two
        // same-named entries was removed.
        assertEquals("+380671234567", LoadSaveListWidget.LoadList(app).get(1).getNumber());
    }

    @Test
    public void storedListRoundTrip() {
        Global.getPrefs(app).edit().putInt("%23100", 1).apply();
        ArrayList<ItemWidget> loaded = LoadSaveListWidget.LoadList(app);
        assertEquals("Ann", loaded.get(0).getName());
        // An entry with no stored SIM loads as -1, while the "%23100" entry, with 1 stored under
        // that exact key, loads as 1.
        assertEquals(-1, loaded.get(0).getSim());
        assertEquals(1, loaded.get(1).getSim());

        // DeletedContacts returns true when it clears entries, and false on a second call once the
        // list is already empty.
        assertTrue(LoadSaveListWidget.DeletedContacts(app));
        assertTrue(LoadSaveListWidget.LoadList(app).isEmpty());
        assertFalse(LoadSaveListWidget.DeletedContacts(app));

        // With the CallWidget file in the app's files folder deleted, LoadList still gives an
        // empty list rather than failing.
        new File(app.getFilesDir(), "CallWidget").delete();
        assertTrue(LoadSaveListWidget.LoadList(app).isEmpty());
    }
}
