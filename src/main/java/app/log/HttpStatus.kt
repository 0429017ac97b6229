package app.log

/** The HTTP status codes the configuration fetch tells apart. */
enum class HttpStatus(val code: Int) { OK(200), FORBIDDEN(403), NOT_FOUND(404) }
