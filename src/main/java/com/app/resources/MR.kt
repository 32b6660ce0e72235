/*
 * Maps named Kotlin properties onto the Android resource IDs of the shared module, so common code
 * can refer to colors, fonts, images and strings without touching the R class. MR holds four
 * nested singleton containers, one per resource kind. Each container implements ResourceContainer
 * for its resource type, so every one has a platform details field and a values() function. Every
 * property wraps exactly one integer ID from com.app.shared.R in the matching moko-resources
 * wrapper. values() lists the same properties in the order they are declared, so callers can
 * iterate over a whole kind at once.
 */
package com.app.resources

import dev.icerock.moko.resources.ColorResource
import dev.icerock.moko.resources.FontResource
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.ResourceContainer
import dev.icerock.moko.resources.ResourcePlatformDetails
import dev.icerock.moko.resources.StringResource

/**
 * Callers reach entries through two levels, as MR.colors.accentColor or MR.strings.appName. Each
 * nested object is a Kotlin singleton, so the JVM initializes it on its first access. That first
 * access builds every wrapper in that one container and none in the others. Because each wrapper
 * takes its argument straight from an R field, a resource removed from the shared module's res
 * folder without its line here stops the build with an unresolved reference, rather than failing
 * at run time.
 */
object MR {
    /**
     * Every property below wraps an R.color ID in a ColorResource. The wrapper stores only that
     * integer. The actual color value is read later, when a caller resolves the resource with an
     * Android context, so the resource qualifiers in effect at that moment decide which value is
     * shown. The object name is lowercase, so access reads MR.colors.x and never MR.Colors.x.
     */
    object colors  : ResourceContainer<ColorResource> {
        /**
         * ResourceContainer requires this override. Each of the four containers builds its own
         * instance with no arguments, and nothing in this object reads it again.
         */
        override val __platformDetails : ResourcePlatformDetails = ResourcePlatformDetails()
        
        /**
         * The property name and the R field name are spelled the same in this container. To rename
         * a color, change both the res entry and this line; changing only one side leaves a
         * reference the build cannot resolve.
         */
        val accentColor: ColorResource = ColorResource(com.app.shared.R.color.accentColor)
        
        val accentShadowColor: ColorResource = ColorResource(com.app.shared.R.color.accentShadowColor)
        
        val backgroundColor: ColorResource = ColorResource(com.app.shared.R.color.backgroundColor)
        
        val navBarButtonTextColor: ColorResource = ColorResource(com.app.shared.R.color.navBarButtonTextColor)
        
        val textColor: ColorResource = ColorResource(com.app.shared.R.color.textColor)
        
        val navBarButtonContainerColor: ColorResource = ColorResource(com.app.shared.R.color.navBarButtonContainerColor)
        
        val inputContainerColor: ColorResource = ColorResource(com.app.shared.R.color.inputContainerColor)
        
        val textFieldPlaceholderColor: ColorResource = ColorResource(com.app.shared.R.color.textFieldPlaceholderColor)
        
        val notActiveButtonColor: ColorResource = ColorResource(com.app.shared.R.color.notActiveButtonColor)
        
        /**
         * The names budgeStrokeColor and budgeSelectionNotActivePinColor are used exactly as they
         * are spelled in R.color. The res entries use the same spelling, so correcting it in one
         * place alone breaks the reference.
         */
        val budgeStrokeColor: ColorResource = ColorResource(com.app.shared.R.color.budgeStrokeColor)
        
        val budgeSelectionNotActivePinColor: ColorResource = ColorResource(com.app.shared.R.color.budgeSelectionNotActivePinColor)
        
        /**
         * The two button-line colors and the not-active colors above are separate entries with
         * separate IDs. Changing one of them leaves the others untouched, because no entry here
         * derives from another.
         */
        val buttonNotActiveAroundLinesColor: ColorResource = ColorResource(com.app.shared.R.color.buttonNotActiveAroundLinesColor)
        
        val buttonNotActiveInnerLineColor: ColorResource = ColorResource(com.app.shared.R.color.buttonNotActiveInnerLineColor)
        
        val logOutIconColor: ColorResource = ColorResource(com.app.shared.R.color.logOutIconColor)
        
        val borderColor: ColorResource = ColorResource(com.app.shared.R.color.borderColor)
        
        val greenColor: ColorResource = ColorResource(com.app.shared.R.color.greenColor)
        
        val mainTextColor: ColorResource = ColorResource(com.app.shared.R.color.mainTextColor)
        
        val badgeTitleTextColor: ColorResource = ColorResource(com.app.shared.R.color.badgeTitleTextColor)

        /**
         * Each call evaluates listOf again and returns a new list of all eighteen color
         * properties, in declaration order. A property declared above but left out of this list
         * can still be reached by name, but any caller that iterates values() would silently miss
         * it. So every new color needs an entry both in the declarations and in this list.
         */
        override fun values(): List<ColorResource> = listOf(accentColor, 
            accentShadowColor, 
            backgroundColor, 
            navBarButtonTextColor, 
            textColor, 
            navBarButtonContainerColor, 
            inputContainerColor, 
            textFieldPlaceholderColor, 
            notActiveButtonColor, 
            budgeStrokeColor, 
            budgeSelectionNotActivePinColor, 
            buttonNotActiveAroundLinesColor, 
            buttonNotActiveInnerLineColor, 
            logOutIconColor, 
            borderColor, 
            greenColor, 
            mainTextColor, 
            badgeTitleTextColor)
    }
        
    /**
     * Each property wraps an R.font ID in a FontResource. Font resource file names must follow
     * Android's rule of lowercase letters, digits and underscores. The property names copy those
     * names unchanged, underscores included, unlike the image container, which turns them into
     * camelCase.
     */
    object fonts  : ResourceContainer<FontResource> {
        override val __platformDetails : ResourcePlatformDetails = ResourcePlatformDetails()
        
        /**
         * Each weight of each family is its own resource with its own ID. Nothing in this object
         * groups a family or maps a family and weight to an entry, so callers choose a weight by
         * choosing the property. For example, bold text in the sora family reads
         * MR.fonts.sora_bold.
         */
        val sora_semibold: FontResource = FontResource(com.app.shared.R.font.sora_semibold)
        
        val playfairdisplay_semibold: FontResource = FontResource(com.app.shared.R.font.playfairdisplay_semibold)
        
