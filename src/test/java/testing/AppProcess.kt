/*
 * Provides the JUnit rule that every test here uses to start the androidx.startup initializers
 * before the test body and to stop Koin afterwards.
 */
package testing

import androidx.startup.InitializationProvider
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric

/**
 * What Android does for the app's process and Robolectric does not: it creates the manifest's
 * androidx.startup provider (the libraries' initializers), and ends the process's Koin graph after
 * the test, whatever happened, since each test's App starts a new one.
 */
class AppProcess : TestRule {
    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            try {
                // The authority must match the provider's declared authority, and the provider is
                // set up before the test body runs.
                Robolectric.setupContentProvider(InitializationProvider::class.java, "com.brivoFen.gagarin.androidx-startup")
                base.evaluate()
            } finally {
                // This runs in finally, so Koin is stopped even when the test throws, and the next
                // test's App can start Koin again.
                stopKoin()
            }
        }
    }
}
