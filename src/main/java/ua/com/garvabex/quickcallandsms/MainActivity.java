/*
 * Shows the saved shortcut list and stores itself and its ListView in static fields so other
 * classes can rebuild that list. On create it asks for the contacts and call permissions if either
 * is missing. It binds the two-SIM checkbox to its setting, opens EditSim from the colours button
 * and may start the rating prompt. onResume rebuilds the adapter from LoadSaveListWidget each
 * time, and onDestroy clears the static reference only if it still points to this instance.
 */
package ua.com.garvabex.quickcallandsms;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import layout.Global;
import layout.PrefsName;

/**
 * The saved shortcuts, the two-SIM switch and the way to the colour settings. DialogSimNum finishes
 * it through activity; AdapterWidgetList and EditActivity reload its list through ReloadAdapter.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static so other screens can reach the running instance; it is null before the first create
     * and after destroy, and ReloadAdapter checks for that.
     */
    public static Activity activity;
    /**
     * Set in the same onCreate as activity, so a non-null activity comes with a list from a
     * created screen.
     */
    private static ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        listView = (ListView) findViewById(R.id.list_widget);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Both permissions are asked for even when only one is missing; the request code is 1.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE}, 1);
        }

        final SharedPreferences prefs = Global.getPrefs(this);
        CheckBox useTwoSim = (CheckBox) findViewById(R.id.use_two_sim);
        // With no stored value, two-SIM mode starts on.
        useTwoSim.setChecked(prefs.getBoolean(PrefsName.USE_TWO_SIM_CARDS, true));
        useTwoSim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean(PrefsName.USE_TWO_SIM_CARDS, isChecked).apply();
            }
        });

        findViewById(R.id.btn_colors).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, EditSim.class));
            }
        });

        // The prompt appears while SHOW_RATING is false and the whole days since install are more
        // than the stored day. With the default 0 that means from the second day: installed 30 h
        // ago gives 1 > 0. It is checked on every create, not once per run.
        if (!prefs.getBoolean(PrefsName.SHOW_RATING, false) && daysSinceInstall() > prefs.getInt(PrefsName.PREFS_SHOW_RATING_DAY, 0)) {
            startActivity(new Intent(this, DialogShowRating.class));
        }
    }

    @Override
    protected void onResume() {
        // Also shows the colours picked in EditSim on return.
        super.onResume();
        ReloadAdapter();
    }

    @Override
    protected void onDestroy() {
        // A newer MainActivity may already have replaced the reference, so only a matching one is
        // cleared.
        if (activity == this)
            activity = null;
        super.onDestroy();
    }

    public static void ReloadAdapter() {
        // The adapter is rebuilt from storage each time rather than updated in place.
        if (activity != null)
            listView.setAdapter(new AdapterWidgetList(activity, R.layout.row_widget, LoadSaveListWidget.LoadList(activity)));
    }

    private long daysSinceInstall() {
        try {
            long installed = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
            // Integer division floors to whole days; 47 h since install gives 1.
            return (System.currentTimeMillis() - installed) / (24L * 60 * 60 * 1000);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package counts as day 0, which never exceeds the default rating day.
            return 0;
        }
    }
}
