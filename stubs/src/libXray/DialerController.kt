// Stand-in for libXray's DialerController (the Go library is not served): the hook the core calls
// with each outbound socket's descriptor so the VPN can protect it.
package libXray

interface DialerController {
    fun protectFd(fd: Long): Boolean
}
