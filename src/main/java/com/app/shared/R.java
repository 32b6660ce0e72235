package com.app.shared;

public final class R {
    private R() {}

    public static final class drawable {
        public static int logo = 2131230927;
        public static int backbutton = 2131230841;
        public static int close = 2131230865;
        public static int enterpincodeimage = 2131230892;
        public static int failure = 2131230894;
        public static int flag = 2131230896;
        public static int expandarrow = 2131230893;
        public static int questions = 2131231001;
        public static int rocket = 2131231002;
        public static int russia = 2131231004;
        public static int chevron_down = 2131230851;
        public static int success = 2131231010;
        public static int sendemailimage = 2131231006;
        public static int servers_checked = 2131231007;
        public static int firstonboardingimage = 2131230895;
        public static int secondonboardingimage = 2131231005;
        public static int settings = 2131231008;
        public static int logout = 2131230928;
        public static int thirdonboardingimage = 2131231012;
        public static int home = 2131230899;
        public static int vpnbuttonicon = 2131231016;

        private drawable() {}
    }

    public static final class color {
        public static int accentColor = 2131099673;
        public static int accentShadowColor = 2131099674;
        public static int backgroundColor = 2131099679;
        public static int badgeTitleTextColor = 2131099684;
        public static int borderColor = 2131099685;
        public static int budgeSelectionNotActivePinColor = 2131099696;
        public static int budgeStrokeColor = 2131099697;
        public static int buttonNotActiveInnerLineColor = 2131099699;
        public static int buttonNotActiveAroundLinesColor = 2131099698;
        public static int mainTextColor = 2131100212;
        public static int navBarButtonContainerColor = 2131100424;
        public static int navBarButtonTextColor = 2131100425;
        public static int textColor = 2131100452;
        public static int textFieldPlaceholderColor = 2131100453;
        public static int logOutIconColor = 2131099799;
        public static int notActiveButtonColor = 2131100427;
        public static int inputContainerColor = 2131099798;
        public static int greenColor = 2131099795;

        private color() {}
    }

    public static final class string {
        public static int appName = 2131951644;
        public static int createAccountScreenTitle = 2131951759;
        public static int createAccountScreenEnterEmail = 2131951757;
        public static int createAccountScreenSendCode = 2131951758;
        public static int createAccountInvalidEmailTitle = 2131951756;
        public static int createAccountInvalidEmailError = 2131951755;
        public static int verificationScreenTitle = 2131952124;
        public static int verificationScreenSpamHint = 2131952123;
        public static int verificationScreenPasteFromClipboard = 2131952121;
        public static int verificationScreenSendAgain = 2131952122;
        public static int vpnConnectionScreenPremiumButton = 2131952129;
        public static int vpnConnectionScreenLetsGoButton = 2131952128;
        public static int vpnSettingsScreenTitle = 2131952150;
        public static int vpnSettingsScreenAccount = 2131952134;
        public static int vpnSettingsScreenSignOutDescription = 2131952147;
        public static int vpnSettingsScreenSubscriptionActiveNoDate = 2131952148;
        public static int vpnSettingsScreenSubscriptionUntil = 2131952149;
        public static int vpnSettingsScreenConnectionStatus = 2131952136;
        public static int vpnSettingsScreenConnected = 2131952135;
        public static int vpnSettingsScreenDisconnected = 2131952140;
        public static int vpnSettingsScreenServer = 2131952145;
        public static int vpnSettingsScreenRouteDescription = 2131952144;
        public static int vpnSettingsScreenRoute = 2131952143;
        public static int vpnSettingsScreenRateAppDescription = 2131952142;
        public static int vpnSettingsScreenShareAppDescription = 2131952146;
        public static int vpnSettingsScreenNone = 2131952141;
        public static int vpnSettingsScreenDebugHostsTitle = 2131952138;
        public static int vpnSettingsScreenDebugHostsDescription = 2131952137;
        public static int vpnSettingsScreenUsed = 2131952152;
        public static int vpnSettingsScreenTotal = 2131952151;
        public static int vpnSettingsScreenDeleteAccountDescription = 2131952139;
        public static int signInScreenTitle = 2131952059;
        public static int onboardingScreenLaunchButton = 2131951951;
        public static int onboardingScreen1Title = 2131951946;
        public static int onboardingScreen1Subtitle = 2131951945;
        public static int onboardingScreen2Title = 2131951948;
        public static int onboardingScreen2Subtitle = 2131951947;
        public static int onboardingScreen3Title = 2131951950;
        public static int onboardingScreen3Subtitle = 2131951949;
        public static int onboardingScreenLoginButton = 2131951952;
        public static int onboardingScreenNextButton = 2131951954;
        public static int onboardingScreenLoginQuestion = 2131951953;
        public static int subscriptionScreenTitle = 2131952112;
        public static int subscriptionScreenSubtitle = 2131952111;
        public static int subscriptionScreenMonthlyPlan = 2131952107;
        public static int subscriptionScreenMonthly1Plan = 2131952104;
        public static int subscriptionScreenMonthly3Plan = 2131952105;
        public static int subscriptionScreenMonthly6Plan = 2131952106;
        public static int subscriptionScreenMonthlyPrice = 2131952108;
        public static int subscriptionScreenAnnualPlan = 2131952101;
        public static int subscriptionScreenTrialPeriod = 2131952113;
        public static int subscriptionScreenAnnualDiscount = 2131952099;
        public static int subscriptionScreenAnnualPrice = 2131952102;
        public static int subscriptionScreenAnnualFullPrice = 2131952100;
        public static int subscriptionScreenCancellationPolicy = 2131952103;
        public static int subscriptionScreenRedeemButton = 2131952109;
        public static int subscriptionScreenSubscribeButton = 2131952110;


