/*
 * Holds the activity Context weakly, so this holder does not keep it alive.
 */
package core

import android.content.Context
import java.lang.ref.WeakReference

class PlatformContext(
    val activityContext: WeakReference<Context>
)
