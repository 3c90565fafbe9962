package com.rd.pageindicatorview;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int auto = 0x7f090044;
        public static final int color = 0x7f0900c6;
        public static final int drop = 0x7f0900e9;
        public static final int fill = 0x7f090125;
        public static final int horizontal = 0x7f09014e;
        public static final int none = 0x7f0901ce;
        public static final int off = 0x7f0901d4;
        public static final int on = 0x7f0901d5;
        public static final int scale = 0x7f090243;
        public static final int slide = 0x7f090276;
        public static final int swap = 0x7f09028b;
        public static final int thinWorm = 0x7f0902a8;
        public static final int vertical = 0x7f090364;
        public static final int worm = 0x7f090371;

        private id() {
        }
    }

    public static final class styleable {
        public static final int PageIndicatorView_piv_animationDuration = 0;
        public static final int PageIndicatorView_piv_animationType = 1;
        public static final int PageIndicatorView_piv_autoVisibility = 2;
        public static final int PageIndicatorView_piv_count = 3;
        public static final int PageIndicatorView_piv_dynamicCount = 4;
        public static final int PageIndicatorView_piv_interactiveAnimation = 5;
        public static final int PageIndicatorView_piv_orientation = 6;
        public static final int PageIndicatorView_piv_padding = 7;
        public static final int PageIndicatorView_piv_radius = 8;
        public static final int PageIndicatorView_piv_rtl_mode = 9;
        public static final int PageIndicatorView_piv_scaleFactor = 10;
        public static final int PageIndicatorView_piv_select = 11;
        public static final int PageIndicatorView_piv_selectedColor = 12;
        public static final int PageIndicatorView_piv_strokeWidth = 13;
        public static final int PageIndicatorView_piv_unselectedColor = 14;
        public static final int PageIndicatorView_piv_viewPager = 15;
        public static final int[] PageIndicatorView = {
                0x7f040237, 0x7f040238, 0x7f040239, 0x7f04023a, 0x7f04023b,
                0x7f04023c, 0x7f04023d, 0x7f04023e, 0x7f04023f, 0x7f040240,
                0x7f040241, 0x7f040242, 0x7f040243, 0x7f040244, 0x7f040245,
                0x7f040246
        };

        private styleable() {
        }
    }

    public static final class attr {
        public static final int piv_animationDuration = 0x7f040237;
        public static final int piv_animationType = 0x7f040238;
        public static final int piv_autoVisibility = 0x7f040239;
        public static final int piv_count = 0x7f04023a;
        public static final int piv_dynamicCount = 0x7f04023b;
        public static final int piv_interactiveAnimation = 0x7f04023c;
        public static final int piv_orientation = 0x7f04023d;
        public static final int piv_padding = 0x7f04023e;
        public static final int piv_radius = 0x7f04023f;
        public static final int piv_rtl_mode = 0x7f040240;
        public static final int piv_scaleFactor = 0x7f040241;
        public static final int piv_select = 0x7f040242;
        public static final int piv_selectedColor = 0x7f040243;
        public static final int piv_strokeWidth = 0x7f040244;
        public static final int piv_unselectedColor = 0x7f040245;
        public static final int piv_viewPager = 0x7f040246;

        private attr() {
        }
    }
}
