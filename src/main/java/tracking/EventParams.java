/*
 * Collects typed event parameters into one HashMap through chained Builder puts; a repeated key
 * keeps the last value. AnalyticsEvent copies this map when an event is constructed.
 */
package tracking;

import java.io.Serializable;
import java.util.HashMap;

public class EventParams {

	public final HashMap<String, Object> params;

	public EventParams(HashMap<String, Object> params) {
		this.params = params;
	}

	public HashMap<String, Object> getParams() {
		return params;
	}

	public static class Builder {

		public final HashMap<String, Object> params = new HashMap<>();

		public Builder putFloat(String key, float value) {
			this.params.put(key, value);
			return this;
		}

		public Builder putInt(String key, int value) {
			this.params.put(key, value);
			return this;
		}

		public Builder putSerializable(String key, Serializable value) {
			this.params.put(key, value);
			return this;
		}

		public Builder putObject(String key, Object value) {
			this.params.put(key, value);
			return this;
		}

		public Builder putString(String key, String value) {
			this.params.put(key, value);
			return this;
		}

		public EventParams.Builder putBoolean(String key, boolean value) {
			this.params.put(key, value);
			return this;
		}

		public EventParams build() {
			// The builder's own map is handed over without copying, so puts made after build also
			// change the built EventParams.
			return new EventParams(params);
		}
	}
}
