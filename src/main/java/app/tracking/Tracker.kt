package app.tracking

interface Tracker {
    /**
     * By default ends the first started session, or nothing if none.
     */
    fun endSession(sessionId: String = getSessionId())

    /* Returns the id of the first started session, or an empty string if there is none */
    fun getSessionId(): String
}
