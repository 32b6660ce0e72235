/*
 * Binds DefaultVpnManager as the single IVpnManager, taking its SharedManager from the same Koin
 * graph.
 */
package com.brivoFen.gagarin.modules

import com.brivoFen.gagarin.service.DefaultVpnManager
import core.managers.vpnManager.IVpnManager
import org.koin.dsl.module

val vpnManagerModule = module {
    single<IVpnManager> {
        DefaultVpnManager(sharedManager = get())
    }
}