        val opensans_regular: FontResource = FontResource(com.app.shared.R.font.opensans_regular)
        
        val playfairdisplay_regular: FontResource = FontResource(com.app.shared.R.font.playfairdisplay_regular)
        
        val opensans_bold: FontResource = FontResource(com.app.shared.R.font.opensans_bold)
        
        val opensans_semibold: FontResource = FontResource(com.app.shared.R.font.opensans_semibold)
        
        val playfairdisplay_bold: FontResource = FontResource(com.app.shared.R.font.playfairdisplay_bold)
        
        val sora_bold: FontResource = FontResource(com.app.shared.R.font.sora_bold)
        
        val sora_regular: FontResource = FontResource(com.app.shared.R.font.sora_regular)

        /**
         * Returns all nine font properties in declaration order, as a fresh list on every call.
         * Adding a font file to res/font does not add it here. It needs a property above and an
         * entry in this list before iteration sees it.
         */
        override fun values(): List<FontResource> = listOf(sora_semibold, 
            playfairdisplay_semibold, 
            opensans_regular, 
            playfairdisplay_regular, 
            opensans_bold, 
            opensans_semibold, 
            playfairdisplay_bold, 
            sora_bold, 
            sora_regular)
    }
        
    /**
     * Each property wraps an R.drawable ID in an ImageResource. Like the other wrappers, it keeps
     * only the integer. The drawable is loaded when a caller resolves the resource, so the density
     * or night qualifiers active then pick the file.
     */
    object images  : ResourceContainer<ImageResource> {
        override val __platformDetails : ResourcePlatformDetails = ResourcePlatformDetails()
        
        /**
         * For single-word names such as home, close and logo, the property and the drawable share
         * the same spelling. Entries further down diverge.
         */
        val home: ImageResource = ImageResource(com.app.shared.R.drawable.home)
        
        /**
         * Here the property is camelCase but the R field is all lowercase. Drawable names come
         * from file names, and Android allows only lowercase letters, digits and underscores in
         * them. So enterPinCodeImage points at enterpincodeimage. A search of the res folder for
         * the property name will not find the file, and renaming the file means updating the
         * lowercase side of this line.
         */
        val enterPinCodeImage: ImageResource = ImageResource(com.app.shared.R.drawable.enterpincodeimage)
        
        val close: ImageResource = ImageResource(com.app.shared.R.drawable.close)
        
        val rocket: ImageResource = ImageResource(com.app.shared.R.drawable.rocket)
        
        val success: ImageResource = ImageResource(com.app.shared.R.drawable.success)
        
        /**
         * The three numbered onboarding images follow the same lowercase mapping:
         * firstOnboardingImage points at firstonboardingimage. Each is a separate entry, so the
         * order they appear on screen comes from the caller, not from this container.
         */
        val firstOnboardingImage: ImageResource = ImageResource(com.app.shared.R.drawable.firstonboardingimage)
        
        val logo: ImageResource = ImageResource(com.app.shared.R.drawable.logo)
        
        val sendEmailImage: ImageResource = ImageResource(com.app.shared.R.drawable.sendemailimage)
        
        val failure: ImageResource = ImageResource(com.app.shared.R.drawable.failure)
        
        val flag: ImageResource = ImageResource(com.app.shared.R.drawable.flag)
        
        /**
         * This entry keeps its underscore on both sides, so chevron_down maps to chevron_down. Two
         * naming styles coexist in this container: camelCase properties over lowercase files, and
         * snake_case properties that match their files exactly.
         */
        val chevron_down: ImageResource = ImageResource(com.app.shared.R.drawable.chevron_down)
        
        val vpnButtonIcon: ImageResource = ImageResource(com.app.shared.R.drawable.vpnbuttonicon)
        
        val russia: ImageResource = ImageResource(com.app.shared.R.drawable.russia)
        
        val secondOnboardingImage: ImageResource = ImageResource(com.app.shared.R.drawable.secondonboardingimage)
        
        val settings: ImageResource = ImageResource(com.app.shared.R.drawable.settings)
        
        val thirdOnboardingImage: ImageResource = ImageResource(com.app.shared.R.drawable.thirdonboardingimage)
        
        val backButton: ImageResource = ImageResource(com.app.shared.R.drawable.backbutton)
        
        val questions: ImageResource = ImageResource(com.app.shared.R.drawable.questions)
        
        val expandArrow: ImageResource = ImageResource(com.app.shared.R.drawable.expandarrow)
        
        val logout: ImageResource = ImageResource(com.app.shared.R.drawable.logout)
        
        /**
         * Like chevron_down, servers_checked keeps the file name as the property name. Switching
         * it to camelCase would change how every caller spells it, but not which drawable it
         * loads.
         */
        val servers_checked: ImageResource = ImageResource(com.app.shared.R.drawable.servers_checked)

        /**
         * Returns all twenty-one image properties in declaration order, as a new list per call.
         * The list has to be kept in step with the declarations by hand; nothing checks that the
         * two match.
         */
        override fun values(): List<ImageResource> = listOf(home, 
            enterPinCodeImage, 
            close, 
            rocket, 
            success, 
            firstOnboardingImage, 
            logo, 
            sendEmailImage, 
            failure, 
            flag, 
            chevron_down, 
            vpnButtonIcon, 
            russia, 
            secondOnboardingImage, 
            settings, 
            thirdOnboardingImage, 
            backButton, 
            questions, 
            expandArrow, 
            logout, 
            servers_checked)
    }
        
    /**
     * Each property wraps an R.string ID in a StringResource. String names come from the name
     * attribute in the values XML, not from a file name. That is why they keep camelCase here
     * while drawables lose it. Properties are grouped by name prefix, and values() repeats those
     * groups in the same order.
     */
    object strings  : ResourceContainer<StringResource> {
        override val __platformDetails : ResourcePlatformDetails = ResourcePlatformDetails()
        
        /**
         * The wrapper holds the ID and no text. The text is looked up only when a caller resolves
         * it against a context, so a language change takes effect the next time the resource is
         * resolved. No entry in this object needs to change for that.
         */
        val appName: StringResource = StringResource(com.app.shared.R.string.appName)
        