        public static int email_s = 2131951763;
        public static int left = 2131951782;
        public static int version_s = 2131952125;
        public static int termsOfUse = 2131952117;
        public static int privacyPolicy = 2131951964;
        public static int nextFreeGB = 2131951942;
        public static int connectionTime = 2131951752;

        public static int vpnConnectionScreenUsedFreeLimitTitle = 2131952131;
        public static int vpnConnectionScreenUsedFreeLimitDescription = 2131952130;
        public static int vpnConnectionScreenForceLogOutTitle = 2131952127;
        public static int vpnConnectionScreenForceLogOutDescription = 2131952126;
        public static int vpnConnectionScreenVpnOnButton = 2131952133;
        public static int vpnConnectionScreenVpnOffButton = 2131952132;
        public static int routingAutoRussiaToast = 2131951970;
        public static int okDialogButton = 2131951944;
        public static int forceUpdateTitle = 2131951771;
        public static int forceUpdateDescription = 2131951770;


        public static int settingsScreenTitle = 2131952054;
        public static int settingsScreenBack = 2131952040;
        public static int settingsScreenChooseLanguage = 2131952041;
        public static int settingsScreenLanguageEnglish = 2131952044;
        public static int settingsScreenLanguageIranian = 2131952045;
        public static int settingsScreenLanguageRussian = 2131952047;
        public static int settingsScreenLanguageSpanish = 2131952048;
        public static int settingsScreenLanguageChinese = 2131952043;
        public static int settingsScreenLanguageOption = 2131952046;
        public static int settingsScreenSignOutOption = 2131952053;
        public static int settingsScreenDeleteAccountOption = 2131952042;
        public static int settingsScreenRefreshBackendHosts = 2131952049;
        public static int settingsScreenRefreshHostsFromMail = 2131952050;
        public static int settingsScreenSignOutDialogMessage = 2131952052;
        public static int settingsScreenRemoveAccountDialogMessage = 2131952051;
        public static int settingsScreenAttentionDialogTitle = 2131952039;

        public static int routingDialogTitle = 2131951995;
        public static int routingDialogSubtitle = 2131951994;
        public static int routingDialogZone = 2131951997;
        public static int routingDialogZonePlaceholder = 2131951999;
        public static int routingDialogDomain = 2131951977;
        public static int routingDialogDomainPlaceholder = 2131951978;
        public static int routingDialogEnableCustomRouting = 2131951980;
        public static int routingDialogUseServerConfig = 2131951996;
        public static int routingDialogHowItWorks = 2131951983;
        public static int routingDialogPremiumFeature = 2131951987;
        public static int routingDialogPremiumFeatureDescription = 2131951988;
        public static int routingDialogPremiumOnly = 2131951989;
        public static int routingDialogSubscribe = 2131951993;
        public static int routingDialogClose = 2131951976;
        public static int routingDialogAdd = 2131951971;
        public static int routingDialogAllDomains = 2131951975;
        public static int routingDialogZoneExamples = 2131951998;
        public static int routingDialogRemove = 2131951990;
        public static int routingDialogAddDomain = 2131951972;
        public static int routingDialogAddZone = 2131951974;
        public static int routingDialogAddRuleTitle = 2131951973;
        public static int routingDialogRulesListTitle = 2131951992;
        public static int routingDialogIpv6ExperimentalTitle = 2131951985;
        public static int routingDialogIpv6ExperimentalDescription = 2131951984;
        public static int routingDialogFakeDnsTitle = 2131951982;
        public static int routingDialogFakeDnsDescription = 2131951981;
        public static int routingDialogDomains = 2131951979;
        public static int routingDialogZones = 2131952000;
        public static int routingDialogNoRules = 2131951986;
        public static int routingDialogRulesApplied = 2131951991;

        public static int serverCacheQualityBad = 2131952006;
        public static int serverCacheQualityChecking = 2131952007;
        public static int serverCacheQualityOk = 2131952008;
        public static int serverCacheQualityOnline = 2131952009;
        public static int serverEndpointLampGood = 2131952011;
        public static int serverEndpointLampGoodUnknown = 2131952012;
        public static int serverEndpointLampModerate = 2131952013;
        public static int serverEndpointLampSlow = 2131952015;
        public static int serverEndpointLampOffline = 2131952014;
        public static int serverEndpointLampChecking = 2131952010;
        public static int serversScreenTitle = 2131952016;

