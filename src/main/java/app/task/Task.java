/*
 * Base type for tasks whose whole work runs in one execute call.
 */
package app.task;

 abstract public class Task {
    public abstract void execute();
}
