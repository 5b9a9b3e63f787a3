package com.galdetia.voidlock;

public final class R {
    public static final class xml {
        public static final int main = 2131034112;
        public static final int void_admin = 2131034113;
    }

    public static final class style {
        public static final int DialogNoTitle = 2131427328;
        public static final int Theme_IAPTheme = 2131427329;
    }

    public static final class string {
        public static final int accept = 2131099649;
        public static final int add = 2131099650;
        public static final int alreadyCreated = 2131099651;
        public static final int app_name = 2131099652;
        public static final int app_name_settings = 2131099653;
        public static final int app_name_toggle = 2131099654;
        public static final int applications = 2131099655;
        public static final int auth_google_play_services_client_facebook_display_name = 2131099656;
        public static final int auth_google_play_services_client_google_display_name = 2131099657;
        public static final int back = 2131099658;
        public static final int backSorry = 2131099659;
        public static final int backup = 2131099660;
        public static final int backupFailed = 2131099661;
        public static final int backupFound = 2131099662;
        public static final int backupFoundInfo = 2131099663;
        public static final int backupNotFound = 2131099664;
        public static final int backupRestore = 2131099665;
        public static final int backupSuccess = 2131099666;
        public static final int backuping = 2131099667;
        public static final int benefits = 2131099668;
        public static final int blockHome = 2131099669;
        public static final int blockHomeExplain = 2131099670;
        public static final int bootConfirm = 2131099671;
        public static final int bootStart = 2131099672;
        public static final int brightness = 2131099673;
        public static final int brightness2Title = 2131099674;
        public static final int brightnessDirections = 2131099675;
        public static final int brightnessExplain = 2131099676;
        public static final int brightnessLevel = 2131099677;
        public static final int brightnessLevelSet = 2131099678;
        public static final int cameraRotation = 2131099679;
        public static final int cancel = 2131099680;
        public static final int changeValue = 2131099681;
        public static final int charging = 2131099682;
        public static final int clear = 2131099683;
        public static final int clickToSwitch = 2131099684;
        public static final int close = 2131099685;
        public static final int common_google_play_services_unknown_issue = 2131099648;
        public static final int configure = 2131099686;
        public static final int configureSum = 2131099687;
        public static final int confirmEdit = 2131099688;
        public static final int confirmEditMessage = 2131099689;
        public static final int confirmation = 2131099690;
        public static final int createNew = 2131099691;
        public static final int create_calendar_message = 2131099692;
        public static final int create_calendar_title = 2131099693;
        public static final int decline = 2131099694;
        public static final int delete = 2131099695;
        public static final int deleteSuccessful = 2131099696;
        public static final int detection = 2131099697;
        public static final int deviceAwakeExplain = 2131099698;
        public static final int deviceAwakeSecond = 2131099699;
        public static final int disableKeyguard = 2131099700;
        public static final int disableStock = 2131099701;
        public static final int disableStockOff = 2131099702;
        public static final int disableStockOn = 2131099703;
        public static final int disableVoidLock = 2131099704;
        public static final int disableVoidLockExplain = 2131099705;
        public static final int disadvantage = 2131099706;
        public static final int editMode = 2131099707;
        public static final int email = 2131099708;
        public static final int emailAccount = 2131099709;
        public static final int emailAccountExplain = 2131099710;
        public static final int emailMe = 2131099711;
        public static final int emailPassword = 2131099712;
        public static final int emailTarget = 2131099713;
        public static final int emailTargetExplain = 2131099714;
        public static final int emailUsername = 2131099715;
        public static final int emailWait = 2131099716;
        public static final int enableCamera = 2131099717;
        public static final int enableCameraExplain = 2131099718;
        public static final int enableHome = 2131099719;
        public static final int enterName = 2131099720;
        public static final int enterNameFirst = 2131099721;
        public static final int enterPasswordMethods = 2131099722;
        public static final int errorAmount = 2131099723;
        public static final int errorAmountExplain = 2131099724;
        public static final int essentials = 2131099725;
        public static final int exitCondition1 = 2131099726;
        public static final int experimental = 2131099727;
        public static final int experimentalExplain = 2131099728;
        public static final int findBrightness = 2131099729;
        public static final int found = 2131099730;
        public static final int gestureRestriction = 2131099731;
        public static final int gestureSaved = 2131099732;
        public static final int gestureUnlock = 2131099733;
        public static final int gesturesTest = 2131099734;
        public static final int glimpse = 2131099735;
        public static final int goToSettings = 2131099736;
        public static final int help = 2131099737;
        public static final int hiddenBright = 2131099738;
        public static final int hiddenBrightExplain = 2131099739;
        public static final int homeBenefits = 2131099740;
        public static final int homeDisadvantage = 2131099741;
        public static final int horizontal = 2131099742;
        public static final int icsUser = 2131099743;
        public static final int importantMessage = 2131099744;
        public static final int information = 2131099745;
        public static final int internalBright = 2131099746;
        public static final int internalBrightSummary = 2131099747;
        public static final int invalidValues = 2131099748;
        public static final int invisible = 2131099749;
        public static final int keepDeviceAwake = 2131099750;
        public static final int keepPressing = 2131099751;
        public static final int keyCombo = 2131099752;
        public static final int keySetup = 2131099753;
        public static final int keyUnlock = 2131099754;
        public static final int keyguardExplain = 2131099755;
        public static final int keysSetup = 2131099756;
        public static final int lowestBrightness = 2131099757;
        public static final int mailSent = 2131099758;
        public static final int manualSetup = 2131099759;
        public static final int missingPassword = 2131099760;
        public static final int missingUsername = 2131099761;
        public static final int mugShot = 2131099762;
        public static final int nameExists = 2131099763;
        public static final int newCombo = 2131099764;
        public static final int no = 2131099765;
        public static final int noGestures = 2131099766;
        public static final int noTextPanels = 2131099767;
        public static final int noTextPanelsMessage = 2131099768;
        public static final int notification = 2131099769;
        public static final int notificationExp = 2131099770;
        public static final int okay = 2131099771;
        public static final int onOffVoidLock = 2131099772;
        public static final int operationSuccess = 2131099773;
        public static final int orientationExplain = 2131099774;
        public static final int orientationMessage = 2131099775;
        public static final int permissionData = 2131099776;
        public static final int permissionDataMessage = 2131099777;
        public static final int permissionSilent = 2131099778;
        public static final int permissionWifi = 2131099779;
        public static final int powerMessage = 2131099780;
        public static final int press = 2131099781;
        public static final int pressLaunch = 2131099782;
        public static final int pressReplace = 2131099783;
        public static final int pressed = 2131099784;
        public static final int primaryLock = 2131099785;
        public static final int primaryLockSum = 2131099786;
        public static final int promotion1 = 2131099787;
        public static final int promotion1Message = 2131099788;
        public static final int reachedMax = 2131099789;
        public static final int reachedMin = 2131099790;
        public static final int reallyClear = 2131099791;
        public static final int reallyReplace = 2131099792;
        public static final int remaining = 2131099793;
        public static final int rememberSlow = 2131099794;
        public static final int replace = 2131099795;
        public static final int replaceInfo = 2131099796;
        public static final int replaceTitle = 2131099797;
        public static final int requiredLock = 2131099798;
        public static final int restore = 2131099799;
        public static final int restoreFailed = 2131099800;
        public static final int restoreSuccess = 2131099801;
        public static final int restoring = 2131099802;
        public static final int retypeCombo = 2131099803;
        public static final int score = 2131099804;
        public static final int selectLauncher = 2131099805;
        public static final int selectLauncherEx = 2131099806;
        public static final int set = 2131099807;
        public static final int setGesture = 2131099808;
        public static final int setKeys = 2131099809;
        public static final int setLauncher = 2131099810;
        public static final int setLauncherEx = 2131099811;
        public static final int settings = 2131099812;
        public static final int setup = 2131099813;
        public static final int softkeyLight = 2131099814;
        public static final int softkeyLightExplain = 2131099815;
        public static final int softkeyVibrate = 2131099816;
        public static final int softkeyVibrateExplain = 2131099817;
        public static final int stillInit = 2131099818;
        public static final int store_picture_message = 2131099819;
        public static final int store_picture_title = 2131099820;
        public static final int test = 2131099821;
        public static final int testFirst = 2131099822;
        public static final int testShot = 2131099823;
        public static final int testing = 2131099824;
        public static final int textEditorHint = 2131099825;
        public static final int textPanels = 2131099826;
        public static final int timeFormat = 2131099827;
        public static final int timeFormatExplain = 2131099828;
        public static final int timeOut = 2131099829;
        public static final int timeOutOff = 2131099830;
        public static final int timeOutOn = 2131099831;
        public static final int tips = 2131099832;
        public static final int tipsInfo = 2131099833;
        public static final int tooHigh = 2131099834;
        public static final int tooLow = 2131099835;
        public static final int turnOn = 2131099836;
        public static final int unfound = 2131099837;
        public static final int uninstallInfo = 2131099838;
        public static final int uninstallTitle = 2131099839;
        public static final int unlock = 2131099840;
        public static final int unlockMethods = 2131099841;
        public static final int valueNotWork = 2131099842;
        public static final int valueWorks = 2131099843;
        public static final int vertical = 2131099844;
        public static final int viewMode = 2131099845;
        public static final int voidLockDefault = 2131099846;
        public static final int volumeSize = 2131099847;
        public static final int wakeLock = 2131099848;
        public static final int yes = 2131099849;
    }

