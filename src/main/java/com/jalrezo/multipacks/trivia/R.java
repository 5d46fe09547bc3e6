package com.jalrezo.multipacks.trivia;

public final class R {
    public static final class attr {
        public static final int bgColor=0x7f010001;
        public static final int isNoAd=0x7f010003;
        public static final int refreshSlot=0x7f010000;
        public static final int txtColor=0x7f010002;
    }
    public static final class drawable {
        public static final int button_off=0x7f020000;
        public static final int button_on=0x7f020001;
        public static final int buttons=0x7f020002;
        public static final int icon=0x7f020003;
    }
    public static final class id {
        public static final int ad0=0x7f070001;
        public static final int ad2=0x7f070005;
        public static final int btn_click_ad=0x7f070003;
        public static final int btn_download=0x7f070007;
        public static final int btn_skip_ad=0x7f070002;
        public static final int movie=0x7f070006;
        public static final int movie_parent=0x7f070004;
        public static final int text0=0x7f070000;
        public static final int text1=0x7f070008;
        public static final int view=0x7f070009;
    }
    public static final class layout {
        public static final int ad=0x7f030000;
        public static final int banner_top=0x7f030001;
        public static final int download=0x7f030002;
        public static final int fullscreen=0x7f030003;
        public static final int main=0x7f030004;
    }
    public static final class raw {
        public static final int click=0x7f040000;
        public static final int foul=0x7f040001;
        public static final int g_pi=0x7f040002;
        public static final int g_po=0x7f040003;
        public static final int j_fa=0x7f040004;
        public static final int j_ju=0x7f040005;
        public static final int levelup=0x7f040006;
        public static final int r_bo=0x7f040007;
        public static final int r_ex=0x7f040008;
        public static final int s_ala=0x7f040009;
        public static final int s_tic1=0x7f04000a;
        public static final int s_tic2=0x7f04000b;
        public static final int smartbomb=0x7f04000c;
        public static final int theme=0x7f04000d;
        public static final int thwump=0x7f04000e;
        public static final int ting=0x7f04000f;
        public static final int win=0x7f040010;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int click_ad=0x7f050005;
        public static final int click_the_ad=0x7f050002;
        public static final int click_to_skip=0x7f050004;
        public static final int download=0x7f050006;
        public static final int download_full_version=0x7f050007;
        public static final int download_url=0x7f050008;
        public static final int movie_name=0x7f050001;
        public static final int or=0x7f050003;
    }
    public static final class style {
        public static final int Button=0x7f060002;
        public static final int CustomButton=0x7f060003;
        public static final int InGameText=0x7f060001;
        public static final int Theme_NoBackground=0x7f060000;
    }
    public static final class styleable {
        public static final int[] com_innerActive_ads_InnerActiveAdView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        public static final int com_innerActive_ads_InnerActiveAdView_bgColor=1;
        public static final int com_innerActive_ads_InnerActiveAdView_isNoAd=3;
        public static final int com_innerActive_ads_InnerActiveAdView_refreshSlot=0;
        public static final int com_innerActive_ads_InnerActiveAdView_txtColor=2;
    }
}
