/*
 * Shows a slide-up panel for choosing which SIM dials the number passed in the launching intent,
 * and may dial at once without showing a choice. When the number has a saved slot or two-SIM mode
 * is off, onCreate dials straight away. Otherwise the SIM buttons lead through checkPermission to
 * hideView and Call. Call sends a broadcast, stores or clears the saved slot, then picks a dial
 * path by API level: NewCall for older releases, which sets vendor extras whose keys are kept
 * shifted and restored by getNewString, or NewCall21, which uses a TelecomManager phone account.
 * The static context, activity and contactID fields are shared between the instance and the static
 * helpers.
 */
package layout;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import test.LifecycleListener;
import test.SIM_VARIANT;
import test.SubscriptionHelper;

import ua.com.garvabex.quickcallandsms.MainActivity;
import ua.com.garvabex.quickcallandsms.R;
import ua.com.garvabex.quickcallandsms.RoundedImageView;

/**
 * The static context and activity fields point at the most recently created instance, and static
 * helpers such as getTelManager read context, so they need onCreate to have run first.
 */
public  class DialogSimNum extends Activity {

    /**
     * Set in onCreate and read by the static helpers and click listeners, so it holds whichever
     * instance was created last.
     */
    static Context context;

    LinearLayout move_view, margin_layout,btn_sim_one,btn_sim_two;
    ImageView im_sim1,im_sim2,btn_save_number;
    RelativeLayout dialog_fon;
    String number;
    TextView sim_name,sim_number;
    /**
     * Written only by retrieveContactPhoto, which resets it to 0 before the lookup and leaves it
     * at 0 when no contact matches; the photo click listener builds the contact URI from it.
     */
    static long contactID;

    SharedPreferences prefs;
    static Activity activity;

    /**
     * When true, Call stores the chosen slot under the number as the preference key; when false,
     * Call stores -1 there, which onCreate reads as no saved slot.
     */
    boolean save_sim_number = false;


    @Override
    public void onStart()
    {
        super.onStart();

        // Applies the same animation resource to both the enter and the exit side of this
        // activity's transition.
        overridePendingTransition(R.anim.push_left_null, R.anim.push_left_null);
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_sim_num);

        context = this;
        activity = this;

        prefs = Global.getPrefs(context);

        // Finishes the main screen through its static reference whenever that reference is set.
        if(MainActivity.activity != null){
            MainActivity.activity.finish();
        }

        // ServerLoad runs only when the buy state differs from FERST_ALL_TRUE and today's
        // day-of-year differs from the stored LAST_CHECK_DAY, which defaults to 0; for example,
        // day 45 against a stored 44 starts the load, and 45 against 45 skips it.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int lastYearDay = Global.getPrefs(context).getInt(PrefsName.LAST_CHECK_DAY, 0);

        if(!Global.getBuy(context).equals(PrefsName.FERST_ALL_TRUE)) {

            if(day != lastYearDay){
                ServerLoad server = new ServerLoad(context);
                server.execute();
            }

        }


        dialog_fon = (RelativeLayout)findViewById(R.id.dialog_fon);
        move_view = (LinearLayout)findViewById(R.id.move_view);
        move_view.setBackgroundColor(Global.getPrefs(context).getInt(PrefsName.SIM_FON_COLOR,PrefsName.SIM_FON_COLOR_DEFAULT));

        // When the real screen height exceeds the reported resolution, the gap becomes a bottom
        // margin; for example, 1920 against 1794 gives a 126 px margin under the panel.
        int sdkH = Global.getRealScreenSize(context).y;
        int screenH = Global.getScreenResolution(context);

