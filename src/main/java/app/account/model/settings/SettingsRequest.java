package app.account.model.settings;

import java.util.HashMap;

/** Client settings the host sends as given: each entry is one JSON field. */
public class SettingsRequest extends HashMap<String, Object> {
}
