/*
 * Checks that the first-launch flag lives in the shared preferences: it reads true until
 * setAlreadyLaunched is called.
 */
package features.firstLaunchCheckerFeature

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppProcess
import testing.testSharedManager

@RunWith(RobolectricTestRunner::class)
class FirstTimeLaunchCheckerFeatureTest {

    @get:Rule
    val process = AppProcess()

    @Test
    fun firstLaunchEndsOnceMarked() {
        val sharedManager = testSharedManager()
        val checker = FirstTimeLaunchCheckerFeature(sharedManager)
        assertTrue(checker.isFirstLaunch())
        checker.setAlreadyLaunched()
        // A fresh checker over the same shared manager still sees the mark, which shows the flag
        // is persisted rather than held in the instance.
        assertFalse(FirstTimeLaunchCheckerFeature(sharedManager).isFirstLaunch())
    }
}
