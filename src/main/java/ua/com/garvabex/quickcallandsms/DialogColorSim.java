/*
 * Fills a grid with square swatches, one per entry of the palette, and each swatch's listener
 * holds both its colour and the setting key. A tap writes that colour to the key and closes the
 * screen.
 */
package ua.com.garvabex.quickcallandsms;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import layout.Global;
import layout.PrefsName;

/**
 * Offers the palette of R.array.sim_colors. DIALOG_TITLE carries the code that EditSim sends: 1 and
 * 2 for the two SIMs, 3 for the background, 4 for the text; the colour tapped is stored under that
 * setting.
 */
public class DialogColorSim extends Activity {

    /**
     * The order must match the codes: the index is the code minus 1, so code 3 picks
     * SIM_FON_COLOR. A code outside 1 to 4 ends in an ArrayIndexOutOfBoundsException.
     */
    private static final String[] KEYS = {PrefsName.SIM_1_COLOR, PrefsName.SIM_2_COLOR, PrefsName.SIM_FON_COLOR, PrefsName.SIM_TEXT_COLOR};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_sim);
        ((TextView) findViewById(R.id.color_title)).setText(getIntent().getStringExtra(PrefsName.DIALOG_SIM_NAME));
        // With no DIALOG_TITLE extra the code is 1, so the first SIM's colour is set.
        final String key = KEYS[getIntent().getIntExtra(PrefsName.DIALOG_TITLE, 1) - 1];

        GridLayout colorList = (GridLayout) findViewById(R.id.color_list);
        // Converts 48 dp to px; at density 2.0 this gives 96 px per side.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        TypedArray colors = getResources().obtainTypedArray(R.array.sim_colors);
        for (int i = 0; i < colors.length(); i++) {
            final int color = colors.getColor(i, 0);
            View swatch = new View(this);
            swatch.setBackgroundColor(color);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            // The margins are raw pixels and are not scaled by density.
            lp.setMargins(8, 8, 8, 8);
            colorList.addView(swatch, lp);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // apply() saves asynchronously, and the screen closes at once without waiting.
                    Global.getPrefs(DialogColorSim.this).edit().putInt(key, color).apply();
                    finish();
                }
            });
        }
        // Done after the loop, because each colour was already copied into an int.
        colors.recycle();
    }
}
