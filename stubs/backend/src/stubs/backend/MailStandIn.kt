// Stand-in for the mail server the app reads its host list from (the real mailbox cannot be
// had): GreenMail's IMAP server on this machine, holding the mailbox that get/backend/hosts names
// and a mail from the trusted sender whose body carries a host list (both from data.json).
package stubs.backend

import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup
import jakarta.mail.Message
import jakarta.mail.Session
import jakarta.mail.internet.InternetAddress
import jakarta.mail.internet.MimeMessage
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class MailStandIn(private val data: JsonObject) {
    private val imap = data.getValue("hosts").jsonObject.getValue("imap").jsonObject
    private val mail = data.getValue("mail").jsonObject
    private var greenMail: GreenMail? = null

    fun start() {
        val port = imap.getValue("imapPort").jsonPrimitive.int
        val host = imap.getValue("imapHost").jsonPrimitive.content
        check(!imap.getValue("useTls").jsonPrimitive.boolean) { "the stand-in serves plain IMAP" }
        val server = GreenMail(ServerSetup(port, host, ServerSetup.PROTOCOL_IMAP))
        server.start()
        val user = imap.getValue("username").jsonPrimitive.content
        server.setUser(user, user, imap.getValue("password").jsonPrimitive.content)
        val message = MimeMessage(Session.getInstance(java.util.Properties())).apply {
            setFrom(InternetAddress(mail.getValue("from").jsonPrimitive.content))
            setRecipient(Message.RecipientType.TO, InternetAddress(user))
            subject = "hosts"
            setText("Current hosts:\n" + mail.getValue("body").toString())
        }
        server.getUserManager().getUser(user).deliver(message)
        greenMail = server
        println("[mail] IMAP on $host:$port for $user")
    }

    fun stop() {
        greenMail?.stop()
    }
}
