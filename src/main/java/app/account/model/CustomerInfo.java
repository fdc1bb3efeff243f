package app.account.model;

import java.util.HashMap;

/** The signed-in customer's data as the backend returns it: each JSON field one entry. */
public class CustomerInfo extends HashMap<String, Object> {
}
