package testing

import androidx.startup.InitializationProvider
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric

/**
 * What Android does for the app's process and Robolectric does not: it creates the manifest's
 * androidx.startup provider (the libraries' initializers), and ends the process's Koin graph after
 * the test, since each test's App starts a new one.
 */
class AppProcess : ExternalResource() {
    override fun before() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.brivoFen.gagarin.androidx-startup")
    }

    override fun after() {
        stopKoin()
    }
}
