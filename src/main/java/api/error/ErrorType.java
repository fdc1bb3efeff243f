package api.error;

/**
 * Enum for values of errors
 */
public enum ErrorType {

	/**
	 * Occurs when request got bad status response.
	 */
	HTTP_ERROR,

	/**
	 * Occurs when request failed in communication with a server.
	 */
	NETWORK_ERROR,

	/**
	 * Occurs when request was send without token.
	 */
	NO_TOKEN,

	/**
	 * Occurs when request failed for other reason.
	 */
	UNKNOWN;

}