        /**
         * Both dialog button labels are plain IDs like every other entry. Which dialog uses them,
         * and in what order, is decided by the caller.
         */
        val okDialogButton: StringResource = StringResource(com.app.shared.R.string.okDialogButton)
        
        val cancelDialogButton: StringResource = StringResource(com.app.shared.R.string.cancelDialogButton)
        
        /**
         * From here through onboardingScreenLoginButton, the onboarding button and question
         * strings form one prefix group. values() lists them in the same order right after the
         * dialog buttons.
         */
        val onboardingScreenNextButton: StringResource = StringResource(com.app.shared.R.string.onboardingScreenNextButton)
        
        val onboardingScreenLaunchButton: StringResource = StringResource(com.app.shared.R.string.onboardingScreenLaunchButton)
        
        val onboardingScreenLoginQuestion: StringResource = StringResource(com.app.shared.R.string.onboardingScreenLoginQuestion)
        
        val onboardingScreenLoginButton: StringResource = StringResource(com.app.shared.R.string.onboardingScreenLoginButton)
        
        /**
         * The numbered onboarding pages each have a Title and Subtitle pair, for screens 1, 2 and
         * 3. values() keeps every pair adjacent, title first. Adding a fourth page means two new
         * properties here and two list entries in the same positions.
         */
        val onboardingScreen1Title: StringResource = StringResource(com.app.shared.R.string.onboardingScreen1Title)
        
        val onboardingScreen1Subtitle: StringResource = StringResource(com.app.shared.R.string.onboardingScreen1Subtitle)
        
        val onboardingScreen2Title: StringResource = StringResource(com.app.shared.R.string.onboardingScreen2Title)
        
        val onboardingScreen2Subtitle: StringResource = StringResource(com.app.shared.R.string.onboardingScreen2Subtitle)
        
        val onboardingScreen3Title: StringResource = StringResource(com.app.shared.R.string.onboardingScreen3Title)
        
        val onboardingScreen3Subtitle: StringResource = StringResource(com.app.shared.R.string.onboardingScreen3Subtitle)
        
        val privacyPolicy: StringResource = StringResource(com.app.shared.R.string.privacyPolicy)
        
        val termsOfUse: StringResource = StringResource(com.app.shared.R.string.termsOfUse)
        
        /**
         * The create-account, sign-in, invalid-email and verification strings are declared in this
         * order and appear in that order in values(). signInScreenTitle sits between them rather
         * than in its own group.
         */
        val createAccountScreenTitle: StringResource = StringResource(com.app.shared.R.string.createAccountScreenTitle)
        
        val createAccountScreenEnterEmail: StringResource = StringResource(com.app.shared.R.string.createAccountScreenEnterEmail)
        
        val createAccountScreenSendCode: StringResource = StringResource(com.app.shared.R.string.createAccountScreenSendCode)
        
        val signInScreenTitle: StringResource = StringResource(com.app.shared.R.string.signInScreenTitle)
        
        val createAccountInvalidEmailTitle: StringResource = StringResource(com.app.shared.R.string.createAccountInvalidEmailTitle)
        
        val createAccountInvalidEmailError: StringResource = StringResource(com.app.shared.R.string.createAccountInvalidEmailError)
        
        val verificationScreenTitle: StringResource = StringResource(com.app.shared.R.string.verificationScreenTitle)
        
        val verificationScreenSendAgain: StringResource = StringResource(com.app.shared.R.string.verificationScreenSendAgain)
        
        val verificationScreenPasteFromClipboard: StringResource = StringResource(com.app.shared.R.string.verificationScreenPasteFromClipboard)
        
        val verificationScreenSpamHint: StringResource = StringResource(com.app.shared.R.string.verificationScreenSpamHint)
        
        /**
         * The subscription group runs through subscriptionScreenRedeemButton. It holds separate
         * plan, price, discount and full-price entries. Each is an independent ID, so price
         * wording can change in the values XML without touching this file.
         */
        val subscriptionScreenTitle: StringResource = StringResource(com.app.shared.R.string.subscriptionScreenTitle)
        
        val subscriptionScreenSubtitle: StringResource = StringResource(com.app.shared.R.string.subscriptionScreenSubtitle)
        
        val subscriptionScreenTrialPeriod: StringResource = StringResource(com.app.shared.R.string.subscriptionScreenTrialPeriod)
        
        val subscriptionScreenAnnualPlan: StringResource = StringResource(com.app.shared.R.string.subscriptionScreenAnnualPlan)
        
        /**
         * The plan names with the digits 1, 3 and 6 are three distinct properties. No code here
         * builds a name from a number, so a plan length without its own entry has no string.
         */
        val subscriptionScreenMonthly1Plan: StringResource = StringResource(com.app.shared.R.string.subscriptionScreenMonthly1Plan)
        
        val subscriptionScreenMonthly3Plan: StringResource = StringResource(com.app.shared.R.string.subscriptionScreenMonthly3Plan)
        
        val subscriptionScreenMonthly6Plan: StringResource = StringResource(com.app.shared.R.string.subscriptionScreenMonthly6Plan)
        
        val subscriptionScreenAnnualPrice: StringResource = StringResource(com.app.shared.R.string.subscriptionScreenAnnualPrice)
        
        val subscriptionScreenAnnualDiscount: StringResource = StringResource(com.app.shared.R.string.subscriptionScreenAnnualDiscount)
        
        val subscriptionScreenAnnualFullPrice: StringResource = StringResource(com.app.shared.R.string.subscriptionScreenAnnualFullPrice)
        
        val subscriptionScreenMonthlyPlan: StringResource = StringResource(com.app.shared.R.string.subscriptionScreenMonthlyPlan)
        
        val subscriptionScreenMonthlyPrice: StringResource = StringResource(com.app.shared.R.string.subscriptionScreenMonthlyPrice)
        
        val subscriptionScreenCancellationPolicy: StringResource = StringResource(com.app.shared.R.string.subscriptionScreenCancellationPolicy)
        
        val subscriptionScreenSubscribeButton: StringResource = StringResource(com.app.shared.R.string.subscriptionScreenSubscribeButton)
        
        val subscriptionScreenRedeemButton: StringResource = StringResource(com.app.shared.R.string.subscriptionScreenRedeemButton)
        
