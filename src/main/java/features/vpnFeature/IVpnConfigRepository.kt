/*
 * Loads the Xray configuration for a server id, with success or failure wrapped in Result.
 */
package features.vpnFeature

import core.managers.vpnManager.models.XrayModel

interface IVpnConfigRepository {

    suspend fun getXrayConfiguration(
        serverId: String,
    ): Result<XrayModel>
}
