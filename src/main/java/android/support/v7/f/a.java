/*
 * Holds integer constants for Android resource lookups: nested class c pairs attribute arrays with
 * index constants, b holds view ids, and a_2 holds dimension ids. Each index constant in c is a
 * position in the array of the same prefix. For a TypedArray obtained with that array, the index
 * selects that attribute's value. An array and its index constants therefore have to change
 * together.
 */
package android.support.v7.f;

public final class a {

    /**
     * Each index constant below is a zero-based position in the matching array at the end of this
     * class, not a resource id itself.
     */
    public static final class c {
    	
    	/**
    	 * Index values follow array positions, not declaration order. fontStyle is 0 and font is
    	 * 1, so fontStyle reads the first element of FontFamilyFont.
    	 */
    	public static final int FontFamilyFont_font = 1;
    	public static final int FontFamilyFont_fontStyle = 0;
    	public static final int FontFamilyFont_fontWeight = 2;
    	
    	/**
    	 * Six indexes, 0 to 5, one for each element of the six-entry FontFamily array. For
    	 * example, fontProviderCerts is 3, so it reads the fourth element.
    	 */
    	public static final int FontFamily_fontProviderAuthority = 0;
    	public static final int FontFamily_fontProviderCerts = 3;
    	public static final int FontFamily_fontProviderFetchStrategy = 4;
    	public static final int FontFamily_fontProviderFetchTimeout = 5;
    	public static final int FontFamily_fontProviderPackage = 1;
    	public static final int FontFamily_fontProviderQuery = 2;
    	
        /**
         * Eleven indexes, 0 to 10, covering every slot of the RecyclerView array. For example,
         * spanCount = 3 selects the fourth entry, 2130772411.
         */
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 6;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 9;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 10;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 7;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 8;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        
        /**
         * Six entries, matched one-to-one by the FontFamily_ index constants above.
         */
        public static final int[] FontFamily = new int[]{
        	2130772307, 2130772308, 2130772309, 2130772310, 2130772311, 2130772312	
        };
        
        public static final int[] FontFamilyFont = new int[]{
        	2130772313, 2130772314, 2130772315	
        };
        
        /**
         * Reordering or inserting elements here shifts the positions that the RecyclerView_
         * indexes refer to, so those constants must be renumbered with it.
         */
        public static final int[] RecyclerView = new int[]{
        	16842948, 16842993, 2130772410, 2130772411, 2130772412, 2130772413,
        	2130772414, 2130772415, 2130772416, 2130772417, 2130772418
        };
    }
    
    /**
     * Plain view id constants with no array or index pairing, unlike the attribute tables in c.
     */
    public static final class b {

        public static final int action_container = 2131689771;
        public static final int action_divider = 2131689778;
        public static final int action_image = 2131689772;
        public static final int action_text = 2131689773;
        public static final int actions = 2131689786;
        public static final int async = 2131689618;
        public static final int blocking = 2131689619;
        public static final int chronometer = 2131689782;
        public static final int forever = 2131689620;
        public static final int icon = 2131689652;
        public static final int icon_group = 2131689787;
        public static final int info = 2131689783;
        public static final int italic = 2131689621;
        public static final int item_touch_helper_previous_elevation = 2131689503;
        public static final int line1 = 2131689504;
        public static final int line3 = 2131689505;
        public static final int normal = 2131689584;
        public static final int notification_background = 2131689785;
        public static final int notification_main_column = 2131689780;
        public static final int notification_main_column_container = 2131689779;
        public static final int right_icon = 2131689784;
        public static final int right_side = 2131689781;
        public static final int text = 2131689528;
        public static final int text2 = 2131689529;
        public static final int time = 2131689759;
        public static final int title = 2131689535;
    }
    
    /**
     * Dimension resource ids whose values do not follow name order. For example,
     * notification_content_margin_start is lower than its neighbours, so one id cannot be inferred
     * from another.
     */
    public static final class a_2 {

        public static final int compat_button_inset_horizontal_material = 2131361899;
        public static final int compat_button_inset_vertical_material = 2131361900;
        public static final int compat_button_padding_horizontal_material = 2131361901;
        public static final int compat_button_padding_vertical_material = 2131361902;
        public static final int compat_control_corner_material = 2131361903;
        public static final int fastscroll_default_thickness = 2131361943;
        public static final int fastscroll_margin = 2131361944;
        public static final int fastscroll_minimum_range = 2131361945;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131361958;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131361959;
        public static final int item_touch_helper_swipe_escape_velocity = 2131361960;
        public static final int notification_action_icon_size = 2131361968;
        public static final int notification_action_text_size = 2131361969;
        public static final int notification_big_circle_margin = 2131361970;
        public static final int notification_content_margin_start = 2131361820;
        public static final int notification_large_icon_height = 2131361971;
        public static final int notification_large_icon_width = 2131361972;
        public static final int notification_main_column_padding_top = 2131361821;
        public static final int notification_media_narrow_margin = 2131361822;
        public static final int notification_right_icon_size = 2131361973;
        public static final int notification_right_side_padding_top = 2131361818;
        public static final int notification_small_icon_background_padding = 2131361974;
        public static final int notification_small_icon_size_as_large = 2131361975;
        public static final int notification_subtext_size = 2131361976;
        public static final int notification_top_pad = 2131361977;
        public static final int notification_top_pad_large_text = 2131361978;
    }
}
