/*
 * isFirstLaunch stays true until setAlreadyLaunched clears the stored flag.
 */
package features.firstLaunchCheckerFeature

interface IFirstLaunchCheckerFeature {
    fun isFirstLaunch(): Boolean
    fun setAlreadyLaunched()
}
