/*
 * One per-field validation error inside ErrorBody's errors list, filled by Gson. toString shows it
 * as field: message, for example email: must not be blank.
 */
package api.error;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FieldErrorDetail implements Serializable {

	@SerializedName("field")
	private String field;

	@SerializedName("message")
	private String message;

	@SerializedName("rejectedValue")
	private String rejectedValue;

	@SerializedName("code")
	private int code;

	public String getField() {
		return field;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return field + ": " + message;
	}
}