    public static final class layout {
        public static final int darkness = 2130903040;
        public static final int display_ads = 2130903041;
        public static final int email_account = 2130903042;
        public static final int find_brightness = 2130903043;
        public static final int find_brightness2 = 2130903044;
        public static final int gesture_builder = 2130903045;
        public static final int gestures_item = 2130903046;
        public static final int gestures_list = 2130903047;
        public static final int gestures_test = 2130903048;
        public static final int glimpse_text = 2130903049;
        public static final int glimpse_textlist = 2130903050;
        public static final int key_setup = 2130903051;
        public static final int list_row = 2130903052;
        public static final int password_confirm = 2130903053;
        public static final int setup_menu = 2130903054;
        public static final int start_void = 2130903055;
        public static final int takepic = 2130903056;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361792;
    }

    public static final class id {
        public static final int adLayout = 2131492878;
        public static final int addGesture = 2131492898;
        public static final int adjust_height = 2131492864;
        public static final int adjust_width = 2131492865;
        public static final int applications = 2131492895;
        public static final int back = 2131492879;
        public static final int backButton = 2131492919;
        public static final int battery = 2131492870;
        public static final int beginVoid = 2131492924;
        public static final int cameraPreview = 2131492876;
        public static final int cameraSurface = 2131492925;
        public static final int cancel = 2131492883;
        public static final int clearCurrentKeys = 2131492912;
        public static final int clearNewKeys = 2131492915;
        public static final int currentKeyCombo = 2131492911;
        public static final int darkLayout = 2131492867;
        public static final int date = 2131492869;
        public static final int detScore = 2131492908;
        public static final int detScoreTitle = 2131492907;
        public static final int email = 2131492880;
        public static final int exit = 2131492923;
        public static final int findBrightness = 2131492922;
        public static final int found = 2131492885;
        public static final int gestureCommand = 2131492893;
        public static final int gestureLayer = 2131492875;
        public static final int gestureTestTitle = 2131492904;
        public static final int gestureType = 2131492892;
        public static final int gestureViewTitle = 2131492899;
        public static final int gestures_overlay = 2131492897;
        public static final int glimpseText = 2131492877;
        public static final int horizontal = 2131492902;
        public static final int keyTitle = 2131492910;
        public static final int minus = 2131492887;
        public static final int missedCalls = 2131492872;
        public static final int missedMail = 2131492873;
        public static final int missedSMS = 2131492874;
        public static final int mode = 2131492916;
        public static final int modeExplain = 2131492917;
        public static final int newGesture = 2131492903;
        public static final int newKeyCombo = 2131492913;
        public static final int none = 2131492866;
        public static final int notifiBar = 2131492871;
        public static final int okay = 2131492882;
        public static final int orientationClick = 2131492900;
        public static final int password = 2131492881;
        public static final int plus = 2131492889;
        public static final int press = 2131492886;
        public static final int replaceKeys = 2131492914;
        public static final int rowTitle = 2131492918;
        public static final int score = 2131492906;
        public static final int scoreTitle = 2131492905;
        public static final int set = 2131492891;
        public static final int setGesture = 2131492920;
        public static final int setKeys = 2131492921;
        public static final int settings = 2131492896;
        public static final int test = 2131492890;
        public static final int textEntry = 2131492909;
        public static final int time = 2131492868;
        public static final int unFound = 2131492884;
        public static final int unlock = 2131492894;
        public static final int value = 2131492888;
        public static final int vertical = 2131492901;
    }

