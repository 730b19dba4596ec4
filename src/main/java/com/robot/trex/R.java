package com.robot.trex;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int backgroundblack=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int leftknob=0x7f020003;
        public static final int leftslide=0x7f020004;
        public static final int leftslidedark=0x7f020005;
        public static final int logo=0x7f020006;
        public static final int rightknob=0x7f020007;
        public static final int rightslide=0x7f020008;
        public static final int rightslidedark=0x7f020009;
    }
    public static final class id {
        public static final int RelativeLayout1=0x7f080000;
        public static final int action_settings=0x7f08000e;
        public static final int background=0x7f080001;
        public static final int button_scan=0x7f08000d;
        public static final int drawpainter1=0x7f080007;
        public static final int leftknob=0x7f080006;
        public static final int leftslide=0x7f080003;
        public static final int logo=0x7f080002;
        public static final int paired_devices=0x7f08000c;
        public static final int rightknob=0x7f080005;
        public static final int rightslide=0x7f080004;
        public static final int textView1=0x7f080008;
        public static final int textView2=0x7f080009;
        public static final int textView3=0x7f08000a;
        public static final int title_paired_devices=0x7f08000b;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int device_list=0x7f030001;
        public static final int device_name=0x7f030002;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int bt_not_available=0x7f05000b;
        public static final int bt_turn_off=0x7f05000d;
        public static final int bt_turn_on=0x7f05000c;
        public static final int button_scan=0x7f050004;
        public static final int hello_world=0x7f050002;
        public static final int isout=0x7f050008;
        public static final int no=0x7f050009;
        public static final int none_paired=0x7f050005;
        public static final int scanning=0x7f050006;
        public static final int select_device=0x7f050007;
        public static final int title_paired_devices=0x7f050003;
        public static final int yes=0x7f05000a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
