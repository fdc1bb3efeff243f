/*
 * Maps an HTTP status code to a group through inclusive IntRange bounds. Most groups cover a
 * single code, and SERVER_ERROR covers 500 to 599.
 */
package api.error;

import api.error.range.IntRange;

public enum HttpStatusGroup {

    BAD_REQUEST(400, 400),

    UNAUTHORIZED(401, 401),

    FORBIDDEN(403, 403),

    NOT_FOUND(404, 404),

    RANGE_NOT_SATISFIABLE(416, 416),

    SERVER_ERROR(500, 599),

    UNKNOWN(-1, -1);

    HttpStatusGroup(int rangeFrom, int rangeTo) {
        range = new IntRange(rangeFrom, rangeTo);
    }

    private final IntRange range;

    /**
     * Checks groups in declaration order and returns the first match. 503 gives SERVER_ERROR,
     * while 402 or 302 match nothing and give UNKNOWN.
     */
    public static HttpStatusGroup fromStatusCode(int statusCode) {
        HttpStatusGroup[] values = HttpStatusGroup.values();
        for (HttpStatusGroup value : values) {
            if (value.contains(statusCode)) {
                return value;
            }
        }
        return UNKNOWN;
    }

    public final boolean contains(int statusCode) {
        return range.contains(statusCode);
    }
}
