/*
 * Drives an immediate Play update from an Activity. checkUpdate starts one when an update is
 * available and allowed, onResume restarts one already in progress, and onActivityResult checks
 * again after the flow ends without success. The host activity must forward these lifecycle calls.
 */
package com.brivoFen.gagarin.utils.force_update

import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * Play in-app updates: an available update runs as an immediate update, which is started again
 * when the user leaves it or it was interrupted.
 */
class UpdateManager(
    private val activity: Activity,
    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(activity),
) {

    fun checkUpdate() {
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                startUpdate(info)
            }
        }
    }

    /**
     * Call from the activity's onResume, so an immediate update that was left mid-way brings its
     * full-screen flow back.
     */
    fun onResume() {
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                startUpdate(info)
            }
        }
    }

    /**
     * Any result other than RESULT_OK for this request code, such as the user backing out, leads
     * to a new check, so the update keeps being offered until it is accepted.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int) {
        if (requestCode == REQUEST_CODE && resultCode != Activity.RESULT_OK) checkUpdate()
    }

    @Suppress("DEPRECATION")
    private fun startUpdate(info: AppUpdateInfo) {
        appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, REQUEST_CODE)
    }

    companion object {
        /**
         * Compared in onActivityResult to pick out this flow's result from other requests.
         */
        const val REQUEST_CODE = 4217
    }
}
