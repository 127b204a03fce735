/*
 * Settings screen that shows the SIM 1 and SIM 2 drawables from Global and opens DialogColorSim
 * for one of four entries. Each row passes an int code under DIALOG_TITLE: 1 for SIM 1, 2 for SIM
 * 2, 3 for sim_fon and 4 for the text colour. It also passes a display name under DIALOG_SIM_NAME.
 * The images are set again in onResume, which runs whenever the activity returns to the front, so
 * a change made in the dialog shows without rebuilding the screen.
 */
package ua.com.garvabex.quickcallandsms;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import layout.Global;
import layout.PrefsName;

public class EditSim extends AppCompatActivity {
    LinearLayout sim1, sim2;
    ImageView sim_one, sim_two;
    Context context;
    private Toolbar toolbar;

    @Override
    protected void onResume() {
        // onResume also runs right after the first onCreate, and it depends on the views found
        // there.
        super.onResume();
        sim_one.setImageDrawable(Global.getSim_1_Color(context));
        sim_two.setImageDrawable(Global.getSim_2_Color(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sim);
        context = this;
        //настройка толбара
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.setting_title_edit_sim);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sim_one = (ImageView) findViewById(R.id.im_sim_one);
        sim_two = (ImageView) findViewById(R.id.im_sim_two);
        sim_one.setImageDrawable(Global.getSim_1_Color(context));
        sim_two.setImageDrawable(Global.getSim_2_Color(context));
        findViewById(R.id.sim_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, DialogColorSim.class);
                // DIALOG_TITLE holds an int code here, while shortcut intents put the contact name
                // under the same key.
                i.putExtra(PrefsName.DIALOG_TITLE, 1);
                i.putExtra(PrefsName.DIALOG_SIM_NAME, context.getResources().getString(R.string.sim_1));
                // The dialog starts on top of this activity, so closing it brings the activity
                // back through onResume.
                context.startActivity(i);
            }
        });
        findViewById(R.id.sim_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, DialogColorSim.class);
                i.putExtra(PrefsName.DIALOG_TITLE, 2);
                i.putExtra(PrefsName.DIALOG_SIM_NAME, context.getResources()
                        .getString(R.string.sim_2));
                context.startActivity(i);
            }
        });

        findViewById(R.id.sim_fon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, DialogColorSim.class);
                i.putExtra(PrefsName.DIALOG_TITLE, 3);
                i.putExtra(PrefsName.DIALOG_SIM_NAME, context.getResources()
                        .getString(R.string.sim_fon));
                context.startActivity(i);
            }
        });
        findViewById(R.id.sim_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, DialogColorSim.class);
                i.putExtra(PrefsName.DIALOG_TITLE, 4);
                i.putExtra(PrefsName.DIALOG_SIM_NAME, context.getResources()
                        .getString(R.string.sim_text_color));
                context.startActivity(i);
            }
        });
    }
}
