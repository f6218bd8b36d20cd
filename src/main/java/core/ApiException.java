/*
 * Reports a non-zero server reply code as an IOException, keeping the code and the data object for
 * callers that need them.
 */
package core;

import org.json.JSONObject;

import java.io.IOException;

/**
 * A server reply whose code is not 0: the code, the server's message and the reply's data.
 */
public class ApiException extends IOException {
    public final int code;
    public final JSONObject data;

    public ApiException(int code, String msg, JSONObject data) {
        super(msg);
        this.code = code;
        this.data = data;
    }
}
