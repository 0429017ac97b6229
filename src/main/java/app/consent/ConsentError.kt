package app.consent

/**
 * An SDK error as the callbacks and listeners receive it.
 */
class ConsentError(val message: String)
