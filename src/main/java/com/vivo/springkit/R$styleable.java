/*
 * Attribute groups for the two scrolling layouts, each paired with index constants into its array.
 * For example, NestedScrollLayout_touch_enable is 2, which selects the third element of
 * NestedScrollLayout; that element equals the value of touch_enable in the attribute class. The
 * ten refresh/load-more entries follow the same order as their indices 0 to 9.
 */
package com.vivo.springkit;

public final class R$styleable
{

    public static int NestedScrollLayout[] = {
        2130968796, 2130968896, 2130969028
    };
    public static int NestedScrollLayout_disallowintercept_enable = 0;
    public static int NestedScrollLayout_nested_scrolling_enable = 1;
    public static int NestedScrollLayout_touch_enable = 2;
    public static int NestedScrollRefreshLoadMoreLayout[] = {
        2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130968928, 2130968929, 2130968930, 2130968931
    };
    public static int NestedScrollRefreshLoadMoreLayout_rl_disallow_intercept_enable = 0;
    public static int NestedScrollRefreshLoadMoreLayout_rl_load_more_enabled = 1;
    public static int NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_index = 2;
    public static int NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_max_offset = 3;
    public static int NestedScrollRefreshLoadMoreLayout_rl_nested_scrolling_enable = 4;
    public static int NestedScrollRefreshLoadMoreLayout_rl_refresh_enabled = 5;
    public static int NestedScrollRefreshLoadMoreLayout_rl_refresh_header_index = 6;
    public static int NestedScrollRefreshLoadMoreLayout_rl_refresh_header_max_offset = 7;
    public static int NestedScrollRefreshLoadMoreLayout_rl_swipe_target_index = 8;
    public static int NestedScrollRefreshLoadMoreLayout_rl_touch_enable = 9;

    private R$styleable()
    {
    }

}