        /**
         * The vpnConnection group covers the on, off, lets-go and premium buttons, plus two Title
         * and Description pairs. In values(), each pair keeps its title before its description.
         */
        val vpnConnectionScreenVpnOffButton: StringResource = StringResource(com.app.shared.R.string.vpnConnectionScreenVpnOffButton)
        
        val vpnConnectionScreenVpnOnButton: StringResource = StringResource(com.app.shared.R.string.vpnConnectionScreenVpnOnButton)
        
        val vpnConnectionScreenLetsGoButton: StringResource = StringResource(com.app.shared.R.string.vpnConnectionScreenLetsGoButton)
        
        val vpnConnectionScreenPremiumButton: StringResource = StringResource(com.app.shared.R.string.vpnConnectionScreenPremiumButton)
        
        val vpnConnectionScreenForceLogOutTitle: StringResource = StringResource(com.app.shared.R.string.vpnConnectionScreenForceLogOutTitle)
        
        val vpnConnectionScreenForceLogOutDescription: StringResource = StringResource(com.app.shared.R.string.vpnConnectionScreenForceLogOutDescription)
        
        val vpnConnectionScreenUsedFreeLimitTitle: StringResource = StringResource(com.app.shared.R.string.vpnConnectionScreenUsedFreeLimitTitle)
        
        val vpnConnectionScreenUsedFreeLimitDescription: StringResource = StringResource(com.app.shared.R.string.vpnConnectionScreenUsedFreeLimitDescription)
        
        /**
         * The settingsScreen group runs through settingsScreenRefreshHostsFromMail, and values()
         * repeats it in full, in the same order. Any entry inserted here should go into the list
         * at the matching position to keep the two aligned.
         */
        val settingsScreenTitle: StringResource = StringResource(com.app.shared.R.string.settingsScreenTitle)
        
        val settingsScreenBack: StringResource = StringResource(com.app.shared.R.string.settingsScreenBack)
        
        val settingsScreenLanguageOption: StringResource = StringResource(com.app.shared.R.string.settingsScreenLanguageOption)
        
        val settingsScreenSignOutOption: StringResource = StringResource(com.app.shared.R.string.settingsScreenSignOutOption)
        
        val settingsScreenDeleteAccountOption: StringResource = StringResource(com.app.shared.R.string.settingsScreenDeleteAccountOption)
        
        val settingsScreenChooseLanguage: StringResource = StringResource(com.app.shared.R.string.settingsScreenChooseLanguage)
        
        /**
         * Each language name has its own entry. The set of languages the settings screen can offer
         * by name is therefore fixed by these five properties. A new language needs a property
         * here, a list entry, and the string in every values XML.
         */
        val settingsScreenLanguageRussian: StringResource = StringResource(com.app.shared.R.string.settingsScreenLanguageRussian)
        
        val settingsScreenLanguageEnglish: StringResource = StringResource(com.app.shared.R.string.settingsScreenLanguageEnglish)
        
        val settingsScreenLanguageChinese: StringResource = StringResource(com.app.shared.R.string.settingsScreenLanguageChinese)
        
        val settingsScreenLanguageSpanish: StringResource = StringResource(com.app.shared.R.string.settingsScreenLanguageSpanish)
        
        val settingsScreenLanguageIranian: StringResource = StringResource(com.app.shared.R.string.settingsScreenLanguageIranian)
        
        val settingsScreenAttentionDialogTitle: StringResource = StringResource(com.app.shared.R.string.settingsScreenAttentionDialogTitle)
        
        val settingsScreenRemoveAccountDialogMessage: StringResource = StringResource(com.app.shared.R.string.settingsScreenRemoveAccountDialogMessage)
        
        val settingsScreenSignOutDialogMessage: StringResource = StringResource(com.app.shared.R.string.settingsScreenSignOutDialogMessage)
        
        val settingsScreenRefreshBackendHosts: StringResource = StringResource(com.app.shared.R.string.settingsScreenRefreshBackendHosts)
        
        val settingsScreenRefreshHostsFromMail: StringResource = StringResource(com.app.shared.R.string.settingsScreenRefreshHostsFromMail)
        
        /**
         * The settingsDebugHosts group, from here through settingsDebugHostsImapLocal, forms one
         * contiguous block in both the declarations and values(). Its Source entries are four
         * separate IDs, so a caller that picks one by some source value must map each case to a
         * property itself.
         */
        val settingsDebugHostsSectionTitle: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsSectionTitle)
        
