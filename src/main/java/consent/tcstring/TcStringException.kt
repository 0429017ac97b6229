package consent.tcstring

/** A TC string that cannot be built from the given fields. */
class TcStringException(message: String) : RuntimeException(message)
