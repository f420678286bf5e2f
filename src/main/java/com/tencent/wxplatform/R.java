package com.tencent.wxplatform;

public final class R {
    public static final class attr {
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class color {
        public static final int black=0x7f060000;
    }
    public static final class drawable {
        public static final int default_bg=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int qq=0x7f020002;
    }
    public static final class id {
        public static final int accounts=0x7f070006;
        public static final int alive=0x7f07000b;
        public static final int currentSrv=0x7f070005;
        public static final int done=0x7f070009;
        public static final int done1=0x7f07001a;
        public static final int done2=0x7f07001b;
        public static final int dontAskAgain=0x7f070002;
        public static final int getHA3=0x7f070010;
        public static final int img1=0x7f070018;
        public static final int mail=0x7f070013;
        public static final int msg=0x7f070011;
        public static final int noBtn=0x7f070004;
        public static final int ping=0x7f07000a;
        public static final int query=0x7f070016;
        public static final int queryUIN=0x7f070015;
        public static final int qzone=0x7f070012;
        public static final int register=0x7f070014;
        public static final int sdkConfig=0x7f07000e;
        public static final int sdkUpgrade=0x7f07000f;
        public static final int serverList=0x7f07000d;
        public static final int test=0x7f07000c;
        public static final int text1=0x7f070007;
        public static final int text2=0x7f070008;
        public static final int text3=0x7f070017;
        public static final int text4=0x7f070019;
        public static final int upgradeDesc=0x7f070001;
        public static final int versionInfo=0x7f070000;
        public static final int yesBtn=0x7f070003;
    }
    public static final class layout {
        public static final int sdk_upgrade=0x7f030000;
        public static final int testlogin=0x7f030001;
        public static final int verifycode=0x7f030002;
    }
    public static final class array {
        public static final int accounts=0x7f040000;
        public static final int hosts=0x7f040002;
        public static final int passwords=0x7f040001;
    }
}
