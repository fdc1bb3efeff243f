/*
 * Empty marker type that each bus implements to identify itself to listeners.
 */
package app.events;

public interface EventSource {
}
