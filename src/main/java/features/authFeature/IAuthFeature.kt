package features.authFeature

/**
 * Logout and account removal report their outcome through Result, so callers must check it.
 */
interface IAuthFeature {
    fun check(): Boolean
    suspend fun logOut(): Result<Unit>
    suspend fun removeAccount(): Result<Unit>
}
