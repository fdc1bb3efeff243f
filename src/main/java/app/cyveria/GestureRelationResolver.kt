package app.cyveria

/**
 * Interface that abstracts the decisions regarding relationships between
 * gestures.
 *
 */
interface GestureRelationResolver {

    /**
     *
     * Determines whether it should permit another gesture (*other*) to recognize simultaneously
     * with given gesture (*gesture*).
     */
    fun canBeginSimultaneously(
        gesture: GestureBase<*>,
        other: GestureBase<*>
    ): Boolean

    /**
     *
     * Determines whether given gesture should await for failing *needed* gesture.
     */
    fun shouldRequireFailureOf(gesture: GestureBase<*>, needed: GestureBase<*>): Boolean

    /**
     *
     * Determines whether given gesture can be prevented by another gesture (*blocker*).
     */
    fun canBePreventedBy(gesture: GestureBase<*>, blocker: GestureBase<*>): Boolean

    /**
     *
     * Determines whether another gesture (*hindrance*) should prevent this gesture from recognition.
     */
    fun shouldBePreventedBy(gesture: GestureBase<*>, hindrance: GestureBase<*>): Boolean
}
