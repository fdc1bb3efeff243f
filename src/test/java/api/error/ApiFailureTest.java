/*
 * Checks how ApiFailure sorts failures. A Retrofit HTTP error gets HTTP_ERROR, a status group and
 * the parsed JSON body. Unknown-host and connect errors count as network errors, and
 * NoTokenException gets NO_TOKEN. Anything else is UNKNOWN, with status -1 and no body.
 */
package api.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.net.ConnectException;
import java.net.UnknownHostException;

import app.account.model.NoTokenException;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

public class ApiFailureTest {

    /**
     * Builds an error response whose JSON body repeats the code as status, with message "no" and
     * one error on field "email".
     */
    static Response<Object> answer(int code) {
        return Response.error(code, ResponseBody.create("{\"status\":" + code + ",\"message\":\"no\",\"errors\":[{\"field\":\"email\"}]}",
                MediaType.get("application/json")));
    }

    @Test
    public void failuresAreClassifiedByKindAndStatusGroupWithTheParsedBody() {
        ApiFailure http = new ApiFailure(new HttpException(answer(503)));
        assertEquals(ErrorType.HTTP_ERROR, http.type);
        assertEquals(HttpStatusGroup.SERVER_ERROR, http.getErrorStatus());
        assertEquals("no", http.getErrorBody().getMessage());
        assertEquals("email", http.getErrorBody().getErrors().get(0).getField());
        // A 402 maps to the UNKNOWN group, unlike 503; ApiFailure can also be built straight from
        // a Response.
        assertEquals(HttpStatusGroup.UNKNOWN, new ApiFailure(answer(402)).getErrorStatus());

        assertEquals(ErrorType.NETWORK_ERROR, new ApiFailure(new UnknownHostException()).type);
        assertEquals(ErrorType.NETWORK_ERROR, new ApiFailure(new ConnectException()).type);
        assertEquals(ErrorType.NO_TOKEN, new ApiFailure(new NoTokenException()).type);
        ApiFailure other = new ApiFailure(new IllegalStateException());
        assertEquals(ErrorType.UNKNOWN, other.type);
        assertEquals(-1, other.getStatusCode());
        assertNull(other.getErrorBody());
    }
}
