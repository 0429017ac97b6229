package app.log

/** The HTTP status codes the consent SDK tells apart; NO_INTERNET (0) stands for no answer at all. */
enum class HttpStatus(val code: Int) { OK(200), BAD_REQUEST(400), FORBIDDEN(403), NOT_FOUND(404), NO_INTERNET(0) }