        val settingsDebugHostsUsedTitle: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsUsedTitle)
        
        val settingsDebugHostsActiveBase: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsActiveBase)
        
        val settingsDebugHostsListSource: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsListSource)
        
        val settingsDebugHostsSourceEmbedded: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsSourceEmbedded)
        
        val settingsDebugHostsSourceApi: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsSourceApi)
        
        val settingsDebugHostsSourceImap: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsSourceImap)
        
        val settingsDebugHostsSourceUnknown: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsSourceUnknown)
        
        val settingsDebugHostsKtorHeader: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsKtorHeader)
        
        val settingsDebugHostsCachedTitle: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsCachedTitle)
        
        val settingsDebugHostsProdChain: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsProdChain)
        
        val settingsDebugHostsDebugSingle: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsDebugSingle)
        
        val settingsDebugHostsDebugChain: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsDebugChain)
        
        val settingsDebugHostsDebugIndex: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsDebugIndex)
        
        val settingsDebugHostsProdIndex: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsProdIndex)
        
        val settingsDebugHostsLastUpdated: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsLastUpdated)
        
        val settingsDebugHostsLastApiTitle: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsLastApiTitle)
        
        val settingsDebugHostsLastMailTitle: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsLastMailTitle)
        
        val settingsDebugHostsEmptyList: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsEmptyList)
        
        val settingsDebugHostsStatus: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsStatus)
        
        val settingsDebugHostsImapCached: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsImapCached)
        
        val settingsDebugHostsImapLocal: StringResource = StringResource(com.app.shared.R.string.settingsDebugHostsImapLocal)

        /**
         * serversScreenTitle starts a run of server strings. The cache-quality and endpoint-lamp
         * entries that follow are declared without blank lines between them, but this has no
         * effect on values(), which lists them individually.
         */
        val serversScreenTitle: StringResource = StringResource(com.app.shared.R.string.serversScreenTitle)

        /**
         * The four serverCacheQuality entries are independent IDs. A caller that shows a quality
         * state has to choose one of these four properties, and no other quality text exists here.
         */
        val serverCacheQualityChecking: StringResource = StringResource(com.app.shared.R.string.serverCacheQualityChecking)
        val serverCacheQualityOk: StringResource = StringResource(com.app.shared.R.string.serverCacheQualityOk)
        val serverCacheQualityOnline: StringResource = StringResource(com.app.shared.R.string.serverCacheQualityOnline)
        val serverCacheQualityBad: StringResource = StringResource(com.app.shared.R.string.serverCacheQualityBad)
        /**
         * The six serverEndpointLamp entries run from Checking to GoodUnknown. A state with no
         * matching property here has no string, so a new lamp state needs a new entry both here
         * and in values().
         */
        val serverEndpointLampChecking: StringResource = StringResource(com.app.shared.R.string.serverEndpointLampChecking)
        val serverEndpointLampOffline: StringResource = StringResource(com.app.shared.R.string.serverEndpointLampOffline)
        val serverEndpointLampModerate: StringResource = StringResource(com.app.shared.R.string.serverEndpointLampModerate)
        val serverEndpointLampSlow: StringResource = StringResource(com.app.shared.R.string.serverEndpointLampSlow)
        val serverEndpointLampGood: StringResource = StringResource(com.app.shared.R.string.serverEndpointLampGood)
        val serverEndpointLampGoodUnknown: StringResource = StringResource(com.app.shared.R.string.serverEndpointLampGoodUnknown)

        /**
         * From shareAppText through paymentOnTgStars, the entries share no single prefix. They are
         * still listed in values() in exactly this order.
         */
        val shareAppText: StringResource = StringResource(com.app.shared.R.string.shareAppText)
        
        val forceUpdateTitle: StringResource = StringResource(com.app.shared.R.string.forceUpdateTitle)
        
        val forceUpdateDescription: StringResource = StringResource(com.app.shared.R.string.forceUpdateDescription)
        
        val paymentOnWebSite: StringResource = StringResource(com.app.shared.R.string.paymentOnWebSite)
        
        /**
         * The names email_s and version_s are used as they stand. StringResource carries no
         * argument list, so any values the text needs are supplied by the caller when it resolves
         * the resource, not here.
         */
        val email_s: StringResource = StringResource(com.app.shared.R.string.email_s)
        
        val version_s: StringResource = StringResource(com.app.shared.R.string.version_s)
        
        val rateApp: StringResource = StringResource(com.app.shared.R.string.rateApp)

        /**
         * rateAppDesktopOnly sits between rateApp and shareApp, both here and in values().
         * Removing it means deleting both lines, or the list keeps a reference that no longer
         * resolves.
         */
        val rateAppDesktopOnly: StringResource = StringResource(com.app.shared.R.string.rateAppDesktopOnly)

        val shareApp: StringResource = StringResource(com.app.shared.R.string.shareApp)

        val connectionTime: StringResource = StringResource(com.app.shared.R.string.connectionTime)

        /**
         * Short names such as left and nextFreeGB are scoped inside MR.strings, so they do not
         * clash with identifiers elsewhere. Callers write MR.strings.left.
         */
        val left: StringResource = StringResource(com.app.shared.R.string.left)

        val nextFreeGB: StringResource = StringResource(com.app.shared.R.string.nextFreeGB)

        val paymentOnWebSiteTitle: StringResource = StringResource(com.app.shared.R.string.paymentOnWebSiteTitle)

        val paymentOnWebSiteDescription: StringResource = StringResource(com.app.shared.R.string.paymentOnWebSiteDescription)

        val paymentOnTgStars: StringResource = StringResource(com.app.shared.R.string.paymentOnTgStars)

        /**
         * The vpnSettingsScreen group runs through vpnSettingsScreenDebugHostsDescription.
         * Connected, Disconnected and None are separate entries, so a caller showing a status
         * chooses among them itself.
         */
        val vpnSettingsScreenTitle: StringResource = StringResource(com.app.shared.R.string.vpnSettingsScreenTitle)

        val vpnSettingsScreenConnectionStatus: StringResource = StringResource(com.app.shared.R.string.vpnSettingsScreenConnectionStatus)

        val vpnSettingsScreenConnected: StringResource = StringResource(com.app.shared.R.string.vpnSettingsScreenConnected)

        val vpnSettingsScreenDisconnected: StringResource = StringResource(com.app.shared.R.string.vpnSettingsScreenDisconnected)

        val vpnSettingsScreenServer: StringResource = StringResource(com.app.shared.R.string.vpnSettingsScreenServer)

        val vpnSettingsScreenNone: StringResource = StringResource(com.app.shared.R.string.vpnSettingsScreenNone)

        val vpnSettingsScreenUsed: StringResource = StringResource(com.app.shared.R.string.vpnSettingsScreenUsed)

        val vpnSettingsScreenTotal: StringResource = StringResource(com.app.shared.R.string.vpnSettingsScreenTotal)

        val vpnSettingsScreenSubscriptionUntil: StringResource = StringResource(com.app.shared.R.string.vpnSettingsScreenSubscriptionUntil)

        val vpnSettingsScreenSubscriptionActiveNoDate: StringResource = StringResource(com.app.shared.R.string.vpnSettingsScreenSubscriptionActiveNoDate)

        val vpnSettingsScreenAccount: StringResource = StringResource(com.app.shared.R.string.vpnSettingsScreenAccount)

        val vpnSettingsScreenRoute: StringResource = StringResource(com.app.shared.R.string.vpnSettingsScreenRoute)

        val vpnSettingsScreenRouteDescription: StringResource = StringResource(com.app.shared.R.string.vpnSettingsScreenRouteDescription)

        val vpnSettingsScreenRateAppDescription: StringResource = StringResource(com.app.shared.R.string.vpnSettingsScreenRateAppDescription)

        val vpnSettingsScreenShareAppDescription: StringResource = StringResource(com.app.shared.R.string.vpnSettingsScreenShareAppDescription)

        val vpnSettingsScreenSignOutDescription: StringResource = StringResource(com.app.shared.R.string.vpnSettingsScreenSignOutDescription)

        val vpnSettingsScreenDeleteAccountDescription: StringResource = StringResource(com.app.shared.R.string.vpnSettingsScreenDeleteAccountDescription)

        val vpnSettingsScreenDebugHostsTitle: StringResource = StringResource(com.app.shared.R.string.vpnSettingsScreenDebugHostsTitle)

        val vpnSettingsScreenDebugHostsDescription: StringResource = StringResource(com.app.shared.R.string.vpnSettingsScreenDebugHostsDescription)

        /**
         * The routingDialog group, from here through routingDialogIpv6ExperimentalDescription,
         * appears in the same order in values(). Singular and plural pairs, such as
         * routingDialogZone and routingDialogZones, are separate IDs; nothing here picks between
         * them by count.
         */
        val routingDialogTitle: StringResource = StringResource(com.app.shared.R.string.routingDialogTitle)

        val routingDialogSubtitle: StringResource = StringResource(com.app.shared.R.string.routingDialogSubtitle)

        val routingDialogHowItWorks: StringResource = StringResource(com.app.shared.R.string.routingDialogHowItWorks)

        val routingDialogAddRuleTitle: StringResource = StringResource(com.app.shared.R.string.routingDialogAddRuleTitle)

        val routingDialogRulesListTitle: StringResource = StringResource(com.app.shared.R.string.routingDialogRulesListTitle)

        val routingDialogEnableCustomRouting: StringResource = StringResource(com.app.shared.R.string.routingDialogEnableCustomRouting)

        val routingDialogRulesApplied: StringResource = StringResource(com.app.shared.R.string.routingDialogRulesApplied)

        val routingDialogUseServerConfig: StringResource = StringResource(com.app.shared.R.string.routingDialogUseServerConfig)

        val routingDialogPremiumOnly: StringResource = StringResource(com.app.shared.R.string.routingDialogPremiumOnly)

        val routingDialogPremiumFeature: StringResource = StringResource(com.app.shared.R.string.routingDialogPremiumFeature)

        val routingDialogPremiumFeatureDescription: StringResource = StringResource(com.app.shared.R.string.routingDialogPremiumFeatureDescription)

        val routingDialogSubscribe: StringResource = StringResource(com.app.shared.R.string.routingDialogSubscribe)

        val routingDialogDomain: StringResource = StringResource(com.app.shared.R.string.routingDialogDomain)

        val routingDialogZone: StringResource = StringResource(com.app.shared.R.string.routingDialogZone)

        val routingDialogAdd: StringResource = StringResource(com.app.shared.R.string.routingDialogAdd)

        val routingDialogAddZone: StringResource = StringResource(com.app.shared.R.string.routingDialogAddZone)

        val routingDialogAddDomain: StringResource = StringResource(com.app.shared.R.string.routingDialogAddDomain)

        val routingDialogZonePlaceholder: StringResource = StringResource(com.app.shared.R.string.routingDialogZonePlaceholder)

        val routingDialogDomainPlaceholder: StringResource = StringResource(com.app.shared.R.string.routingDialogDomainPlaceholder)

        val routingDialogZoneExamples: StringResource = StringResource(com.app.shared.R.string.routingDialogZoneExamples)

        val routingDialogZones: StringResource = StringResource(com.app.shared.R.string.routingDialogZones)

        val routingDialogDomains: StringResource = StringResource(com.app.shared.R.string.routingDialogDomains)

        val routingDialogNoRules: StringResource = StringResource(com.app.shared.R.string.routingDialogNoRules)

        val routingDialogClose: StringResource = StringResource(com.app.shared.R.string.routingDialogClose)

        val routingDialogAllDomains: StringResource = StringResource(com.app.shared.R.string.routingDialogAllDomains)

        val routingDialogRemove: StringResource = StringResource(com.app.shared.R.string.routingDialogRemove)

        val routingDialogFakeDnsTitle: StringResource = StringResource(com.app.shared.R.string.routingDialogFakeDnsTitle)

        val routingDialogFakeDnsDescription: StringResource = StringResource(com.app.shared.R.string.routingDialogFakeDnsDescription)

        val routingDialogIpv6ExperimentalTitle: StringResource = StringResource(com.app.shared.R.string.routingDialogIpv6ExperimentalTitle)

        val routingDialogIpv6ExperimentalDescription: StringResource = StringResource(com.app.shared.R.string.routingDialogIpv6ExperimentalDescription)

        /**
         * This entry uses the routing prefix but not the Dialog part. It follows directly after
         * the routingDialog block, both in the declarations and in values().
         */
        val routingAutoRussiaToast: StringResource = StringResource(com.app.shared.R.string.routingAutoRussiaToast)

        /**
         * The splitTunnel group runs to the end of the container, ending with
         * splitTunnelDesktopHint. Bypass and allowlist variants of the help and caption texts are
         * separate entries, so a caller must pick the one that matches the selected mode.
         */
        val splitTunnelMenuTitle: StringResource = StringResource(com.app.shared.R.string.splitTunnelMenuTitle)

        val splitTunnelMenuDescription: StringResource = StringResource(com.app.shared.R.string.splitTunnelMenuDescription)

        val splitTunnelDialogTitle: StringResource = StringResource(com.app.shared.R.string.splitTunnelDialogTitle)

        val splitTunnelEnable: StringResource = StringResource(com.app.shared.R.string.splitTunnelEnable)

        val splitTunnelAndroidSummary: StringResource = StringResource(com.app.shared.R.string.splitTunnelAndroidSummary)

        val splitTunnelModeSectionTitle: StringResource = StringResource(com.app.shared.R.string.splitTunnelModeSectionTitle)

        val splitTunnelModeBypass: StringResource = StringResource(com.app.shared.R.string.splitTunnelModeBypass)

        val splitTunnelModeVpnOnly: StringResource = StringResource(com.app.shared.R.string.splitTunnelModeVpnOnly)

        val splitTunnelModeHelpBypass: StringResource = StringResource(com.app.shared.R.string.splitTunnelModeHelpBypass)

        val splitTunnelModeHelpAllowlist: StringResource = StringResource(com.app.shared.R.string.splitTunnelModeHelpAllowlist)

        val splitTunnelAppListCaptionBypass: StringResource = StringResource(com.app.shared.R.string.splitTunnelAppListCaptionBypass)

        val splitTunnelAppListCaptionAllowlist: StringResource = StringResource(com.app.shared.R.string.splitTunnelAppListCaptionAllowlist)

        val splitTunnelSearchApps: StringResource = StringResource(com.app.shared.R.string.splitTunnelSearchApps)

        val splitTunnelAppListHeading: StringResource = StringResource(com.app.shared.R.string.splitTunnelAppListHeading)

        val splitTunnelSectionSelected: StringResource = StringResource(com.app.shared.R.string.splitTunnelSectionSelected)

        val splitTunnelSectionOther: StringResource = StringResource(com.app.shared.R.string.splitTunnelSectionOther)

        val splitTunnelNoAppsMatch: StringResource = StringResource(com.app.shared.R.string.splitTunnelNoAppsMatch)

        val splitTunnelAllowListWarning: StringResource = StringResource(com.app.shared.R.string.splitTunnelAllowListWarning)

        val splitTunnelAllowListRequiresApp: StringResource = StringResource(com.app.shared.R.string.splitTunnelAllowListRequiresApp)

        val splitTunnelIosGuideSubtitle: StringResource = StringResource(com.app.shared.R.string.splitTunnelIosGuideSubtitle)

        val splitTunnelIosShortcutsHeading: StringResource = StringResource(com.app.shared.R.string.splitTunnelIosShortcutsHeading)

        /**
         * The numbered step pairs here run from 6 through 10, each a Title followed by a Body.
         * values() keeps each pair adjacent, in the same order. The set of properties alone
         * decides which step numbers have text.
         */
        val splitTunnelIosShortcutsStep6Title: StringResource = StringResource(com.app.shared.R.string.splitTunnelIosShortcutsStep6Title)

        val splitTunnelIosShortcutsStep6Body: StringResource = StringResource(com.app.shared.R.string.splitTunnelIosShortcutsStep6Body)

        val splitTunnelIosShortcutsStep7Title: StringResource = StringResource(com.app.shared.R.string.splitTunnelIosShortcutsStep7Title)

        val splitTunnelIosShortcutsStep7Body: StringResource = StringResource(com.app.shared.R.string.splitTunnelIosShortcutsStep7Body)

        val splitTunnelIosShortcutsStep8Title: StringResource = StringResource(com.app.shared.R.string.splitTunnelIosShortcutsStep8Title)

        val splitTunnelIosShortcutsStep8Body: StringResource = StringResource(com.app.shared.R.string.splitTunnelIosShortcutsStep8Body)

        val splitTunnelIosShortcutsStep9Title: StringResource = StringResource(com.app.shared.R.string.splitTunnelIosShortcutsStep9Title)

        val splitTunnelIosShortcutsStep9Body: StringResource = StringResource(com.app.shared.R.string.splitTunnelIosShortcutsStep9Body)

        val splitTunnelIosShortcutsStep10Title: StringResource = StringResource(com.app.shared.R.string.splitTunnelIosShortcutsStep10Title)

        val splitTunnelIosShortcutsStep10Body: StringResource = StringResource(com.app.shared.R.string.splitTunnelIosShortcutsStep10Body)

        val splitTunnelIosShortcutsExampleTitle: StringResource = StringResource(com.app.shared.R.string.splitTunnelIosShortcutsExampleTitle)

        /**
         * The two example lines are numbered 1 and 2 and listed after their title. A caller that
         * shows them in sequence gets that order only if it reads them in that order itself.
         */
        val splitTunnelIosShortcutsExampleLine1: StringResource = StringResource(com.app.shared.R.string.splitTunnelIosShortcutsExampleLine1)

        val splitTunnelIosShortcutsExampleLine2: StringResource = StringResource(com.app.shared.R.string.splitTunnelIosShortcutsExampleLine2)

        /**
         * This is the last string property, and it is also the last element of values(). New
         * strings added after it need to be appended to the end of the list, to keep declarations
         * and list in the same order.
         */
        val splitTunnelDesktopHint: StringResource = StringResource(com.app.shared.R.string.splitTunnelDesktopHint)

        /**
         * Builds a new list on every call containing every string property declared above, in
         * declaration order. A property missing from this list can still be reached as
         * MR.strings.x, but any code that walks all strings through values() would skip it.
         */
        override fun values(): List<StringResource> = listOf(appName, 
            okDialogButton, 
            cancelDialogButton, 
            onboardingScreenNextButton, 
            onboardingScreenLaunchButton, 
            onboardingScreenLoginQuestion, 
            onboardingScreenLoginButton, 
            onboardingScreen1Title, 
            onboardingScreen1Subtitle, 
            onboardingScreen2Title, 
            onboardingScreen2Subtitle, 
            onboardingScreen3Title, 
            onboardingScreen3Subtitle, 
            privacyPolicy, 
            termsOfUse, 
            createAccountScreenTitle, 
            createAccountScreenEnterEmail, 
            createAccountScreenSendCode, 
            signInScreenTitle, 
            createAccountInvalidEmailTitle, 
            createAccountInvalidEmailError, 
            verificationScreenTitle, 
            verificationScreenSendAgain, 
            verificationScreenPasteFromClipboard, 
            verificationScreenSpamHint, 
            subscriptionScreenTitle, 
            subscriptionScreenSubtitle, 
            subscriptionScreenTrialPeriod, 
            subscriptionScreenAnnualPlan, 
            subscriptionScreenMonthly1Plan, 
            subscriptionScreenMonthly3Plan, 
            subscriptionScreenMonthly6Plan, 
            subscriptionScreenAnnualPrice, 
            subscriptionScreenAnnualDiscount, 
            subscriptionScreenAnnualFullPrice, 
            subscriptionScreenMonthlyPlan, 
            subscriptionScreenMonthlyPrice, 
            subscriptionScreenCancellationPolicy, 
            subscriptionScreenSubscribeButton, 
            subscriptionScreenRedeemButton, 
            vpnConnectionScreenVpnOffButton, 
            vpnConnectionScreenVpnOnButton, 
            vpnConnectionScreenLetsGoButton, 
            vpnConnectionScreenPremiumButton, 
            vpnConnectionScreenForceLogOutTitle, 
            vpnConnectionScreenForceLogOutDescription, 
            vpnConnectionScreenUsedFreeLimitTitle, 
            vpnConnectionScreenUsedFreeLimitDescription, 
            settingsScreenTitle, 
            settingsScreenBack, 
            settingsScreenLanguageOption, 
            settingsScreenSignOutOption, 
            settingsScreenDeleteAccountOption, 
            settingsScreenChooseLanguage, 
            settingsScreenLanguageRussian, 
            settingsScreenLanguageEnglish, 
            settingsScreenLanguageChinese, 
            settingsScreenLanguageSpanish, 
            settingsScreenLanguageIranian, 
            settingsScreenAttentionDialogTitle, 
            settingsScreenRemoveAccountDialogMessage, 
            settingsScreenSignOutDialogMessage, 
            settingsScreenRefreshBackendHosts, 
            settingsScreenRefreshHostsFromMail, 
            settingsDebugHostsSectionTitle, 
            settingsDebugHostsUsedTitle, 
            settingsDebugHostsActiveBase, 
            settingsDebugHostsListSource, 
            settingsDebugHostsSourceEmbedded, 
            settingsDebugHostsSourceApi, 
            settingsDebugHostsSourceImap, 
            settingsDebugHostsSourceUnknown, 
            settingsDebugHostsKtorHeader, 
            settingsDebugHostsCachedTitle, 
            settingsDebugHostsProdChain, 
            settingsDebugHostsDebugSingle, 
            settingsDebugHostsDebugChain, 
            settingsDebugHostsDebugIndex, 
            settingsDebugHostsProdIndex, 
            settingsDebugHostsLastUpdated, 
            settingsDebugHostsLastApiTitle, 
            settingsDebugHostsLastMailTitle, 
            settingsDebugHostsEmptyList, 
            settingsDebugHostsStatus, 
            settingsDebugHostsImapCached, 
            settingsDebugHostsImapLocal, 
            serversScreenTitle, 
            serverCacheQualityChecking, 
            serverCacheQualityOk, 
            serverCacheQualityOnline, 
            serverCacheQualityBad, 
            serverEndpointLampChecking, 
            serverEndpointLampOffline, 
            serverEndpointLampModerate, 
            serverEndpointLampSlow, 
            serverEndpointLampGood, 
            serverEndpointLampGoodUnknown, 
            shareAppText, 
            forceUpdateTitle, 
            forceUpdateDescription, 
            paymentOnWebSite, 
            email_s, 
            version_s, 
            rateApp,
            rateAppDesktopOnly,
            shareApp, 
            connectionTime, 
            left, 
            nextFreeGB, 
            paymentOnWebSiteTitle, 
            paymentOnWebSiteDescription, 
            paymentOnTgStars, 
            vpnSettingsScreenTitle, 
            vpnSettingsScreenConnectionStatus, 
            vpnSettingsScreenConnected, 
            vpnSettingsScreenDisconnected, 
            vpnSettingsScreenServer, 
            vpnSettingsScreenNone, 
            vpnSettingsScreenUsed, 
            vpnSettingsScreenTotal, 
            vpnSettingsScreenSubscriptionUntil, 
            vpnSettingsScreenSubscriptionActiveNoDate, 
            vpnSettingsScreenAccount, 
            vpnSettingsScreenRoute, 
            vpnSettingsScreenRouteDescription, 
            vpnSettingsScreenRateAppDescription, 
            vpnSettingsScreenShareAppDescription, 
            vpnSettingsScreenSignOutDescription, 
            vpnSettingsScreenDeleteAccountDescription, 
            vpnSettingsScreenDebugHostsTitle, 
            vpnSettingsScreenDebugHostsDescription, 
            routingDialogTitle, 
            routingDialogSubtitle, 
            routingDialogHowItWorks, 
            routingDialogAddRuleTitle, 
            routingDialogRulesListTitle, 
            routingDialogEnableCustomRouting, 
            routingDialogRulesApplied, 
            routingDialogUseServerConfig, 
            routingDialogPremiumOnly, 
            routingDialogPremiumFeature, 
            routingDialogPremiumFeatureDescription, 
            routingDialogSubscribe, 
            routingDialogDomain, 
            routingDialogZone, 
            routingDialogAdd, 
            routingDialogAddZone, 
            routingDialogAddDomain, 
            routingDialogZonePlaceholder, 
            routingDialogDomainPlaceholder, 
            routingDialogZoneExamples, 
            routingDialogZones, 
            routingDialogDomains, 
            routingDialogNoRules, 
            routingDialogClose, 
            routingDialogAllDomains, 
            routingDialogRemove, 
            routingDialogFakeDnsTitle, 
            routingDialogFakeDnsDescription, 
            routingDialogIpv6ExperimentalTitle, 
            routingDialogIpv6ExperimentalDescription, 
            routingAutoRussiaToast, 
            splitTunnelMenuTitle, 
            splitTunnelMenuDescription, 
            splitTunnelDialogTitle, 
            splitTunnelEnable, 
            splitTunnelAndroidSummary, 
            splitTunnelModeSectionTitle, 
            splitTunnelModeBypass, 
            splitTunnelModeVpnOnly, 
            splitTunnelModeHelpBypass, 
            splitTunnelModeHelpAllowlist, 
            splitTunnelAppListCaptionBypass, 
            splitTunnelAppListCaptionAllowlist, 
            splitTunnelSearchApps, 
            splitTunnelAppListHeading, 
            splitTunnelSectionSelected, 
            splitTunnelSectionOther, 
            splitTunnelNoAppsMatch, 
            splitTunnelAllowListWarning, 
            splitTunnelAllowListRequiresApp, 
            splitTunnelIosGuideSubtitle, 
            splitTunnelIosShortcutsHeading, 
            splitTunnelIosShortcutsStep6Title, 
            splitTunnelIosShortcutsStep6Body, 
            splitTunnelIosShortcutsStep7Title, 
            splitTunnelIosShortcutsStep7Body, 
            splitTunnelIosShortcutsStep8Title, 
            splitTunnelIosShortcutsStep8Body, 
            splitTunnelIosShortcutsStep9Title, 
            splitTunnelIosShortcutsStep9Body, 
            splitTunnelIosShortcutsStep10Title, 
            splitTunnelIosShortcutsStep10Body, 
            splitTunnelIosShortcutsExampleTitle, 
            splitTunnelIosShortcutsExampleLine1, 
            splitTunnelIosShortcutsExampleLine2, 
            splitTunnelDesktopHint)
    }
        
    private val contentHash: String = "d948ccdd83a62ba52ff61078931eedbf"
}
