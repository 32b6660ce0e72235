// Starts the stand-ins of stubs/backend (the backend API, its connectivity check and the hosts
// mailbox) until the process is stopped.
package stubs.backend

import java.io.File

fun main(args: Array<String>) {
    val dir = File(args.firstOrNull() ?: "stubs/backend")
    val backend = BackendStandIn(dir)
    backend.start()
    MailStandIn(backend.data).start()
    Thread.currentThread().join()
}
