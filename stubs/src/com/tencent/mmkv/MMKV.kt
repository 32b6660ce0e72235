// Stand-in for MMKV (com.tencent.mmkv), whose native store does not load on a plain JVM: only the
// members the app calls. Each store is a properties file under the root that initialize() sets,
// read again on every access so that several processes see each other's writes.
package com.tencent.mmkv

import android.content.Context
import java.io.File
import java.util.Properties

class MMKV private constructor(private val file: File) {

    private fun load() = Properties().apply { if (file.exists()) file.inputStream().use { load(it) } }

    private fun put(key: String, value: String): Boolean = synchronized(lock) {
        val properties = load()
        properties.setProperty(key, value)
        file.outputStream().use { properties.store(it, null) }
        true
    }

    private fun get(key: String): String? = synchronized(lock) { load().getProperty(key) }

    fun encode(key: String, value: Boolean): Boolean = put(key, "b:$value")

    fun encode(key: String, value: String): Boolean = put(key, "s:$value")

    fun encode(key: String, value: Set<String>): Boolean = put(key, "S:" + value.joinToString("\n"))

    fun decodeBool(key: String): Boolean = get(key)?.removePrefix("b:")?.toBooleanStrictOrNull() ?: false

    fun decodeString(key: String): String? = get(key)?.takeIf { it.startsWith("s:") }?.removePrefix("s:")

    /**
     * Elements that hold a newline come back split and empty elements are dropped, which MMKV does
     * not do.
     */
    fun decodeStringSet(key: String): Set<String>? =
        get(key)?.takeIf { it.startsWith("S:") }?.removePrefix("S:")?.split("\n")?.filter { it.isNotEmpty() }?.toSet()

    companion object {
        const val SINGLE_PROCESS_MODE = 1
        const val MULTI_PROCESS_MODE = 2

        private val lock = Any()
        private var root: File? = null

        @JvmStatic
        fun initialize(context: Context): String {
            val dir = File(context.filesDir, "mmkv").apply { mkdirs() }
            root = dir
            return dir.path
        }

        @JvmStatic
        fun mmkvWithID(id: String, mode: Int): MMKV {
            val dir = root ?: throw IllegalStateException("You should Call MMKV.initialize() first.")
            return MMKV(File(dir, "$id.properties"))
        }
    }
}
