/*
 * Lists the plan choices a user can select. PayWallViewModel maps each choice to one loaded Plan
 * subclass when subscribing.
 */
package presentation.modules.paywall

enum class PlanType {
    ANNUAL,
    MONTHLY1,
    MONTHLY3,
    MONTHLY6,
}
