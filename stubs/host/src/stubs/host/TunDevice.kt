// Stand-in for the system's tun device under Robolectric: a shadow of VpnService.Builder, registered
// in robolectric.properties. Android's VpnService hands the builder's configuration to the system,
// which creates the tun interface; here establish() keeps that configuration for the tests to read
// and hands back a descriptor of a plain file in the service's cache folder. The package check of
// addAllowedApplication/addDisallowedApplication asks the app's PackageManager, as the system does,
// and address literals are parsed by the JVM's InetAddress (Android's parseNumericAddress is not on it).
// TunDescriptor lets ParcelFileDescriptor.detachFd hand out the descriptor's number on a plain JVM,
// which lacks libcore's fd owner tags; the number stays owned by the JVM's file object.
package stubs.host

import android.net.LinkAddress
import android.net.RouteInfo
import android.net.VpnService
import android.os.ParcelFileDescriptor
import com.android.internal.net.VpnConfig
import libcore.io.IoUtils
import java.io.File
import java.io.FileDescriptor
import java.net.InetAddress
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowIoUtils
import org.robolectric.util.ReflectionHelpers

@Implements(VpnService.Builder::class)
class TunDevice {
    @RealObject
    private lateinit var builder: VpnService.Builder

    private val service: VpnService get() = ReflectionHelpers.getField(builder, "this$0")

    @Implementation
    protected fun verifyApp(packageName: String) {
        service.packageManager.getApplicationInfo(packageName, 0)
    }

    /**
     * InetAddress.getByName also resolves host names, so a name that Android would reject with
     * IllegalArgumentException is accepted here.
     */
    @Implementation
    protected fun addAddress(address: String, prefixLength: Int): VpnService.Builder = builder.addAddress(InetAddress.getByName(address), prefixLength)

    @Implementation
    protected fun addRoute(address: String, prefixLength: Int): VpnService.Builder = builder.addRoute(InetAddress.getByName(address), prefixLength)

    @Implementation
    protected fun addDnsServer(address: String): VpnService.Builder = builder.addDnsServer(InetAddress.getByName(address))

    /**
     * This always returns a plain file's descriptor, while Android's establish returns null when
     * the app is not prepared for VPN.
     */
    @Implementation
    protected fun establish(): ParcelFileDescriptor {
        val config: VpnConfig = ReflectionHelpers.getField(builder, "mConfig")
        config.addresses = ReflectionHelpers.getField<List<LinkAddress>>(builder, "mAddresses")
        config.routes = ReflectionHelpers.getField<List<RouteInfo>>(builder, "mRoutes")
        established = config
        return ParcelFileDescriptor.open(File(service.cacheDir, "tun0").apply { createNewFile() }, ParcelFileDescriptor.MODE_READ_WRITE)
    }

    companion object {
        /** The configuration of the last interface the app established. */
        @Volatile
        var established: VpnConfig? = null
    }
}

@Implements(IoUtils::class)
class TunDescriptor : ShadowIoUtils() {
    companion object {
        @JvmStatic
        @Implementation
        fun acquireRawFd(fd: FileDescriptor): Int = ReflectionHelpers.getField(fd, "fd")
    }
}
