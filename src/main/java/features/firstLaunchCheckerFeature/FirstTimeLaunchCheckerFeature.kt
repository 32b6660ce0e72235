/*
 * Reports whether the app is launching for the first time by reading a flag stored in
 * SharedManager, and clears that flag.
 */
package features.firstLaunchCheckerFeature

import utils.preferences.SharedManager

class FirstTimeLaunchCheckerFeature(private val sharedManager: SharedManager) :
    IFirstLaunchCheckerFeature {

    override fun isFirstLaunch(): Boolean {
        return sharedManager.firstTimeLaunch
    }

    override fun setAlreadyLaunched() {
        sharedManager.firstTimeLaunch = false
    }

}
