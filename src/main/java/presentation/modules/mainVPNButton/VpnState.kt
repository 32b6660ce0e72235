/*
 * Enumerates exactly four states, none of which carries any data.
 */
package presentation.modules.mainVPNButton

enum class VpnState { ACTIVE, INACTIVE, LOADING, ERROR }
