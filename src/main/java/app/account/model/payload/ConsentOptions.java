package app.account.model.payload;

import java.util.HashMap;

/** Agreements given at registration, each name mapped to whether it was accepted. */
public class ConsentOptions extends HashMap<String, Boolean> {
}
