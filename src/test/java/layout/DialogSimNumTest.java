/*
 * Opens DialogSimNum with the intent a pinned shortcut carries, after adding one contact (Bob, id
 * 7) and two enabled call accounts. It checks the views, the ACTION_CALL intent started, its
 * account extra and the SIM remembered in prefs. open grants the permissions only when asked and
 * runs the main looper for a second so delayed work finishes. nextCall reads started activities
 * until it finds a call.
 */
package layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.KeyEvent;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import contacts.ContactsStandIn;
import test.SIM_VARIANT;
import ua.com.garvabex.quickcallandsms.MainActivity;
import ua.com.garvabex.quickcallandsms.R;

@RunWith(RobolectricTestRunner.class)
public class DialogSimNumTest {

    private static final String NUMBER = "+380501112233";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The two handles that call intents are compared against in EXTRA_PHONE_ACCOUNT_HANDLE.
     */
    private PhoneAccountHandle sim1, sim2;

    @Before
    public void setUp() {
        // Contact id 7 is what photoOpensTheContact expects in the contacts URI.
        ContactsStandIn.install().addContact(7, "Bob", null, NUMBER);
        sim1 = register("sim1");
        sim2 = register("sim2");
    }

    private PhoneAccountHandle register(String id) {
        PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName(app, DialogSimNum.class), id);
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        telecom.registerPhoneAccount(PhoneAccount.builder(handle, id).setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).build());
        // Enabling the account as well as registering it makes it a usable call account.
        shadowOf(telecom).enablePhoneAccount(handle, true);
        return handle;
    }

    /** Fires the intent that a pinned shortcut holds, as ShortCutActivity builds it. */
    private DialogSimNum open(String number, boolean callPermission) {
        // Without this both permissions stay denied, which the permission test relies on.
        if (callPermission)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
        Intent shortcut = new Intent(app, DialogSimNum.class).setAction(Intent.ACTION_VIEW)
                .putExtra(PrefsName.DIALOG_NUMBER, number).putExtra(PrefsName.DIALOG_TITLE, "Bob")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        DialogSimNum dialog = Robolectric.buildActivity(DialogSimNum.class, shortcut).setup().get();
        // Running the looper for one second lets posted and delayed main-thread work run before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return dialog;
    }

    private static Intent nextCall(Activity activity) {
        Intent started;
        // Each read removes an entry from the queue, so other started activities are skipped and
        // dropped; null means no call was placed.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null)
            if (Intent.ACTION_CALL.equals(started.getAction()))
                return started;
        return null;
    }

    @Test
    public void simTwoCallsOnTheSecondAccountAndIsRememberedWhenSaved() {
        // Black background and white text, both checked on the dialog's views below.
        Global.getPrefs(app).edit().putInt(PrefsName.SIM_FON_COLOR, 0xFF000000).putInt(PrefsName.SIM_TEXT_COLOR, 0xFFFFFFFF).apply();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // %23 is the percent-encoded #. The number is shown decoded as #380501112233, but the call
        // data and the prefs key keep the encoded form.
        DialogSimNum dialog = open(NUMBER.replace("+", "%23"), true);
        // Expects opening the dialog to finish the running MainActivity.
        assertTrue(main.isFinishing());

        TextView name = dialog.findViewById(R.id.sim_name);
        assertEquals("Bob", name.getText().toString());
        assertEquals("#380501112233", ((TextView) dialog.findViewById(R.id.sim_number)).getText().toString());
        assertEquals(0xFFFFFFFF, name.getCurrentTextColor());
        assertEquals(0xFF000000, ((ColorDrawable) dialog.findViewById(R.id.move_view).getBackground()).getColor());

        // Turning on saving before the SIM 2 tap makes the choice stick: the number becomes the
        // prefs key with value 1.
        dialog.findViewById(R.id.btn_save_number).performClick();
        dialog.findViewById(R.id.btn_sim2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent call = nextCall(dialog);
        assertEquals("tel:%23380501112233", call.getDataString());
        assertEquals(sim2, call.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
        assertEquals(1, Global.getPrefs(app).getInt("%23380501112233", -1));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void rememberedSimCallsAtOnceAndUnsavedChoiceIsForgotten() {
        // A stored 0 means SIM 1 was remembered, so the call is expected with no tap at all.
        Global.getPrefs(app).edit().putInt(NUMBER, 0).apply();
        DialogSimNum dialog = open(NUMBER, true);
        assertEquals(sim1, nextCall(dialog).getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
        assertTrue(dialog.isFinishing());

        // With a single account the call carries none, and the toggle turned off forgets the SIM.
        app.getSystemService(TelecomManager.class).unregisterPhoneAccount(sim2);
        // -1 means no remembered SIM, so the dialog waits for a tap.
        Global.getPrefs(app).edit().putInt(NUMBER, -1).apply();
        dialog = open(NUMBER, true);
        dialog.findViewById(R.id.btn_save_number).performClick();
        // The second click turns saving off again, so the SIM 1 choice must not be stored and the
        // value stays -1.
        dialog.findViewById(R.id.btn_save_number).performClick();
        dialog.findViewById(R.id.btn_sim1).performClick();
        // After sim2 is unregistered only one account is left, and the call is expected without an
        // account extra.
        assertNull(nextCall(dialog).getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
        assertEquals(-1, Global.getPrefs(app).getInt(NUMBER, 0));
    }

    @Test
    public void dualSimModeOffPlacesAPlainCallAtOnce() {
        Global.getPrefs(app).edit().putBoolean(PrefsName.USE_TWO_SIM_CARDS, false).apply();
        DialogSimNum dialog = open(NUMBER, true);
        Intent call = nextCall(dialog);
        assertEquals("tel:" + NUMBER, call.getDataString());
        assertFalse(call.hasExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void noNumberSaysSoAndFinishes() {
        // A null number is shown as "No number"; a SIM tap then only shows a toast and closes.
        DialogSimNum dialog = open(null, true);
        assertEquals("No number", ((TextView) dialog.findViewById(R.id.sim_number)).getText().toString());
        dialog.findViewById(R.id.btn_sim1).performClick();
        assertEquals("No number", ShadowToast.getTextOfLatestToast());
        assertNull(nextCall(dialog));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void withoutCallPermissionItAsksAndBackClosesTheSheet() {
        // Without CALL_PHONE a SIM tap is expected to ask for it and keep the dialog open; a back
        // press then closes it after the looper runs.
        DialogSimNum dialog = open(NUMBER, false);
        dialog.findViewById(R.id.btn_sim1).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(dialog).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(nextCall(dialog));
        assertFalse(dialog.isFinishing());

        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void photoOpensTheContact() {
        DialogSimNum dialog = open(NUMBER, true);
        dialog.findViewById(R.id.contact_image).performClick();
        assertEquals("content://com.android.contacts/contacts/7", shadowOf(dialog).getNextStartedActivity().getDataString());

        // A later dialog for a number with no contact does not open the previous one.
        dialog = open("+380670000000", true);
        dialog.findViewById(R.id.contact_image).performClick();
        assertEquals("content://com.android.contacts/contacts/0", shadowOf(dialog).getNextStartedActivity().getDataString());
    }

    @Test
    public void hashInTheNumberReachesTheCall() {
        DialogSimNum dialog = open("*100#", true);
        dialog.findViewById(R.id.btn_sim1).performClick();
        // The # has to arrive in the call's scheme-specific part and not be cut off as a URI
        // fragment.
        assertEquals("*100#", nextCall(dialog).getData().getSchemeSpecificPart());
    }

    @Test
    public void olderPhonesCallPathStartsTheCallIntent() {
        DialogSimNum dialog = open(NUMBER, true);
        assertTrue(DialogSimNum.NewCall(dialog, "*100#", SIM_VARIANT.SIM2));
        Intent call = shadowOf(dialog).getNextStartedActivity();
        // In the data string the # is percent-encoded as %23.
        assertEquals("tel:*100%23", call.getDataString());
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Each SIM extra carries the index of SIM 2.
        Bundle extras = call.getExtras();
        // Counts extras whose value is Integer 1; other extras holding 1 can only raise the count,
        // so the check is at least, not equal.
        long simTwo = extras.keySet().stream().filter(key -> Integer.valueOf(1).equals(extras.get(key))).count();
        assertTrue(simTwo >= DialogSimNum.encodedExtraKeys.length);
    }
}
