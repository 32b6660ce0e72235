/*
 * Use this instance rather than Json.Default so that model encoding keeps these settings.
 */
package core.managers.vpnManager.models

import kotlinx.serialization.json.Json

/**
 * Encodes and decodes the Xray models: defaults are written, unknown keys are skipped.
 */
val json: Json = Json {
    encodeDefaults = true
    ignoreUnknownKeys = true
}
