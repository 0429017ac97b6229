/*
 * States of the subscription, with UNKNOWN as the starting state before any is decided.
 */
package billing

enum class SubscriptionState {
    UNKNOWN,
    SUBSCRIPTION,
    FREE_USER
}
