/*
 * Serializable user record whose four nullable fields default to null, so an instance can be built
 * empty and filled later.
 */
package core.managers.vpnManager.models

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * Opt-in is needed because EncodeDefault is experimental; unannotated fields follow the format's
 * own default-encoding setting.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class User(
    var email: String? = null,
    // Left out of the output while unset
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    var flow: String? = null,
    var encryption: String? = null,
    var id: String? = null
)
