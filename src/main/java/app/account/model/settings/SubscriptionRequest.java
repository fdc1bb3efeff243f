package app.account.model.settings;

import java.util.HashMap;

/** Subscriptions the host sends as given, each name mapped to whether it is on. */
public class SubscriptionRequest extends HashMap<String, Object> {
}
