package jp.co.lorneto.eof;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int background=0x7f040003;
        public static final int cornflowerblue=0x7f040001;
        public static final int loading_background=0x7f040004;
        public static final int royalblue=0x7f040002;
        public static final int white=0x7f040000;
    }
    public static final class drawable {
        public static final int change=0x7f020000;
        public static final int data_takingover=0x7f020001;
        public static final int gamestart=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int loading1=0x7f020004;
        public static final int loading10=0x7f020005;
        public static final int loading11=0x7f020006;
        public static final int loading12=0x7f020007;
        public static final int loading2=0x7f020008;
        public static final int loading3=0x7f020009;
        public static final int loading4=0x7f02000a;
        public static final int loading5=0x7f02000b;
        public static final int loading6=0x7f02000c;
        public static final int loading7=0x7f02000d;
        public static final int loading8=0x7f02000e;
        public static final int loading9=0x7f02000f;
        public static final int loading_animation=0x7f020010;
        public static final int newgame=0x7f020011;
        public static final int sp1_1000x750=0x7f020012;
        public static final int sp1_1200x600=0x7f020013;
        public static final int sp1_1280x720=0x7f020014;
        public static final int sp1_1280x800=0x7f020015;
        public static final int sp2_1000x750=0x7f020016;
        public static final int sp2_1200x600=0x7f020017;
        public static final int sp2_1280x720=0x7f020018;
        public static final int sp2_1280x800=0x7f020019;
        public static final int sp3_1000x750=0x7f02001a;
        public static final int sp3_1200x600=0x7f02001b;
        public static final int sp3_1280x720=0x7f02001c;
        public static final int sp3_1280x800=0x7f02001d;
        public static final int splash=0x7f02001e;
        public static final int start_1=0x7f02001f;
        public static final int start_10=0x7f020020;
        public static final int start_11=0x7f020021;
        public static final int start_12=0x7f020022;
        public static final int start_2=0x7f020023;
        public static final int start_3=0x7f020024;
        public static final int start_4=0x7f020025;
        public static final int start_5=0x7f020026;
        public static final int start_6=0x7f020027;
        public static final int start_7=0x7f020028;
        public static final int start_8=0x7f020029;
        public static final int start_9=0x7f02002a;
        public static final int startmsg_animation=0x7f02002b;
    }
    public static final class id {
        public static final int Banner=0x7f050008;
        public static final int FrameLayoutLoading=0x7f050009;
        public static final int GameLoadingView1=0x7f05000a;
        public static final int GameLoadingView2=0x7f05000b;
        public static final int MiniSpinnerBack=0x7f050004;
        public static final int changeMsg=0x7f05000d;
        public static final int game=0x7f050002;
        public static final int gameMain=0x7f050003;
        public static final int game_wv=0x7f050000;
        public static final int imageViewMiniSpinner=0x7f050005;
        public static final int main=0x7f050001;
        public static final int menu=0x7f050007;
        public static final int progressBar1=0x7f05000e;
        public static final int startMsg=0x7f05000c;
        public static final int textViewLoading=0x7f050006;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class string {
        public static final int AppNotInstalled=0x7f060011;
        public static final int FailedMBillingSupportedMessage=0x7f060007;
        public static final int FinishApp=0x7f060017;
        public static final int GoogleOAccountOAuthError=0x7f060019;
        public static final int JavaScriptTest=0x7f06001b;
        public static final int LayoutMiniSpina=0x7f060013;
        public static final int MigrationErrorMessage=0x7f06000e;
        public static final int MigrationErrorRetry=0x7f06000f;
        public static final int NetworkErrorCancel=0x7f06000d;
        public static final int NetworkErrorMessage=0x7f06000b;
        public static final int NetworkErrorRetry=0x7f06000c;
        public static final int NoahWallNotStart=0x7f06001a;
        public static final int NotGetFalkyrieUID=0x7f060014;
        public static final int NotGetKizunaUID=0x7f060015;
        public static final int PlsUpdatePlayAndAcceptEULA=0x7f060018;
        public static final int RegistedUserErrorMessage=0x7f060016;
        public static final int RequestPurchaseFailedMessage=0x7f06000a;
        public static final int RequestPurchaseOKMessage=0x7f060008;
        public static final int RequestPurchaseUserCanceledMessage=0x7f060009;
        public static final int SuccessCopied=0x7f060010;
        public static final int ThisVersionCanNotOpenLink=0x7f060012;
        public static final int UnsupportedVersionMessage=0x7f060005;
        public static final int WiFiAddressNotConnectionErrorDialogMessage=0x7f060002;
        public static final int WiFiAddressNotConnectionErrorDialogNeutral=0x7f060004;
        public static final int WiFiAddressNotConnectionErrorDialogPositive=0x7f060003;
        public static final int app_cantGoBack=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int dialog_positive=0x7f060006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070002;
        public static final int AppDialog=0x7f070001;
        public static final int AppTheme=0x7f070000;
    }
}
