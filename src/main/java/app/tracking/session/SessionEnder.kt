/*
 * Ends a tracking session by id through the session tracker.
 */
package app.tracking.session

import tracking.session.SessionTracker

class SessionEnder(
    private val repo: SessionTracker
) {

    fun endSession(sessionId: String) = repo.endSession(sessionId)
}
