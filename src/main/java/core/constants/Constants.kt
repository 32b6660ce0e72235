/*
 * Holds app-wide constant values: support and legal links, review pop-up count thresholds, a date
 * pattern, site, payment and store links, and a store id.
 */
package core.constants

object Constants {

    object Links {
        const val customerSupport = "https://www.provider.example/"
        const val privacyPolicy = "https://www.provider.example/privacy"
        const val termsOfUse = "https://www.provider.example/terms-of-service"
    }

    object Values {
        const val showReviewPopUpCount20 = 20
        const val showReviewPopUpCount100 = 100
        const val showReviewPopUpCount200 = 200

    }

    /**
     * Day and month are two digits and the year is four digits, separated by dots.
     */
    const val DATE_TIME_FORMAT = "dd.MM.yyyy"
    const val SITE_LINK = "https://app.provider.example"
    const val PAYMENT_SITE_LINK = "https://pay.provider.example/"
    const val APP_STORE_LINK = "https://apps.apple.com/ru/app/sample-app/id0000000000"
    const val isCoursesFilterEnabled = "isCoursesFilterEnabled"
    const val APP_STORE_ID = "0000000000"
}
