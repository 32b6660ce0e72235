/*
 * Logging helpers over Napier for the warn, error and info levels. Each level takes a string or
 * any object as the message, and a string or any object as the tag. Objects become JSON text, an
 * object tag becomes its simple class name, and every call ends in the string-and-string overload.
 */
package utils.extensions

import io.github.aakira.napier.Napier
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

// Log messages

private const val TAG = "RRR"

/**
 * A null message is logged as the text NULL.
 */
fun logw(message: String?, tag: String = TAG) =
    Napier.w((message ?: "NULL"), tag = checkTag(tag))

fun logw(message: String?, tag: Any) =
    logw(message, tag::class.simpleName ?: "")

fun logw(clazz: Any?, tag: String = TAG) =
    logw(clazz.toJson(), tag)

fun logw(clazz: Any?, tag: Any) =
    logw(clazz.toJson(), tag::class.simpleName ?: "")

fun loge(message: String?, tag: String = TAG) =
    Napier.e((message ?: "NULL"), tag = checkTag(tag))

fun loge(message: String?, tag: Any) =
    loge(message, tag::class.simpleName ?: "")

fun loge(clazz: Any?, tag: String = TAG) =
    loge(clazz.toJson(), tag)

fun loge(clazz: Any?, tag: Any) =
    loge(clazz.toJson(), tag::class.simpleName ?: "")

fun logi(message: String?, tag: String = TAG) =
    Napier.i((message ?: "NULL"), tag = checkTag(tag))

fun logi(message: String?, tag: Any) =
    logi(message, tag::class.simpleName ?: "")

fun logi(clazz: Any?, tag: String = TAG) =
    logi(clazz.toJson(), tag)

fun logi(clazz: Any?, tag: Any) =
    logi(clazz.toJson(), tag::class.simpleName ?: "")

/**
 * An empty class name from the object-tag overloads, as for an anonymous object, also falls back
 * to TAG here.
 */
private fun checkTag(tag: String): String =
    if (tag.isNotBlank()) tag else TAG

/**
 * If encoding throws, the object's toString form is logged instead.
 */
@Suppress("TooGenericExceptionCaught")
private inline fun <reified T> T.toJson(): String =
    try {
        Json.encodeToString(serializer<T>(), this)
    } catch (e: Exception) {
        "$this"
    }
