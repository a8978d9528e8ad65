/*
 * Integer identifiers for the layout attributes used by the scrolling layouts in this package. The
 * styleable arrays list these same values, and the private constructor keeps the class from being
 * instantiated.
 */
package com.vivo.springkit;

public final class R$attr
{

    public static int disallowintercept_enable = 2130968796;
    public static int nested_scrolling_enable = 2130968896;
    public static int rl_disallow_intercept_enable = 2130968922;
    public static int rl_load_more_enabled = 2130968923;
    public static int rl_load_more_footer_index = 2130968924;
    public static int rl_load_more_footer_max_offset = 2130968925;
    public static int rl_nested_scrolling_enable = 2130968926;
    public static int rl_refresh_enabled = 2130968927;
    public static int rl_refresh_header_index = 2130968928;
    public static int rl_refresh_header_max_offset = 2130968929;
    public static int rl_swipe_target_index = 2130968930;
    public static int rl_touch_enable = 2130968931;
    public static int touch_enable = 2130969028;

    private R$attr()
    {
    }
}
