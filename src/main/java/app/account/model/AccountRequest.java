package app.account.model;

import java.util.HashMap;

/** Account data the host sends as given: each entry is one JSON field. */
public class AccountRequest extends HashMap<String, Object> {
}
