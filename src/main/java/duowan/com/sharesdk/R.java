package duowan.com.sharesdk;

public final class R {

    public static final class attr {
        public static final int alignmentMode = 2130772001;
        public static final int columnCount = 2130771999;
        public static final int columnOrderPreserved = 2130772003;
        public static final int layout_column = 2130772007;
        public static final int layout_columnSpan = 2130772008;
        public static final int layout_columnWeight = 2130772009;
        public static final int layout_gravity = 2130772010;
        public static final int layout_row = 2130772004;
        public static final int layout_rowSpan = 2130772005;
        public static final int layout_rowWeight = 2130772006;
        public static final int orientation = 2130771997;
        public static final int rowCount = 2130771998;
        public static final int rowOrderPreserved = 2130772002;
        public static final int useDefaultMargins = 2130772000;
    }

    public static final class color {
        public static final int cancel_normal_color = 2131296294;
        public static final int cancel_pressed_color = 2131296295;
        public static final int cancel_text_color = 2131296296;
        public static final int share_item_text_color = 2131296407;
        public static final int share_title_text_color = 2131296408;
    }

    public static final class dimen {
        public static final int default_gap = 2131099700;
    }

    public static final class drawable {
        public static final int app_icon = 2130837510;
        public static final int cancel_selector = 2130837528;
        public static final int ico_pengyouquan = 2130837703;
        public static final int ico_pengyouquan_highlighted = 2130837704;
        public static final int ico_qq = 2130837708;
        public static final int ico_qq_highlighted = 2130837709;
        public static final int ico_qzone = 2130837710;
        public static final int ico_qzone_highlighted = 2130837711;
        public static final int ico_wechat = 2130837717;
        public static final int ico_wechat_highlighted = 2130837718;
        public static final int ico_weibo = 2130837719;
        public static final int ico_weibo_highlighted = 2130837720;
        public static final int share_to_pengyouquan_selector = 2130837855;
        public static final int share_to_qq_selector = 2130837856;
        public static final int share_to_qzone_selector = 2130837857;
        public static final int share_to_wechat_selector = 2130837858;
        public static final int share_to_weibo_selector = 2130837859;
    }

    public static final class id {
        public static final int alignBounds = 2131361809;
        public static final int alignMargins = 2131361810;
        public static final int bottom = 2131361811;
        public static final int center = 2131361798;
        public static final int center_horizontal = 2131361812;
        public static final int center_vertical = 2131361813;
        public static final int clip_horizontal = 2131361814;
        public static final int clip_vertical = 2131361815;
        public static final int end = 2131361816;
        public static final int fill = 2131361817;
        public static final int fill_horizontal = 2131361818;
        public static final int fill_vertical = 2131361819;
        public static final int horizontal = 2131361807;
        public static final int left = 2131361820;
        public static final int right = 2131361821;
        public static final int start = 2131361822;
        public static final int top = 2131361823;
        public static final int vertical = 2131361808;
        public static final int gridlayout = 2131361970;
        public static final int pengyouquan = 2131361793;
        public static final int qq = 2131361794;
        public static final int qzone = 2131361795;
        public static final int root_view = 2131361969;
        public static final int tv_cancel = 2131361971;
        public static final int wechat = 2131361796;
        public static final int weibo = 2131361797;
    }

    public static final class layout {
        public static final int activity_share = 2130968613;
        public static final int share_item = 2130968703;
    }

    public static final class string {
        public static final int pengyouquan = 2131230968;
        public static final int qq = 2131230977;
        public static final int qzone = 2131230986;
        public static final int share_cancel = 2131231009;
        public static final int share_to = 2131231010;
        public static final int wechat = 2131231072;
        public static final int weibo = 2131231073;
    }

    public static final class styleable {
        public static final int GridLayout_alignmentMode = 4;
        public static final int GridLayout_columnCount = 2;
        public static final int GridLayout_columnOrderPreserved = 6;
        public static final int GridLayout_orientation = 0;
        public static final int GridLayout_rowCount = 1;
        public static final int GridLayout_rowOrderPreserved = 5;
        public static final int GridLayout_useDefaultMargins = 3;
        public static final int[] GridLayout = {2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003};
        public static final int[] GridLayout_Layout = {16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010};
        public static final int GridLayout_Layout_android_layout_height = 1;
        public static final int GridLayout_Layout_android_layout_margin = 2;
        public static final int GridLayout_Layout_android_layout_marginBottom = 6;
        public static final int GridLayout_Layout_android_layout_marginLeft = 3;
        public static final int GridLayout_Layout_android_layout_marginRight = 5;
        public static final int GridLayout_Layout_android_layout_marginTop = 4;
        public static final int GridLayout_Layout_android_layout_width = 0;
        public static final int GridLayout_Layout_layout_column = 10;
        public static final int GridLayout_Layout_layout_columnSpan = 11;
        public static final int GridLayout_Layout_layout_columnWeight = 12;
        public static final int GridLayout_Layout_layout_gravity = 13;
        public static final int GridLayout_Layout_layout_row = 7;
        public static final int GridLayout_Layout_layout_rowSpan = 8;
        public static final int GridLayout_Layout_layout_rowWeight = 9;
    }
}
