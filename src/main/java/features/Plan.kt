/*
 * Sealed set of subscription plans by length, each carrying its cost as a string.
 */
package features

/**
 * Each data class overrides cost, so it takes part in equals and copy.
 */
sealed class Plan(
    open val cost: String,
) {

    data class Monthly1(
        override val cost: String,
    ) : Plan(cost)

    data class Monthly3(
        override val cost: String,
    ) : Plan(cost)

    data class Monthly6(
        override val cost: String,
    ) : Plan(cost)

    data class Annual(
        override val cost: String,
    ) : Plan(cost)
}
