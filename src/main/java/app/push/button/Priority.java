/*
 * Maps the payload's priority label to a NotificationCompat priority value. fromLabel is
 * case-sensitive and returns UNKNOWN for null or unmatched labels, which carries NORMAL's values.
 */
package app.push.button;

public enum Priority {

    NORMAL("NORMAL", 0, 3),
    HIGH("HIGH", 1, 4),
    UNKNOWN("UNKNOWN", 0, 3);

    private final String label;
    /**
     * Value passed to NotificationCompat.Builder.setPriority by setPriority.
     */
    private final int priority;
    private final int code;

    Priority(String label, int priority, int code) {
        this.label = label;
        this.priority = priority;
        this.code = code;
    }

    public static Priority fromLabel(String label) {
        for (Priority priority : Priority.values()) {
            if (priority.getLabel().equals(label)) {
                return priority;
            }
        }
        return Priority.UNKNOWN;
    }

    public String getLabel() {
        return label;
    }

    public int getPriority() {
        return priority;
    }

}
