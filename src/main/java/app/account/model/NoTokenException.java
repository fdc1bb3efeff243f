package app.account.model;

/** The session holds no token after the session check. */
public class NoTokenException extends Exception {
}
