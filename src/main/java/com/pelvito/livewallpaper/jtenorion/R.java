package com.pelvito.livewallpaper.jtenorion;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int color_title=0x7f040009;
        public static final int colors_off=0x7f04000b;
        public static final int colors_on=0x7f04000a;
        public static final int more_summary=0x7f040010;
        public static final int more_title=0x7f04000f;
        public static final int random_color_title=0x7f04000c;
        public static final int random_colors_off=0x7f04000e;
        public static final int random_colors_on=0x7f04000d;
        public static final int rect_title=0x7f040003;
        public static final int round_off=0x7f040005;
        public static final int round_on=0x7f040004;
        public static final int smoke_off=0x7f040008;
        public static final int smoke_on=0x7f040007;
        public static final int smoke_title=0x7f040006;
        public static final int wallpaper_author=0x7f040001;
        public static final int wallpaper_desc=0x7f040002;
    }
    public static final class xml {
        public static final int livewallpaper=0x7f030000;
        public static final int setting=0x7f030001;
    }
}
