/*
 * Publishes a toast on the event bus saying rating is mobile-only.
 */
package presentation.modules.mainVPNButton

import utils.events.KotlinBus
import utils.events.ShowToast

internal suspend fun showRatingUnavailableToast() {
    KotlinBus.publish(ShowToast("Rating is only available for mobile applications"))
}
