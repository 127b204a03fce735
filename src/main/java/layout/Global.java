package layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.WindowManager;

import ua.com.garvabex.quickcallandsms.R;

public class Global {

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PrefsName.PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The purchase state that ServerLoad stored; not bought until the server says otherwise.
     */
    public static String getBuy(Context context) {
        return getPrefs(context).getString(PrefsName.BUY, PrefsName.BUY_DEFAULT);
    }

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * The whole size of the display, system bars included.
     */
    public static Point getRealScreenSize(Context context) {
        Point size = new Point();
        getDisplay(context).getRealSize(size);
        return size;
    }

    /**
     * The height in px that is left to the app.
     */
    public static int getScreenResolution(Context context) {
        Point size = new Point();
        getDisplay(context).getSize(size);
        return size.y;
    }

    public static Drawable getSim_1_Color(Context context) {
        return getSimIcon(context, getPrefs(context).getInt(PrefsName.SIM_1_COLOR, PrefsName.SIM_1_COLOR_DEFAULT));
    }

    public static Drawable getSim_2_Color(Context context) {
        return getSimIcon(context, getPrefs(context).getInt(PrefsName.SIM_2_COLOR, PrefsName.SIM_2_COLOR_DEFAULT));
    }

    private static Drawable getSimIcon(Context context, int color) {
        Drawable icon = context.getResources().getDrawable(R.drawable.sim).mutate();
        icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return icon;
    }

    /**
     * Drops the formatting from a phone number, so "+38 (050) 123-45.67" becomes "+380501234567".
     */
    public static String RefactorNumber(String number) {
        return number == null ? "" : number.replaceAll("[\\s\\-().]", "");
    }
}
