/*
 * Holds the JSON error body returned by the API, mapped by Gson through the SerializedName keys,
 * together with a list of per-field errors.
 */
package api.error;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ErrorBody implements Serializable {

	@SerializedName("status")
	private int status;

	@SerializedName("error")
	private String error;

	@SerializedName("message")
	private String message;

	@SerializedName("path")
	private String path;

	@SerializedName("errorCode")
	private String errorCode;

	@SerializedName("errors")
	private List<FieldErrorDetail> errors;

	public List<FieldErrorDetail> getErrors() {
		// A missing errors array yields a fresh empty list, so callers can iterate without a null
		// check; adding to that list changes nothing stored here.
		return errors != null ? errors : new ArrayList<>();
	}

	public String getMessage() {
		return message;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return status + " " + error + ": " + message + " (" + errorCode + ", " + path + ")" + (errors == null ? "" : " " + errors);
	}
}
