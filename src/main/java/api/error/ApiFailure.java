/*
 * Turns a failed Retrofit call into one value. The Response constructor and the Throwable
 * constructor each set an error type, the raw status code and its HttpStatusGroup. For HTTP
 * failures they also parse an ErrorBody with the SDK's shared Gson. Failures without an HTTP
 * status carry -1 and HttpStatusGroup.UNKNOWN, and toString joins these into one line for logs.
 */
package api.error;

import com.google.gson.Gson;

import app.account.model.NoTokenException;
import app.sdk.config.DefaultApiConfig;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Api error containing information about error type, status code and error body.
 */
public class ApiFailure {

    public final ErrorType type;

    public final int statusCode;

    public final HttpStatusGroup errorStatus;

    public ErrorBody errorBody;

    public final Throwable cause;

    /**
     * Field initializers run before the constructor bodies, so gson is ready when the constructors
     * parse the error body.
     */
    public final Gson gson = DefaultApiConfig.getInstance().getGson();

    public ApiFailure(Response response) {
        this.cause = null;
        this.type = ErrorType.HTTP_ERROR;
        this.errorStatus = HttpStatusGroup.fromStatusCode(response.code());
        this.statusCode = response.code();
        // Any parse failure is printed and leaves errorBody null, so callers must check it. That
        // includes a response without an error body, whose string() call then throws.
        try {
            errorBody = gson.fromJson(response.errorBody().string(), ErrorBody.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ApiFailure(Throwable throwable) {
        this.cause = throwable;
        // Only these three exception types count as network errors. Anything not matched by the
        // later HttpException and NoTokenException branches falls through to UNKNOWN.
        if (throwable instanceof UnknownHostException
				|| throwable instanceof SocketTimeoutException
				|| throwable instanceof ConnectException) {
            this.type = ErrorType.NETWORK_ERROR;
            this.errorStatus = HttpStatusGroup.UNKNOWN;
            this.statusCode = -1;
        } else if (throwable instanceof HttpException) {
            HttpException exception = (HttpException) throwable;
            this.type = ErrorType.HTTP_ERROR;
            this.errorStatus = HttpStatusGroup.fromStatusCode(exception.code());
            this.statusCode= exception.code();
            try {
                errorBody = gson.fromJson(exception.response().errorBody().string(), ErrorBody.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (throwable instanceof NoTokenException) {
            this.type = ErrorType.NO_TOKEN;
            this.errorStatus = HttpStatusGroup.UNKNOWN;
            this.statusCode = -1;
        } else {
            this.type = ErrorType.UNKNOWN;
            this.errorStatus = HttpStatusGroup.UNKNOWN;
            this.statusCode = -1;
        }
    }

    public ErrorBody getErrorBody() {
        return errorBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public HttpStatusGroup getErrorStatus() {
        return errorStatus;
    }

    @Override
    public String toString() {
        // errorBody is shown in preference to cause. A socket timeout prints as
        // ApiFailure{NETWORK_ERROR, UNKNOWN -1, java.net.SocketTimeoutException...}.
        return "ApiFailure{" + type + ", " + errorStatus + " " + statusCode + (errorBody != null ? ", " + errorBody
                : cause != null ? ", " + cause : "") + "}";
    }
}
