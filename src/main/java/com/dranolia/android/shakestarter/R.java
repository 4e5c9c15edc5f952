package com.dranolia.android.shakestarter;

public final class R {
    public static final class attr {
        public static final int maxValue=0x7f010001;
        public static final int adSize=0x7f010002;
        public static final int adUnitId=0x7f010003;
        public static final int minValue=0x7f010000;
    };
    public static final class color {
        public static final int gray_color=0x7f070001;
        public static final int white_color=0x7f070000;
    };
    public static final class drawable {
        public static final int btn_application_selector=0x7f020000;
        public static final int focused_application_background_static=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int kant=0x7f020003;
        public static final int pressed_application_background_static=0x7f020004;
        public static final int shakestart_logo=0x7f020005;
        public static final int spinner_txt=0x7f020006;
        public static final int view_background=0x7f020007;
        public static final int view_pressed=0x7f020008;
        public static final int view_standard=0x7f020009;
    };
    public static final class id {
        public static final int BANNER=0x7f050000;
        public static final int CheckBox01=0x7f050057;
        public static final int IAB_BANNER=0x7f050002;
        public static final int IAB_LEADERBOARD=0x7f050003;
        public static final int IAB_MRECT=0x7f050001;
        public static final int ImageView01=0x7f050013;
        public static final int ScrollView01=0x7f050012;
        public static final int adView=0x7f050026;
        public static final int btnActivate=0x7f050027;
        public static final int btnDeactivate=0x7f050028;
        public static final int btnEnterNumber=0x7f050034;
        public static final int btnOkAppSelection=0x7f050011;
        public static final int btnSelectApp=0x7f05002d;
        public static final int btnSelectContact=0x7f050033;
        public static final int btnSelectFavApp=0x7f050008;
        public static final int button0=0x7f05004b;
        public static final int button1=0x7f05004c;
        public static final int button2=0x7f05004d;
        public static final int button3=0x7f05004e;
        public static final int button4=0x7f05004f;
        public static final int button5=0x7f050050;
        public static final int button6=0x7f050051;
        public static final int button7=0x7f050052;
        public static final int buttonCancel=0x7f050016;
        public static final int buttonDone=0x7f050025;
        public static final int buttonEnterNumber=0x7f050048;
        public static final int buttonFavApps=0x7f05000b;
        public static final int buttonOk=0x7f050015;
        public static final int buttonSelectContact=0x7f050049;
        public static final int buttonSettings=0x7f050022;
        public static final int buttonStop=0x7f050020;
        public static final int buttonVelg=0x7f050021;
        public static final int check=0x7f050055;
        public static final int checkBoxFavApps=0x7f05000c;
        public static final int checkBoxRecentApp=0x7f05000e;
        public static final int checkBoxSelFav=0x7f05001c;
        public static final int checkBoxSelectApp=0x7f050009;
        public static final int checkRecentAppsDialog=0x7f050010;
        public static final int done=0x7f05005f;
        public static final int frameLayout1=0x7f050029;
        public static final int frameLayout10=0x7f050046;
        public static final int frameLayout11=0x7f05003a;
        public static final int frameLayout2=0x7f05002f;
        public static final int frameLayout3=0x7f050036;
        public static final int frameLayout4=0x7f05003b;
        public static final int frameLayout5=0x7f050042;
        public static final int frameLayout7=0x7f05002e;
        public static final int frameLayout8=0x7f050035;
        public static final int frameLayout9=0x7f050041;
        public static final int help=0x7f05005c;
        public static final int icon=0x7f050019;
        public static final int imageView111=0x7f050056;
        public static final int imgApp=0x7f05001b;
        public static final int item1=0x7f05005b;
        public static final int item2=0x7f05005d;
        public static final int item3=0x7f05005e;
        public static final int label=0x7f050053;
        public static final int label2=0x7f050054;
        public static final int linearLayout1=0x7f050005;
        public static final int listView1=0x7f050059;
        public static final int mainListView=0x7f050018;
        public static final int no_applications_message=0x7f05004a;
        public static final int relativeLayout1=0x7f05002a;
        public static final int relativeLayout2=0x7f050030;
        public static final int relativeLayout3=0x7f050037;
        public static final int relativeLayout4=0x7f05003c;
        public static final int relativeLayout5=0x7f050043;
        public static final int rowTextView=0x7f050058;
        public static final int scrollView1=0x7f050004;
        public static final int seekBar1=0x7f050014;
        public static final int seek_bar=0x7f050017;
        public static final int spinnerSilentMode=0x7f05003f;
        public static final int spinnerText=0x7f05005a;
        public static final int textView1=0x7f05001e;
        public static final int textView2=0x7f05001f;
        public static final int textView3=0x7f05002b;
        public static final int textView4=0x7f050038;
        public static final int textView5=0x7f050031;
        public static final int textView6=0x7f05003e;
        public static final int textView7=0x7f050045;
        public static final int textViewFavApps=0x7f05000a;
        public static final int textViewRecentAppsDialog=0x7f05000f;
        public static final int textViewSelectNumber=0x7f050047;
        public static final int textViewSelectedApp=0x7f050007;
        public static final int textViewSilentMode=0x7f050040;
        public static final int toggleButtonAnswerCall=0x7f050039;
        public static final int toggleButtonMakeCall=0x7f050024;
        public static final int toggleButtonRunApp=0x7f050023;
        public static final int toggleButtonSilentMode=0x7f05003d;
        public static final int toggleButtonWifi=0x7f050044;
        public static final int txtAppName=0x7f05001d;
        public static final int txtAppSelection=0x7f050006;
        public static final int txtListItem=0x7f05001a;
        public static final int txtRecentApp=0x7f05000d;
        public static final int txtSelectedApp=0x7f05002c;
        public static final int txtSelectedContact=0x7f050032;
    };
    public static final class layout {
        public static final int app_notification=0x7f030000;
        public static final int custom_dialog2=0x7f030001;
        public static final int dialog_slider=0x7f030002;
        public static final int fav_apps_view=0x7f030003;
        public static final int list_item=0x7f030004;
        public static final int list_item_favapps=0x7f030005;
        public static final int main=0x7f030006;
        public static final int main2=0x7f030007;
        public static final int main_pro=0x7f030008;
        public static final int number_notification=0x7f030009;
        public static final int recent_apps_dialog=0x7f03000a;
        public static final int recent_apps_icon=0x7f03000b;
        public static final int rowbuttonlayout=0x7f03000c;
        public static final int simplerow=0x7f03000d;
        public static final int valg=0x7f03000e;
    };
    public static final class menu {
        public static final int menu=0x7f090000;
        public static final int menu_pro=0x7f090001;
        public static final int menu_settings=0x7f090002;
    };
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int summary=0x7f060001;
        public static final int dialog_title=0x7f060002;
    };
    public static final class xml {
        public static final int preferences=0x7f040000;
        public static final int prefs_pro=0x7f040001;
    };
    public static final class array {
        public static final int silentMode=0x7f080000;
    };
    public static final class styleable {
        public static final int[] com_google_ads_AdView = {
            0x7f010002, 0x7f010003
        };
        public static final int com_google_ads_AdView_adSize = 0;
        public static final int com_google_ads_AdView_adUnitId = 1;
        public static final int[] com_shakestart_SeekBarPreference = {
            0x7f010000, 0x7f010001
        };
        public static final int com_shakestart_SeekBarPreference_minValue = 0;
        public static final int com_shakestart_SeekBarPreference_maxValue = 1;
    };
}
