package layout;

/**
 * Keys of the extras and settings that the screens share, with the defaults of the settings.
 */
public class PrefsName {

    public static final String PREFS = "QuickCallPrefs";

    // extras of EditActivity
    public static final String EXTRA_NAME = "extra_name";
    public static final String EXTRA_NUMBER = "extra_number";
    public static final String EXTRA_SIM = "extra_sim";

    // extras of DialogSimNum and DialogColorSim
    public static final String DIALOG_NUMBER = "dialog_number";
    public static final String DIALOG_TITLE = "dialog_title";
    public static final String DIALOG_SIM_NAME = "dialog_sim_name";

    // rating prompt
    public static final String PREFS_SHOW_RATING_DAY = "prefs_show_rating_day";
    public static final String SHOW_RATING = "show_rating";

    // purchase state, checked by ServerLoad once a day
    public static final String BUY = "buy";
    public static final String BUY_DEFAULT = "not_bought";
    public static final String FERST_ALL_TRUE = "all_true";
    public static final String LAST_CHECK_DAY = "last_check_day";

    // colours
    public static final String SIM_1_COLOR = "sim_1_color";
    public static final int SIM_1_COLOR_DEFAULT = 0xFF2E7D32;
    public static final String SIM_2_COLOR = "sim_2_color";
    public static final int SIM_2_COLOR_DEFAULT = 0xFF1565C0;
    public static final String SIM_FON_COLOR = "sim_fon_color";
    public static final int SIM_FON_COLOR_DEFAULT = 0xFFFFFFFF;
    public static final String SIM_TEXT_COLOR = "sim_text_color";
    public static final int SIM_TEXT_COLOR_DEFAULT = 0xFF212121;

    public static final String USE_TWO_SIM_CARDS = "use_two_sim_cards";
}