    public static final class drawable {
        public static final int black_white_gradient = 2130837504;
        public static final int calls = 2130837505;
        public static final int ic_launcher = 2130837506;
        public static final int mail = 2130837507;
        public static final int sms = 2130837508;
        public static final int status = 2130837509;
    }

    public static final class dimen {
        public static final int gesture_thumbnail_inset = 2131296256;
        public static final int gesture_thumbnail_size = 2131296257;
    }

    public static final class color {
        public static final int black = 2131230720;
        public static final int gold = 2131230721;
        public static final int white = 2131230722;
    }

    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int circleCrop = 2130771973;
        public static final int imageAspectRatio = 2130771972;
        public static final int imageAspectRatioAdjust = 2130771971;
    }

    public static final class array {
        public static final int cameraRotationValues = 2131165184;
        public static final int errorAmountValues = 2131165185;
        public static final int hiddenBrightNames = 2131165186;
        public static final int hiddenBrightValues = 2131165187;
        public static final int hiddenNames = 2131165188;
        public static final int settingsNames = 2131165189;
        public static final int testingNames = 2131165190;
        public static final int timeStampFormat = 2131165191;
        public static final int timeStampValues = 2131165192;
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int[] LoadingImageView = {R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
    }

    public static final class anim {
        public static final int crt_off = 2130968576;
        public static final int curtain_top_bottom = 2130968577;
    }
}
