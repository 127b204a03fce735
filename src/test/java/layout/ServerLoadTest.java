/*
 * Checks the daily purchase check that opening DialogSimNum triggers. With a server running, its
 * answer and today's day are stored; with none, nothing is stored. No request is made when
 * LAST_CHECK_DAY is already today or BUY is FERST_ALL_TRUE. AsyncTasks run inline, and the looper
 * is drained so onPostExecute finishes before the assertions.
 */
package layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import purchase.PurchaseServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ServerLoadTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = Global.getPrefs(app);
    /**
     * Computed the same way ServerLoad stamps LAST_CHECK_DAY, so the two match when run on the
     * same day.
     */
    private final int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

    @Before
    public void setUp() {
        // Runs each task's background work on the calling thread as soon as it is executed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void openDialog() {
        Intent shortcut = new Intent(app, DialogSimNum.class).setAction(Intent.ACTION_VIEW)
                .putExtra(PrefsName.DIALOG_NUMBER, "+380501112233").putExtra(PrefsName.DIALOG_TITLE, "Bob");
        Robolectric.buildActivity(DialogSimNum.class, shortcut).setup();
        // Runs the posted onPostExecute, which writes the prefs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dailyCheckStoresTheServersAnswerAndToday() throws Exception {
        PurchaseServerStandIn server = new PurchaseServerStandIn();
        try {
            openDialog();
        } finally {
            // Stopped in finally so the server is shut down even if opening the dialog throws.
            server.stop();
        }
        assertEquals("package=" + app.getPackageName(), server.queries.get(0));
        assertTrue(prefs.contains(PrefsName.BUY));
        assertEquals(PurchaseServerStandIn.NOT_BOUGHT, Global.getBuy(app));
        assertEquals(today, prefs.getInt(PrefsName.LAST_CHECK_DAY, 0));
    }

    @Test
    public void noServerStoresNothing() {
        // With no server the connection fails, ServerLoad returns null and neither key is written.
        openDialog();
        assertFalse(prefs.contains(PrefsName.BUY));
        assertFalse(prefs.contains(PrefsName.LAST_CHECK_DAY));
    }

    @Test
    public void noRequestWhenCheckedTodayOrAllTrue() throws Exception {
        PurchaseServerStandIn server = new PurchaseServerStandIn();
        try {
            // commit() writes synchronously, so the dialog reads the value straight away.
            prefs.edit().putInt(PrefsName.LAST_CHECK_DAY, today).commit();
            openDialog();
            // The day is reset to 0 so that only the all-true state can skip the second check.
            prefs.edit().putInt(PrefsName.LAST_CHECK_DAY, 0).putString(PrefsName.BUY, PrefsName.FERST_ALL_TRUE).commit();
            openDialog();
        } finally {
            server.stop();
        }
        assertTrue(server.queries.isEmpty());
    }
}
