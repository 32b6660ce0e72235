/*
 * Replaces killProcess on Robolectric's Process shadow with a method that snapshots the broadcasts
 * sent so far. Tests can then check what had left the app when it killed itself.
 */
package testing

import android.content.Intent
import android.os.Process
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowProcess

/**
 * Robolectric's Process, which also keeps the broadcasts that had gone out when the app killed its
 * process: on a device, nothing sent after that point leaves it.
 */
@Implements(Process::class)
class RecordingProcess : ShadowProcess() {
    companion object {
        @Volatile
        var broadcastsBeforeKill: List<Intent>? = null

        @Implementation(methodName = "killProcess")
        @JvmStatic
        fun recordKill(pid: Int) {
            // toList takes a copy, so broadcasts sent after the kill are left out of the snapshot.
            broadcastsBeforeKill = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.toList()
        }
    }
}
