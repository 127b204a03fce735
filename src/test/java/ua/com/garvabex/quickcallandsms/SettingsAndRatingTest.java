/*
 * Robolectric tests for two flows that start from the launched main screen. The first covers
 * colour choices made in EditSim through DialogColorSim, which must reach EditSim itself, the main
 * list rows and DialogSimNum. The second covers the DialogShowRating prompt, whose cancel, later
 * and OK buttons write PrefsName flags that decide whether main starts it again. Each test reaches
 * the next activity by taking its Intent off the started-activity queue with started() and
 * building it with Robolectric, so the order of launches and clicks matters.
 */
package ua.com.garvabex.quickcallandsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import layout.DialogSimNum;
import layout.Global;
import layout.PrefsName;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndRatingTest {

    /**
     * Expected ARGB values: RED is what the tests expect from palette index 2 for SIM 2, and BLACK
     * from index 7 for the SIM name text.
     */
    private static final int RED = 0xFFC62828, BLACK = 0xFF212121;
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Drains the activity's started-intent queue until an intent targets the given class, and
     * returns it. Intents passed over are consumed and lost, and null comes back when none
     * matches, which ratingFromMain reads as no prompt.
     */
    private static Intent started(Activity from, Class<?> to) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null)
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(to.getName()))
                return intent;
        return null;
    }

    /** Picks the palette colour at the given index for the EditSim row with the given id. */
    private void pickColour(EditSim settings, int row, int colour) {
        // Tapping the row is what starts DialogColorSim; started() then fetches that intent.
        settings.findViewById(row).performClick();
        DialogColorSim dialog = Robolectric.buildActivity(DialogColorSim.class, started(settings, DialogColorSim.class)).setup().get();
        // The dialog title shows which setting is being picked: the SIM 2 row gives
        // R.string.sim_2, and any other row gives R.string.sim_text_color.
        assertEquals(settings.getString(row == R.id.sim_2 ? R.string.sim_2 : R.string.sim_text_color),
                ((TextView) dialog.findViewById(R.id.color_title)).getText().toString());
        ((ViewGroup) dialog.findViewById(R.id.color_list)).getChildAt(colour).performClick();
        // Choosing a colour closes the dialog at once.
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void pickedColoursAreStoredAndShownWhereUsed() throws Exception {
        // One stored shortcut with 1 kept in the prefs under its number, so its row's SIM icon is
        // expected in the SIM 2 colour.
        LoadSaveListWidget.SaveList(app, new ArrayList<>(Arrays.asList(new ItemWidget("Ann", "+380501112233", "0"))));
        Global.getPrefs(app).edit().putInt("+380501112233", 1).apply();
        Activity main = MainActivityTest.launch();
        main.findViewById(R.id.btn_colors).performClick();
        ActivityController<EditSim> controller = Robolectric.buildActivity(EditSim.class, started(main, EditSim.class)).setup();
        EditSim settings = controller.get();

        pickColour(settings, R.id.sim_2, 2);
        pickColour(settings, R.id.sim_text, 7);
        // Pausing and resuming makes EditSim redraw from the stored choices before its icon is
        // read below.
        controller.pause().resume();

        PorterDuffColorFilter red = new PorterDuffColorFilter(RED, PorterDuff.Mode.SRC_ATOP);
        assertEquals(red, ((ImageView) settings.findViewById(R.id.im_sim_two)).getDrawable().getColorFilter());
        ListView list = main.findViewById(R.id.list_widget);
        // getView builds a fresh row from the adapter, so it reflects the colour as now stored
        // rather than a row drawn before the pick.
        assertEquals(red, ((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.imageSim)).getDrawable().getColorFilter());
        Intent shortcut = new Intent(app, DialogSimNum.class).putExtra(PrefsName.DIALOG_NUMBER, "123").putExtra(PrefsName.DIALOG_TITLE, "Bob");
        // DialogSimNum is started directly with a number and a title; its SIM 2 icon and its SIM
        // name text must use the two picked colours.
        DialogSimNum dialog = Robolectric.buildActivity(DialogSimNum.class, shortcut).setup().get();
        assertEquals(red, ((ImageView) dialog.findViewById(R.id.im_sim2)).getDrawable().getColorFilter());
        assertEquals(BLACK, ((TextView) dialog.findViewById(R.id.sim_name)).getCurrentTextColor());
    }

    /**
     * Launches main and returns the rating prompt it started, or null when main started none.
     */
    private DialogShowRating ratingFromMain() throws Exception {
        Activity main = MainActivityTest.launch();
        Intent prompt = started(main, DialogShowRating.class);
        return prompt == null ? null : Robolectric.buildActivity(DialogShowRating.class, prompt).setup().get();
    }

    @Test
    public void dueRatingPromptIsAnsweredOnceAndBackDoesNotCloseIt() throws Exception {
        DialogShowRating rating = ratingFromMain();
        // The back key goes straight to onKeyDown, and the prompt must stay open.
        rating.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(rating.isFinishing());

        rating.findViewById(R.id.btn_cansel).performClick();
        // Cancel counts as an answer: SHOW_RATING becomes true, and the next launch of main starts
        // no prompt.
        assertTrue(Global.getPrefs(app).getBoolean(PrefsName.SHOW_RATING, false));
        assertTrue(rating.isFinishing());
        assertNull(ratingFromMain());
    }

    @Test
    public void laterPutsThePromptOffByFiveDays() throws Exception {
        ratingFromMain().findViewById(R.id.btn_later).performClick();
        // Later stores 5 in PREFS_SHOW_RATING_DAY.
        assertEquals(5, Global.getPrefs(app).getInt(PrefsName.PREFS_SHOW_RATING_DAY, 0));

        // Even with the package's first install time moved five days back, main still starts no
        // prompt.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 5L * 24 * 60 * 60 * 1000;
        assertNull(ratingFromMain());
    }

    @Test
    public void okOpensTheStorePageOrTheWebPage() throws Exception {
        DialogShowRating rating = ratingFromMain();
        rating.findViewById(R.id.btn_ok).performClick();
        assertTrue(Global.getPrefs(app).getBoolean(PrefsName.SHOW_RATING, false));
        // Without activity checks, Robolectric records any started intent, so the first target
        // seen is the store's market URI.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(rating).getNextStartedActivity().getDataString());

        // No store app: the web page, which a browser takes.
        Global.getPrefs(app).edit().putBoolean(PrefsName.SHOW_RATING, false).apply();
        String web = "http://play.google.com/store/apps/details?id=" + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // A browser activity is registered only for the web URL, so only that intent resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves. The market URI therefore fails, and the app must start the web
        // page instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // SHOW_RATING was reset above, so main starts the prompt again.
        rating = ratingFromMain();
        rating.findViewById(R.id.btn_ok).performClick();
        assertEquals(web, shadowOf(rating).getNextStartedActivity().getDataString());
    }
}