        public static int shareApp = 2131952055;
        public static int rateApp = 2131951968;
        public static int rateAppDesktopOnly = 2131951969;
        public static int shareAppText = 2131952056;

        public static int splitTunnelMenuTitle = 2131952085;
        public static int splitTunnelMenuDescription = 2131952084;
        public static int splitTunnelDialogTitle = 2131952067;
        public static int splitTunnelAndroidSummary = 2131952062;
        public static int splitTunnelEnable = 2131952068;
        public static int splitTunnelDesktopHint = 2131952066;
        public static int splitTunnelAppListHeading = 2131952065;
        public static int splitTunnelSearchApps = 2131952092;
        public static int splitTunnelNoAppsMatch = 2131952091;
        public static int splitTunnelSectionSelected = 2131952094;
        public static int splitTunnelSectionOther = 2131952093;
        public static int splitTunnelModeSectionTitle = 2131952089;
        public static int splitTunnelModeVpnOnly = 2131952090;
        public static int splitTunnelModeBypass = 2131952086;
        public static int splitTunnelAppListCaptionAllowlist = 2131952063;
        public static int splitTunnelAppListCaptionBypass = 2131952064;
        public static int splitTunnelModeHelpAllowlist = 2131952087;
        public static int splitTunnelModeHelpBypass = 2131952088;
        public static int splitTunnelIosGuideSubtitle = 2131952069;
        public static int splitTunnelIosShortcutsHeading = 2131952073;
        public static int splitTunnelIosShortcutsExampleTitle = 2131952072;
        public static int splitTunnelIosShortcutsExampleLine1 = 2131952070;
        public static int splitTunnelIosShortcutsExampleLine2 = 2131952071;
        public static int splitTunnelIosShortcutsStep6Title = 2131952077;
        public static int splitTunnelIosShortcutsStep6Body = 2131952076;
        public static int splitTunnelIosShortcutsStep7Title = 2131952079;
        public static int splitTunnelIosShortcutsStep7Body = 2131952078;
        public static int splitTunnelIosShortcutsStep8Title = 2131952081;
        public static int splitTunnelIosShortcutsStep8Body = 2131952080;
        public static int splitTunnelIosShortcutsStep9Title = 2131952083;
        public static int splitTunnelIosShortcutsStep9Body = 2131952082;
        public static int splitTunnelIosShortcutsStep10Title = 2131952075;
        public static int splitTunnelIosShortcutsStep10Body = 2131952074;
        public static int splitTunnelAllowListWarning = 2131952061;
        public static int splitTunnelAllowListRequiresApp = 2131952060;
        public static int cancelDialogButton = 2131951660;
        public static int paymentOnTgStars = 2131951960;
        public static int paymentOnWebSite = 2131951961;
        public static int paymentOnWebSiteTitle = 2131951963;
        public static int paymentOnWebSiteDescription = 2131951962;

        public static int settingsDebugHostsSectionTitle = 2131952032;
        public static int settingsDebugHostsCachedTitle = 2131952018;
        public static int settingsDebugHostsUsedTitle = 2131952038;
        public static int settingsDebugHostsKtorHeader = 2131952025;
        public static int settingsDebugHostsStatus = 2131952037;
        public static int settingsDebugHostsDebugSingle = 2131952021;
        public static int settingsDebugHostsProdChain = 2131952030;
        public static int settingsDebugHostsDebugChain = 2131952019;
        public static int settingsDebugHostsLastApiTitle = 2131952026;
        public static int settingsDebugHostsLastMailTitle = 2131952027;
        public static int settingsDebugHostsLastUpdated = 2131952028;
        public static int settingsDebugHostsEmptyList = 2131952022;
        public static int settingsDebugHostsListSource = 2131952029;
        public static int settingsDebugHostsSourceApi = 2131952033;
        public static int settingsDebugHostsSourceImap = 2131952035;
        public static int settingsDebugHostsSourceEmbedded = 2131952034;
        public static int settingsDebugHostsSourceUnknown = 2131952036;
        public static int settingsDebugHostsActiveBase = 2131952017;
        public static int settingsDebugHostsProdIndex = 2131952031;
        public static int settingsDebugHostsDebugIndex = 2131952020;
        public static int settingsDebugHostsImapLocal = 2131952024;
        public static int settingsDebugHostsImapCached = 2131952023;


        private string() {}
    }

    public static final class font {
        public static int sora_regular = 2131296263;
        public static int sora_semibold = 2131296264;
        public static int sora_bold = 2131296262;
        public static int opensans_regular = 2131296257;
        public static int opensans_semibold = 2131296258;
        public static int opensans_bold = 2131296256;
        public static int playfairdisplay_regular = 2131296260;
        public static int playfairdisplay_semibold = 2131296261;
        public static int playfairdisplay_bold = 2131296259;

        private font() {}
    }
}
