package com.ss.android.newsapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A refused request. Its answer is {"message": "error" (or "session_expired"), "data":
 * {"error_code", "description", "name"}, "description"}: the clients read the error from data,
 * the description also from the top level.
 */
final class ApiError extends Exception {
    private static final long serialVersionUID = 1L;

    /** Error code of a request that needs a signed-in user. */
    static final int SESSION_EXPIRED = 105;

    final int code;
    /** A captcha image (Base64 PNG) the client must answer before asking again, or null. */
    String captcha;

    ApiError(int code, String description) {
        super(description);
        this.code = code;
    }

    JSONObject toJson() {
        try {
            JSONObject data = new JSONObject()
                    .put("error_code", code)
                    .put("description", getMessage())
                    .put("name", getMessage())
                    .putOpt("captcha", captcha);
            return new JSONObject()
                    .put("message", code == SESSION_EXPIRED ? "session_expired" : "error")
                    .put("data", data)
                    .put("description", getMessage());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