        if(sdkH > screenH) {
            margin_layout = (LinearLayout) findViewById(R.id.margin_layout);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, sdkH - screenH);
            margin_layout.setLayoutParams(lp);
        }

        // showView waits for a global layout pass, so the slide-in starts only after move_view has
        // a measured height.
        showView(move_view);

        sim_name   = (TextView)findViewById(R.id.sim_name);
        sim_name.setTextColor(Global.getPrefs(context).getInt(PrefsName.SIM_TEXT_COLOR,PrefsName.SIM_TEXT_COLOR_DEFAULT));
        sim_number = (TextView)findViewById(R.id.sim_number);
        sim_number.setTextColor(Global.getPrefs(context).getInt(PrefsName.SIM_TEXT_COLOR,PrefsName.SIM_TEXT_COLOR_DEFAULT));

        im_sim1 = (ImageView)findViewById(R.id.im_sim1);
        im_sim2 = (ImageView)findViewById(R.id.im_sim2);

        im_sim1.setImageDrawable(Global.getSim_1_Color(context));
        im_sim2.setImageDrawable(Global.getSim_2_Color(context));

        btn_save_number = (ImageView)findViewById(R.id.btn_save_number);

        Intent intent   = getIntent();
        // The number may be null; Call handles that case by finishing and showing a toast instead
        // of dialing.
        number          =  intent.getStringExtra(PrefsName.DIALOG_NUMBER);

        // Two-SIM mode defaults to on; in that mode a slot saved for this number, meaning any
        // stored value other than -1, dials at once without showing the choice.
        if(Global.getPrefs(context).getBoolean(PrefsName.USE_TWO_SIM_CARDS,true)) {

            if (Global.getPrefs(context).getInt(number, -1) != -1) {

                save_sim_number = true;

                int sim_number = Global.getPrefs(context).getInt(number, -1);

                if (sim_number != -1) {

                    // The activity finishes right after this call, whether the call started or
                    // only a permission request was made.
                    checkPermission(sim_number);

                    if (Build.VERSION.SDK_INT >= 21) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }

                }

            }

        }else{

            // Slot -1 makes Call use a plain ACTION_CALL with no SIM selection.
            checkPermission(-1);

            if (Build.VERSION.SDK_INT >= 21) {
                finishAndRemoveTask();
            } else {
                finish();
            }

        }

        RoundedImageView mImage = (RoundedImageView) findViewById(R.id.contact_image);
        // Besides returning the bitmap, this call sets the static contactID that the click
        // listener below uses.
        Bitmap bitmapPhoto = retrieveContactPhoto(context, number);

        mImage.setImageBitmap(bitmapPhoto);
        mImage.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri       = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactID));
                intent.setData(uri);

                context.startActivity(intent);

            }
        });

        // The save button is tinted with the SIM text color; the background drawable stands for
        // not saving and the btn_save_number drawable for saving.
        Drawable dr_3 = context.getResources().getDrawable(R.drawable.btn_save_number_backgraund);

        if(dr_3 != null) {

            dr_3.setColorFilter(Global.getPrefs(context).getInt(PrefsName.SIM_TEXT_COLOR,PrefsName.SIM_TEXT_COLOR_DEFAULT), PorterDuff.Mode.SRC_ATOP);
            btn_save_number.setImageDrawable(dr_3);

        }

        btn_save_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips save_sim_number and swaps the matching tinted drawable, so the
                // image and the flag change together.
                if(!save_sim_number){

                    Drawable dr_3 = context.getResources().getDrawable(R.drawable.btn_save_number);

                    if (dr_3 != null) {

                        dr_3.setColorFilter(Global.getPrefs(context).getInt(PrefsName.SIM_TEXT_COLOR, PrefsName.SIM_TEXT_COLOR_DEFAULT), PorterDuff.Mode.SRC_ATOP);
                        btn_save_number.setImageDrawable(dr_3);

                    }

                    save_sim_number = true;

                }else{

                    Drawable dr_3 = context.getResources().getDrawable(R.drawable.btn_save_number_backgraund);

                    if (dr_3 != null) {

                        dr_3.setColorFilter(Global.getPrefs(context).getInt(PrefsName.SIM_TEXT_COLOR, PrefsName.SIM_TEXT_COLOR_DEFAULT), PorterDuff.Mode.SRC_ATOP);
                        btn_save_number.setImageDrawable(dr_3);

                    }

                    save_sim_number = false;

                }

            }
        });

        String cont_name = intent.getStringExtra(PrefsName.DIALOG_TITLE);

        // Name and number are shown only for a non-empty title; the number is shown with %23
        // turned back into '#', the reverse of the escaping applied when dialing.
        if(cont_name != null && !"".equals(cont_name)){
            sim_name.setText(cont_name);

            if(number == null){
                sim_number.setText("No number");
            }else{
                sim_number.setText(number.replaceAll("%23","#"));
            }

        }

        // Tapping the backdrop slides the panel out, and the end listener in hideView then
        // finishes the activity.
        dialog_fon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView(move_view);
            }
        });

        // The first and second buttons pass slots 0 and 1, which Call uses both as the broadcast
        // value and as the SIM_VARIANT ordinal.
        btn_sim_one = (LinearLayout)findViewById(R.id.btn_sim1);
        btn_sim_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission(0);
            }
        });


        btn_sim_two = (LinearLayout)findViewById(R.id.btn_sim2);
        btn_sim_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission(1);
            }
        });


    }

    /**
     * The runtime check runs only above API 22; when the permission is missing it is just
     * requested and nothing is dialed, so the user must tap again after granting it. hideView
     * animates asynchronously, so Call runs while the panel is still sliding out.
     */
    private void checkPermission(int in_pos){

        if (Build.VERSION.SDK_INT > 22) {

            if (!checkIfAlreadyhavePermissionCall()) {

                requestForCallPermission();

            } else {

                hideView(move_view);
                Call(number, in_pos);

            }

        } else {

            hideView(move_view);
            Call(number, in_pos);
        }

    }

    private void requestForCallPermission() {

        // Request code 1 matches the only case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 1);

    }

    private boolean checkIfAlreadyhavePermissionCall() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);

        return result == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Looks the number up through the PhoneLookup filter URI. A SecurityException starts
     * MainActivity with NEW_TASK and CLEAR_TOP and returns the default picture. Otherwise the last
     * matching row supplies the contact id, and that contact's photo replaces the default when one
     * exists.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number) {

        Bitmap photo = null;
        contactID = 0;

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

        String[] projection = new String[] {
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID
        };

        Cursor cursor = null;

        try {

            cursor = contentResolver.query(uri, projection, null, null, null);

        } catch(SecurityException e) {

            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);

            cursor = null;

        }

        // The default user_p bitmap is decoded before any checks, so every early return hands back
        // this resource image.
        photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_p);

        if (cursor == null) {
            return photo;
        }

        String contactId = null;

        // With several matching rows, the loop keeps the id of the last one.
        while(cursor.moveToNext()) {

            // The string form of the id tells whether any row matched and builds the photo URI;
            // the long form feeds the click listener.
            contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            contactID = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));

        }

        cursor.close();

        if (contactId == null) {
            return photo;
        }

        InputStream inputStream;

        try{

            inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId)));

            // A null stream means the contact has no photo, so the default bitmap is kept.
            if (inputStream != null) {

                photo = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

            }


        }catch (IOException e) {

            // An IOException is only printed, and whatever bitmap was decoded so far is returned.
            e.printStackTrace();

        }

        return photo;
    }

    /**
     * Does nothing below API 16, so the panel stays where layout put it. Otherwise, on the first
     * layout pass it pushes the panel down by its own height, hides it, and animates it back up
     * over 300 ms while the backdrop fades to translucent black over 250 ms.
     */
    @SuppressLint("NewApi")
    private void showView(final View view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){

            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Example: a height of 600 sets translationY to 600, and translationYBy(-600)
                    // ends the movement at 0.
                    int height = view.getHeight();
                    view.setTranslationY(height);
                    view.setVisibility(View.GONE);
                    view.animate()
                            .translationYBy(-height)
                            .setDuration(300)
                            .setStartDelay(0)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    int startColor = Color.parseColor("#00000000");
                                    int midColor = Color.parseColor("#99000000");
                                    ValueAnimator ani = ValueAnimator.ofObject(new ArgbEvaluator(),startColor,midColor);
                                    ani.setDuration(250);
                                    ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            dialog_fon.setBackgroundColor((Integer) animation.getAnimatedValue());
                                        }
                                    });
                                    ani.start();

                                    // The panel becomes visible only when the slide begins, so it
                                    // never shows at its shifted-down starting position.
                                    view.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    view.clearAnimation();
                                }
                            }).start();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // Removing the listener makes the slide-in run once instead of on every
                        // later layout pass.
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

        }
    }

    /**
     * Moves the panel from 0 down by its height over 300 ms and fades the backdrop out over 250
     * ms, then hides the panel and finishes the task in the end listener. Below API 16 it finishes
     * at once with no animation.
     */
    @SuppressLint("NewApi")
    private void hideView(final View view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            int height = view.getHeight();
            view.setTranslationY(0);
            view.animate()
                    .translationYBy(height)
                    .setDuration(300)
                    .setStartDelay(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            int startColor = Color.parseColor("#90000000");
                            int midColor = Color.parseColor("#00000000");
                            ValueAnimator ani = ValueAnimator.ofObject(new ArgbEvaluator(),startColor,midColor);
                            ani.setDuration(250);
                            ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    dialog_fon.setBackgroundColor((Integer) animation.getAnimatedValue());
                                }
                            });
                            ani.start();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {


                            overridePendingTransition(R.anim.push_left_null, R.anim.push_left_null);
                            view.setVisibility(View.GONE);
                            view.clearAnimation();


                            // finishAndRemoveTask exists from API 21, so older releases fall back
                            // to finish.
                            if (Build.VERSION.SDK_INT >= 21) {
                                finishAndRemoveTask();
                            } else {
                                finish();
                            }


                        }
                    }).start();
        }else{

            finish();
            overridePendingTransition(R.anim.push_left_null, R.anim.push_left_null);

        }
    }

    /**
     * The back key is consumed so the panel slides out before the activity finishes, instead of
     * closing at once.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            hideView(move_view);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only when the named vendor telephony class can be loaded; any failure prints
     * the stack trace and returns false.
     */
    public static boolean isSupportedDualSim() {
        try {
            Class.forName("com.mediatek.telephony.TelephonyManagerEx");
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * A null number finishes the activity and shows a toast. Slot -1 sends a plain ACTION_CALL,
     * and only when CALL_PHONE is granted. Any other slot must be a valid SIM_VARIANT ordinal; it
     * sends a broadcast with that slot, updates the saved preference, and dials through one of
     * three paths chosen by API level and the manufacturer.
     */
    private void Call(String number, int sim_num) {

        if (number != null) {

            if(sim_num == -1){

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // '#' is escaped as %23 so the tel URI does not treat it as the start of a
                // fragment.
                intent.setData(Uri.parse("tel:" + number.replaceAll("#","%23")));

                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                    context.startActivity(intent);

                }

            }else {

                Intent localIntent = new Intent();
                localIntent.setAction("android.intent.action.DUAL_SIM_SELECTOR_CALL");
                localIntent.putExtra("DUAL_SIM_SELECTOR_CALL", sim_num);
                // The receiver gets the broadcast even if its app is stopped.
                localIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                // The explicit component makes the broadcast reach only that one receiver class.
                localIntent.setComponent(new ComponentName("v.d.d.answercall", "v.d.d.answercall.DualSimCallReceiver"));

                sendBroadcast(localIntent);

                // Example: saving slot 1 for "555" stores 555 → 1, so the next dialog for "555"
                // dials slot 1 at once; turning saving off stores -1 and the choice is shown
                // again.
                if(save_sim_number){

                    Global.getPrefs(context).edit().putInt(number,sim_num).apply();

                }else{

                    Global.getPrefs(context).edit().putInt(number,-1).apply();

                }

                // values()[sim_num] maps slot 0 to the first constant and slot 1 to the second.
                SIM_VARIANT sim_variant = SIM_VARIANT.values()[sim_num];

                Log.e("NUMBER", "|" + number + "|");


                String deviceName = Build.MODEL, deviceMan = Build.MANUFACTURER;
                Log.d("SIM_DETECT", "deviceName: " + deviceName +" deviceMan:" + deviceMan);

                final boolean samsung = "samsung".contains(deviceMan.toLowerCase());

                // The API 19 branch with the samsung flag is checked first, so on that combination
                // NewCall is never reached; it puts the slot under three separate extra keys on a
                // standard ACTION_CALL.
                if (Build.VERSION.SDK_INT == 19 && samsung) {

                    // NEW_TASK is needed because the call may be started from a non-activity context.
                    Intent intent = new Intent(Intent.ACTION_CALL).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("tel:" + number.replaceAll("#","%23")));
                    intent.putExtra("sim_id", sim_num);
                    intent.putExtra("com.android.phone.extra.slot", sim_num);
                    intent.putExtra("simSlot", sim_num);
                    intent.putExtra("v.d.d.answercall", "100");

                    context.startActivity(intent);

                } else if (Build.VERSION.SDK_INT < 21) {
                    NewCall(context, number, sim_variant);
                } else if (Build.VERSION.SDK_INT >= 21) {

                    NewCall21(context, number, sim_variant);

                }

            }

        } else {

            if (Build.VERSION.SDK_INT >= 21) {
                finishAndRemoveTask();
            } else {
                finish();
            }
            Toast.makeText(context, "No number", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * telephonyMethod is resolved by reflection on first use and cached; if resolving fails it
     * stays null and is retried on the next USSD call.
     */
    private static Method telephonyMethod;
    private static TelephonyManager telephonyManager;
    /**
     * Guards the one-time device detection in NewCall; once true, the device flags and enumClass
     * are never recomputed for the life of the process.
     */
    private static boolean classesResolved;
    private static boolean ussdDevice, skipVlpExtra, deviceFlagFirst, withoutCostSaveDevice, gvgvDevice, otherDeviceA, otherDeviceB;
    private static Class enumClass;
    private static final String BRAND = Build.BRAND;
    private static final String MANUFACTURER = Build.MANUFACTURER;
    private static final String MODEL = Build.MODEL;
    private static Parcelable parcelable;

    /**
     * Indexed by simVar, which ranges from 0 to 2, so each of the three SIM variants picks one
     * entry.
     */
    private static final int[] simCodes = {43035243, 38840939, 5286507};
    /**
     * The keys are kept in shifted form and restored with getNewString(key, false) just before
     * use; NewCall puts num_Sim under every restored key.
     */
    public static final String[] encodedExtraKeys = new String[]{"frp1dqgurlg1skrqh1GldolqjPrgh", "frp1dqgurlg1skrqh1h{wud1vorw", "skrqhbw|sh", "vlpLg", "vlpqxp", "vlpVorw", "vxevfulswlrq", "Vxevfulswlrq", "skrqhblg", "olqnLG", "skrqh", "vorw", "vorwblg", "OdvwSkrqhLg", "frp1dvxvwhn1skrqh1Gldohu", "h{wudbdvxvbgldobxvhbgxdovlp", "qhwzrunbdffhvvbprghblg", "vlpbvxevfulswlrq", "vlpQxp", "VORWbLG", "vxeblg", "vxeLg", "vxevfulehublg", "VxevfulehuLg", "w|shbfdoo", "vorwLg"};
    private static final HashSet listeners = new HashSet();

    /**
     * SIM1 gives 0, SIM2 gives 1, and any other value, null included, gives 2.
     */
    public static int getNumberSim(SIM_VARIANT sim) {
        return sim == SIM_VARIANT.SIM1 ? 0 : sim == SIM_VARIANT.SIM2 ? 1 : 2;
    }

    /**
     * The lowercased display string is shifted by +3, so it can be compared with literals kept in
     * shifted form; a null display gives "".
     */
    public static String getShiftedDisplay() {
        return Build.DISPLAY == null ? "" : getNewString(Build.DISPLAY.toLowerCase(), true);
    }

    public static String getShiftedManufacturer() {
        return getNewString(MANUFACTURER.toLowerCase(), true);
    }

    /**
     * Any failure returns null instead of throwing, which lets the caller move on to the next
     * candidate name.
     */
    public static Class getClassFromName(String str) {
        try {
            return Class.forName(str);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isSdkAtLeast21() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isSdkAtLeast23() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * Needs at least three characters, a leading '*' and a trailing '#'; for example "*100#"
     * passes, while "*#" fails on length.
     */
    public static boolean isUSSD(String str) {
        return str != null && str.length() > 2 && str.startsWith("*") && str.endsWith("#");
    }

    /**
     * Created lazily from the static context, so onCreate must have run before the first call.
     */
    public static TelephonyManager getTelManager() {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    public static boolean isSdkAtLeast22() {
        return Build.VERSION.SDK_INT >= 22;
    }

    /**
     * '#' is escaped as %23 so it is not read as a URI fragment; a null number gets the fallback
     * uri.
     */
    public boolean NewCall21(Context context, String number, SIM_VARIANT simId) {

        Uri uri = number == null ? Uri.fromParts(getNewString("yrlfhpdlo", false), "", null)
                : Uri.parse("tel:" + number.replaceAll("#","%23"));

        Log.e("TEST_SIM", uri.toString());

        Intent callIntent = new Intent(Intent.ACTION_CALL, uri);

        // SIM1 gives 0, SIM2 gives 1, and anything else gives 2, the same mapping as getNumberSim.
        int num_Sim = simId == SIM_VARIANT.SIM1 ? 0 : simId == SIM_VARIANT.SIM2 ? 1 : 2;

        try {

            TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
            List<PhoneAccountHandle> phoneAccountHandleList = telecomManager.getCallCapablePhoneAccounts();

            // A phone account is attached only when more than one call-capable account exists and
            // the index is in range; for example, SIM2 with two accounts picks handle 1, while
            // SIM3 with two accounts (2 is not below 2) dials with no handle and leaves the choice
            // to the system.
            if (phoneAccountHandleList != null && phoneAccountHandleList.size() > 1 && num_Sim < phoneAccountHandleList.size()) {

                PhoneAccountHandle phone = phoneAccountHandleList.get(num_Sim);
                Log.e("TEST_SIM", phone.getId().toString());
                callIntent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phone);

            }

            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callIntent.putExtra("v.d.d.answercall", "100");

            // NEW_TASK is added above so the call can start from whatever Context the caller
            // passes.
            context.startActivity(callIntent);

        } catch (ActivityNotFoundException anfe) {

        } catch (SecurityException se) {
            Log.e("SecurityException", se.toString());
            // The cast needs the passed context to be an Activity; Call passes the static context,
            // which onCreate sets to this activity.
            ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
        }
        // Returns true on every path, including when no activity handled the intent.
        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only shows a toast; a granted permission does not dial the pending number, so the user
        // has to pick a SIM again.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Permission GRANTED!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Permission denied!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * The first call detects device flags from the shifted manufacturer and display and tries to
     * resolve an enum class. Below API 21, a USSD code on ussdDevice goes through a reflective
     * telephony method. Otherwise it looks for a subscription whose slot matches the SIM; on a
     * match it selects that subscription, fills the extras and dials. Without a match it fills a
     * similar set of extras numbered by simIndex.
     */
    public static boolean NewCall(Context context, String number, SIM_VARIANT sim) {

        Uri uri = number == null ? Uri.fromParts(getNewString("yrlfhpdlo", false), "", null)
                : Uri.parse("tel:" + number.replaceAll("#","%23"));

        Log.e("DialogSim", uri.toString());

        Intent callIntent = new Intent(getNewString("dqgurlg1lqwhqw1dfwlrq1FDOO", false));
        callIntent.putExtra("v.d.d.answercall", "100");

        int num_Sim = getNumberSim(sim);

        // simVar equals num_Sim; it indexes simCodes and is compared with subscription slot
        // indexes.
        int simVar = sim == SIM_VARIANT.SIM1 ? 0 : sim == SIM_VARIANT.SIM2 ? 1 : 2;

        if (!classesResolved) {
            String display = getShiftedDisplay();
            String manufacturer = getShiftedManufacturer();
            deviceFlagFirst = display.startsWith(getNewString("fpb", false));
            ussdDevice = !deviceFlagFirst && TextUtils.equals(manufacturer, "kwf");
            skipVlpExtra = !deviceFlagFirst && TextUtils.equals(manufacturer, "vdpvxqj");
            withoutCostSaveDevice = !deviceFlagFirst && TextUtils.equals(manufacturer, "ojh");
            gvgvDevice = !deviceFlagFirst && TextUtils.equals(manufacturer, "dvxv");
            otherDeviceA = !deviceFlagFirst && TextUtils.equals(manufacturer, "kxdzhl");
            otherDeviceB = !deviceFlagFirst && TextUtils.equals(manufacturer, "qrnld");

            // The candidate names are tried in order; the first that loads and is an enum is kept,
            // and if none qualifies enumClass ends up null.
            for (String enumClassName : new String[]{"frp1dqgurlg1lqwhuqdo1whohskrq|1SkrqhFrqvwdqwv'VlpLg", "frp1dqgurlg1lqwhuqdo1whohskrq|1ULOFrqvwdqwv'VlpFdugLG"}) {
                DialogSimNum.enumClass = getClassFromName(getNewString(enumClassName, false));
                if (DialogSimNum.enumClass != null && DialogSimNum.enumClass.isEnum()) {
                    break;
                }
                DialogSimNum.enumClass = null;
            }

            classesResolved = true;
        }

        if (!isSdkAtLeast21()) {

            if (ussdDevice && isUSSD(number)) {

                if (telephonyMethod == null) {
                    try {
                        telephonyMethod = getTelManager().getClass().getMethod(getNewString("fdooH{w", false), new Class[]{String.class, Integer.TYPE});
                        telephonyMethod.setAccessible(true);
                    } catch (Exception e) {
                        Log.e("sim_card_error", e.toString());
                    }
                }
                // A successful reflective call returns true without starting any intent; a failed
                // one is logged and falls through to the normal intent path.
                if (telephonyMethod != null) {
                    try {
                        telephonyMethod.invoke(getTelManager(), String.valueOf(number), num_Sim);
                        return true;
                    } catch (Exception e) {
                        Log.e("sim_card_error", e.toString());
                    }
                }

            }

        }

        callIntent.setData(uri);

        // Example for simIndex on the fallback path: with two subscription ids and no slot match
        // the loop leaves it at 2; with a null array, or without multiple SIMs, it is 1.
        long subId = -1;
        int simIndex;

        // With several SIMs, the subscription id whose slot index equals simVar is searched for;
        // subId stays -1 when none matches or the array is null, and then the code drops to the
        // shared extras block below.
        if (SubscriptionHelper.hasMultipleSims()) {

            long[] subIds = SubscriptionHelper.getSubscriptionIds();
            if (subIds != null) {

                simIndex = 0;
                while (true) {

                    if (simIndex >= subIds.length) {
                        break;
                    }

                    if (simVar == SubscriptionHelper.getSlotIndex(subIds[simIndex])) {

                        subId = subIds[simIndex];
                        break;

                    }

                    simIndex++;

                }

            } else {
                simIndex = 1;
            }

            if (subId >= 0) {

                boolean flagProperty = SubscriptionHelper.getBooleanProperty();

                // The chosen subscription id is set and read back; the boolean property is
                // cleared only when the write took effect and the flag was set before.
                SubscriptionHelper.setSubscriptionId(subId);
                if (SubscriptionHelper.getSubscriptionId() == subId) {
                    if (flagProperty) {
                        SubscriptionHelper.setBooleanProperty(false);
                    }
                }

                // Every restored key receives the same num_Sim value, so a handler reading any one
                // of them sees the chosen slot.
                for(String encodedExtraKey : encodedExtraKeys){

                    callIntent.putExtra(getNewString(encodedExtraKey, false), num_Sim);

                }

                int simNumber;
                String simNumberKey = getNewString("vlpqxp", false);
                // SIM1, SIM2 and SIM3 give 1, 2 and 3.
                if (sim == SIM_VARIANT.SIM1) {
                    simNumber = 1;
                } else if (sim == SIM_VARIANT.SIM2) {
                    simNumber = 2;
                } else {
                    simNumber = 3;
                }

                callIntent.putExtra(simNumberKey, simNumber);

                if (!skipVlpExtra) {
                    callIntent.putExtra(getNewString("vlpVorwbH{w", false), num_Sim);
                }

                if (ussdDevice) {

                    callIntent.putExtra(getNewString("skrqhbw|sh", false), num_Sim);

                    // subId is at least 0 on this path, so this extra depends only on the API
                    // level.
                    if (subId >= 0 && isSdkAtLeast21()) {
                        callIntent.putExtra(getNewString("vxevfulswlrq", false), subId);
                    }

                }

                // The remaining extras are the same for every SIM; the only per-SIM value here is
                // the simCodes entry.
                callIntent.putExtra(getNewString("qhwprgh", false), simCodes[simVar]);
                callIntent.putExtra(getNewString("odxqfkbiurpbgldohu", false), true);
                callIntent.putExtra(getNewString("iurpGldohu", false), true);
                callIntent.putExtra(getNewString("lvbvlsbfdoo", false), false);
                callIntent.putExtra(getNewString("lvbywbfdoo", false), false);
                callIntent.putExtra(getNewString("ZLOObFKRRVHbVLP", false), false);
                callIntent.putExtra(getNewString("frp1dqgurlg1skrqh1irufh1vorw", false), true);
                callIntent.putExtra(getNewString("QRWbQHHGbVLPFDUGbVHOHFWLRQ", false), true);
                callIntent.putExtra(getNewString("pVxeFkrrvhg", false), true);

                // samsungKey and samsungValue are used only in the gvgvDevice branch; samsungValue
                // starts at 3 and keeps that value when neither comparison changes it.
                String samsungKey = null;
                int samsungValue = 3;

                // SIM3 gets only its own flag; SIM1 and SIM2 get the device-specific extras below.
                if(sim == SIM_VARIANT.SIM3) {

                    callIntent.putExtra(getNewString("dqgurlg1skrqh1h{wud1vorw6", false), true);

                }else{

                    if (sim == SIM_VARIANT.SIM2) {

                        callIntent.putExtra(getNewString("dqgurlg1skrqh1h{wud1vorw5", false), 1);

                    }

                    if (withoutCostSaveDevice) {
                        callIntent.putExtra(getNewString("vxeZlwkrxwFrvwVdyh", false), true);
                    }

                    if (gvgvDevice) {

                        samsungKey = getNewString("frp1shndoo1skrqh1h{wud1GVGVbFDOObSROLF\\", false);

                        if(sim == SIM_VARIANT.SIM1) {
                            samsungValue = 1;
                        }else if(sim == SIM_VARIANT.SIM2) {
                            samsungValue = 2;
                        }

                        callIntent.putExtra(samsungKey, samsungValue);

                        if(sim == SIM_VARIANT.SIM2) {

                            callIntent.putExtra(getNewString("frp1shndoo1skrqh1h{wud1GVGVbFDOObIURPbVORWb5", false), true);
                            callIntent.putExtra(getNewString("h{wudbdvxvbgldobxvhbgxdovlp", false), num_Sim);
                        }
                    } else if (otherDeviceA || otherDeviceB) {
                        callIntent.putExtra(getNewString("Eoxhwrrwk", false), Boolean.toString(true));
                    }
                }

                // NEW_TASK is required because this static method may be handed a non-activity
                // context.
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(callIntent);

                return true;

            }

        } else {
            simIndex = 1;
        }

        // Fallback when no subscription slot matched or only one SIM is reported; it repeats the
        // extras of the matched path but uses simIndex where that path used fixed per-SIM numbers.
        String simNumberKey = getNewString("vlpqxp", false);

        for(String encodedExtraKey : encodedExtraKeys){

            callIntent.putExtra(getNewString(encodedExtraKey, false), num_Sim);

        }

        callIntent.putExtra(simNumberKey, simIndex);

        // This block adds the extra when skipVlpExtra is true, the opposite of the condition on
        // the matched path.
        if (skipVlpExtra) {
            callIntent.putExtra(getNewString("vlpVorwbH{w", false), num_Sim);
        }

        if (ussdDevice) {
            callIntent.putExtra(getNewString("skrqhbw|sh", false), num_Sim);
        }

        callIntent.putExtra(getNewString("qhwprgh", false), simCodes[simVar]);
        callIntent.putExtra(getNewString("odxqfkbiurpbgldohu", false), true);
        callIntent.putExtra(getNewString("iurpGldohu", false), true);
        callIntent.putExtra(getNewString("lvbvlsbfdoo", false), false);
        callIntent.putExtra(getNewString("lvbywbfdoo", false), false);
        callIntent.putExtra(getNewString("ZLOObFKRRVHbVLP", false), false);
        callIntent.putExtra(getNewString("frp1dqgurlg1skrqh1irufh1vorw", false), true);
        callIntent.putExtra(getNewString("QRWbQHHGbVLPFDUGbVHOHFWLRQ", false), true);
        callIntent.putExtra(getNewString("pVxeFkrrvhg", false), true);

        if (sim != SIM_VARIANT.SIM3) {

            if(sim == SIM_VARIANT.SIM2) {
                callIntent.putExtra(getNewString("dqgurlg1skrqh1h{wud1vorw5", false), 1);
            }

            if (withoutCostSaveDevice) {
                callIntent.putExtra(getNewString("vxeZlwkrxwFrvwVdyh", false), true);
            }

            if (gvgvDevice) {

                // Here the value is simIndex, whereas the matched path uses 1 for SIM1 and 2 for
                // SIM2.
                callIntent.putExtra(getNewString("frp1shndoo1skrqh1h{wud1GVGVbFDOObSROLF\\", false), simIndex);

                if(sim == SIM_VARIANT.SIM2) {
                    callIntent.putExtra(getNewString("frp1shndoo1skrqh1h{wud1GVGVbFDOObIURPbVORWb5", false), true);
                    callIntent.putExtra(getNewString("h{wudbdvxvbgldobxvhbgxdovlp", false), num_Sim);
                }

            } else {
                callIntent.putExtra(getNewString("Eoxhwrrwk", false), Boolean.toString(true));
            }

        }else{
            callIntent.putExtra(getNewString("dqgurlg1skrqh1h{wud1vorw6", false), true);
        }

        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(callIntent);

        return true;

    }

    /**
     * The set is raw and unsized, so any object can be added, and adding the same listener twice
     * keeps one entry.
     */
    public static void addListener(LifecycleListener lifecycleListener) {
        listeners.add(lifecycleListener);
    }

    // Shifts every character by +3 (z true) or -3 (z false).
    public static String getNewString(String str, boolean z) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        int i = z ? 3 : -3;
        // Each char is shifted and narrowed to one byte, then decoded with the default charset, so
        // ASCII text round-trips: 'a' shifted by +3 is 'd', and 'd' shifted by -3 is 'a' again.
        byte[] bArr = new byte[str.length()];
        for (int i2 = 0; i2 < str.length(); i2++) {
            bArr[i2] = (byte) (str.charAt(i2) + i);
        }
        return new String(bArr);
    }
}
