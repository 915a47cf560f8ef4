/*
 * Holds named int identifiers as static final compile-time constants in a final class with no
 * instances. Callers keep their own compiled copy of each value, so a change here reaches them
 * only after they are recompiled. The names fall into three groups: an abc_ prefixed block, three
 * notices_ entries, and two standalone names.
 */
package app.license.ui;

public final class SupportResourceIds {
    /**
     * Within the abc_ block the values run consecutively from abc_action_bar_home_description to
     * abc_font_family_title_material. After that they jump, and then run consecutively again from
     * abc_search_hint to abc_toolbar_collapse_description.
     */
    public static final int abc_action_bar_home_description = 2131755033;
    public static final int abc_action_bar_up_description = 2131755034;
    public static final int abc_action_menu_overflow_description = 2131755035;
    public static final int abc_action_mode_done = 2131755036;
    public static final int abc_activity_chooser_view_see_all = 2131755037;
    public static final int abc_activitychooserview_choose_application = 2131755038;
    public static final int abc_capital_off = 2131755039;
    public static final int abc_capital_on = 2131755040;
    public static final int abc_font_family_body_1_material = 2131755041;
    public static final int abc_font_family_body_2_material = 2131755042;
    public static final int abc_font_family_button_material = 2131755043;
    public static final int abc_font_family_caption_material = 2131755044;
    public static final int abc_font_family_display_1_material = 2131755045;
    public static final int abc_font_family_display_2_material = 2131755046;
    public static final int abc_font_family_display_3_material = 2131755047;
    public static final int abc_font_family_display_4_material = 2131755048;
    public static final int abc_font_family_headline_material = 2131755049;
    public static final int abc_font_family_menu_material = 2131755050;
    public static final int abc_font_family_subhead_material = 2131755051;
    public static final int abc_font_family_title_material = 2131755052;
    public static final int abc_search_hint = 2131755063;
    public static final int abc_searchview_description_clear = 2131755064;
    public static final int abc_searchview_description_query = 2131755065;
    public static final int abc_searchview_description_search = 2131755066;
    public static final int abc_searchview_description_submit = 2131755067;
    public static final int abc_searchview_description_voice = 2131755068;
    public static final int abc_shareactionprovider_share_with = 2131755069;
    public static final int abc_shareactionprovider_share_with_application = 2131755070;
    public static final int abc_toolbar_collapse_description = 2131755071;
    /**
     * notices_close, notices_default_style and notices_title hold three consecutive values, well
     * above the abc_ block.
     */
    public static final int notices_close = 2131756134;
    public static final int notices_default_style = 2131756135;
    public static final int notices_title = 2131756136;
    /**
     * Every value in the file is larger than the one before it, and these last two leave the
     * widest gaps.
     */
    public static final int search_menu_title = 2131756514;
    public static final int status_bar_notification_info_overflow = 2131756818;
}
