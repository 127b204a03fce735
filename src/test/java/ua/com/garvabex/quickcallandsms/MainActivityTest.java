/*
 * launch finds the MAIN/LAUNCHER activity through the package manager and starts it with that
 * intent, as a launcher would, then drains the main looper. StartApp reuses it. The test saves two
 * shortcuts, remembers SIM 2 for one number and checks the rows the list builds.
 */
package ua.com.garvabex.quickcallandsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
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

import layout.Global;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the manifest's MAIN/LAUNCHER activity the way the launcher does. */
    public static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // Sets the resolved component on the intent, so the activity receives the same explicit
        // intent a launcher sends.
        intent.setClassName(app, info.activityInfo.name);
        // The class is loaded by the resolved name, so the test follows the manifest and does not
        // name MainActivity.
        Activity activity = (Activity) Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherShowsSavedShortcutsSortedWithSimBadges() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Zoe is saved first but expected second; "adam" sorting before "Zoe" means the order
        // ignores case.
        LoadSaveListWidget.SaveList(app, new ArrayList<>(Arrays.asList(
                new ItemWidget("Zoe", "%23100", "0"),
                new ItemWidget("adam", "+380501112233", "0"))));
        // Value 1 under adam's number is his remembered SIM, so his row expects a SIM badge; Zoe
        // has no entry and no badge.
        Global.getPrefs(app).edit().putInt("+380501112233", 1).apply();

        Activity main = launch();
        ListView list = main.findViewById(R.id.list_widget);
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row each time.
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);

        assertEquals("adam", ((TextView) first.findViewById(R.id.widget_name)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.imageSim)).getDrawable());
        assertNotNull(((ImageView) first.findViewById(R.id.widget_photo)).getDrawable());
        assertEquals("Zoe", ((TextView) second.findViewById(R.id.widget_name)).getText().toString());
        // The stored "%23100" is expected to be shown decoded as "#100".
        assertEquals("#100", ((TextView) second.findViewById(R.id.widget_number)).getText().toString());
        assertNull(((ImageView) second.findViewById(R.id.imageSim)).getDrawable());
    }
}
