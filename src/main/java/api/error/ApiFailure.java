package api.error;

import com.google.gson.Gson;

import g.t.a.account.exception.NoTokenException;
import app.sdk.config.DefaultApiConfig;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import p.j_2;
import p.t;

/**
 * Api error containing information about error type, status code and error body.
 */
public class ApiFailure {

    public final ErrorType type;

    public final int statusCode;

    public final HttpStatusGroup errorStatus;

    public ErrorBody errorBody;

    public final Throwable cause;

    public final Gson gson = DefaultApiConfig.getInstance().getGson();

    /**
     * Builds an HTTP failure from a response. The cause stays null, and statusCode and errorStatus
     * are read from the same value.
     */
    public ApiFailure(t response) {
        this.cause = null;
        this.type = ErrorType.HTTP_ERROR;
        this.errorStatus = HttpStatusGroup.fromStatusCode(response.b());
        this.statusCode = response.b();
        try {
            // If the body cannot be parsed, the error is only printed and errorBody stays null.
            // The failure object is still built.
            errorBody = gson.fromJson(response.d().p(), ErrorBody.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sorts a throwable by its type. Unknown host, socket timeout and connect failures count as
     * network errors. Any type not listed here becomes UNKNOWN. Every non-HTTP branch uses status
     * -1 and leaves errorBody null.
     */
    public ApiFailure(Throwable throwable) {
        this.cause = throwable;
        if (throwable instanceof UnknownHostException
				|| throwable instanceof SocketTimeoutException
				|| throwable instanceof ConnectException) {
            this.type = ErrorType.NETWORK_ERROR;
            this.errorStatus = HttpStatusGroup.UNKNOWN;
            this.statusCode = -1;
        } else if (throwable instanceof j_2) {
            j_2 exception = (j_2) throwable;
            this.type = ErrorType.HTTP_ERROR;
            this.errorStatus = HttpStatusGroup.fromStatusCode(exception.a());
            this.statusCode= exception.a();
            try {
                errorBody = gson.fromJson(exception.c().d().p(), ErrorBody.class);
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

    /**
     * May return null: always for non-HTTP failures, and when the body failed to parse.
     */
    public ErrorBody getErrorBody() {
        return errorBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public HttpStatusGroup getErrorStatus() {
        return errorStatus;
    }
}
