/*
 * Logs the open-main-screen analytics key through the view model's analytic manager.
 */
package presentation.modules.mainVPNButton

import core.managers.analyticManager.AnalyticKeys

internal suspend fun MainVPNButtonViewModel.logOpenMainScreen() {
    analyticManager.log(AnalyticKeys.OpenMainScreen)
}
