/*
 * Shows a rating prompt as a dialog-styled activity with three buttons. Each button writes to the
 * shared preferences from Global.getPrefs and closes the activity with a fade. "Later" adds 5 to
 * the PREFS_SHOW_RATING_DAY value. Cancel and OK set the SHOW_RATING flag to true, and OK also
 * opens the app's store page. Back key presses are consumed, so the dialog closes through its
 * buttons.
 */
package ua.com.garvabex.quickcallandsms;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import layout.Global;
import layout.PrefsName;

public class DialogShowRating extends Activity {
    TextView btn_ok, btn_cl, btn_later;
    Context context;
    RelativeLayout dialog_fon;
    SharedPreferences prefs;

    @Override
    public void onStart() {
        super.onStart();
        // Each button repeats this fade pair after finish() for the closing animation.
        this.overridePendingTransition(R.anim.fade_in_end_btn, R.anim.fade_out_end_btn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_rating);
        context = this;
        prefs = Global.getPrefs(context);
        btn_cl = (TextView) findViewById(R.id.btn_cansel);
        btn_ok = (TextView) findViewById(R.id.btn_ok);
        btn_later = (TextView) findViewById(R.id.btn_later);
        dialog_fon = (RelativeLayout) findViewById(R.id.dialog_fon);
        // swallow taps on the dialog background
        dialog_fon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btn_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds 5 to the stored value, starting from 0 when the key is absent, so a first
                // "later" stores 5 and a second stores 10.
                prefs.edit().putInt(PrefsName.PREFS_SHOW_RATING_DAY, prefs.getInt(PrefsName.PREFS_SHOW_RATING_DAY, 0) + 5).apply();
                finish();
                overridePendingTransition(R.anim.fade_in_end_btn, R.anim.fade_out_end_btn);
            }
        });
        btn_cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the prompt as answered without opening anything.
                prefs.edit().putBoolean(PrefsName.SHOW_RATING, true).apply();
                finish();
                overridePendingTransition(R.anim.fade_in_end_btn, R.anim.fade_out_end_btn);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is applied before either launch attempt, so it is already stored even
                // if both attempts below throw.
                prefs.edit().putBoolean(PrefsName.SHOW_RATING, true).apply();
                String name = getPackageName();
                try {
                    // The market: scheme is tried first. When no activity handles it,
                    // ActivityNotFoundException leads to the web details page for the same package
                    // id.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + name)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + name)));
                }
                finish();
                overridePendingTransition(R.anim.fade_in_end_btn, R.anim.fade_out_end_btn);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, and other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
