/*
 * Starts the backend and mail through StandIns, launches MainActivity in Robolectric, waits for
 * the first screen, and writes a PNG of the content view and the app log to target/start. The
 * native graphics mode lets View.draw render real pixels into the bitmap.
 */
package start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.brivoFen.gagarin.MainActivity
import java.io.File
import java.io.PrintStream
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import testing.AppProcess
import testing.StandIns

/**
 * The README's start command: starts the stand-ins, launches the app (App, then MainActivity) in
 * Robolectric, waits until its first screen has settled, and writes a PNG of it and the log to
 * target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @get:Rule(order = 0)
    val process = AppProcess()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // mkdirs creates target/start if it is missing and does nothing if it already exists.
        val out = File("target/start").apply { mkdirs() }
        val log = File(out, "app.log")
        // Everything Robolectric logs is redirected into app.log for the whole run.
        ShadowLog.stream = PrintStream(log)
        // Reading the two lazy properties starts the backend first and then the mail server built
        // on its data.
        StandIns.backend
        StandIns.mail
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            Thread.sleep(3_000)
            compose.waitForIdle()
            val png = File(out, "screen.png")
            scenario.onActivity { activity ->
                val root: View = activity.findViewById(android.R.id.content)!!
                // The bitmap has the content root's exact size; the root must already be laid out,
                // or a zero size makes createBitmap throw.
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                // PNG is lossless, so the quality value of 100 has no effect.
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Screen: ${png.absolutePath}\nLog: ${log.absolutePath}")
        }
    }
}
