package app.logging

import q.a.a

class TimberDevLogger : DevLogger {
    override fun logInfo(tag: String, message: String) {
        a.d(tag).a(message)
    }

    override fun logError(tag: String, error: Throwable) {
        a.d(tag).c(error)
    }
}
