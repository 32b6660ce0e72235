/*
 * NO_ERROR is declared first, so its ordinal is 0; the other values follow in declaration order.
 */
package utils.inapp_review

/** Outcomes of a review request. */
enum class ReviewCode {
    NO_ERROR,
    CANCEL,
    STORE_NOT_FOUND,
    INVALID_REQUEST,
    INTERNAL_ERROR,
    APP_NOT_RELEASED,
    CONDITIONS_NOT_MET,
    STORE_OUTDATED,
    REQUEST_LIMIT_REACHED,
    REVIEW_EXISTS,
    RATING_SUBMITTED,
    COMMENT_SUBMITTED,
}
