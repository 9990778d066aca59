/*
 * Stand-in for lite-http's Response: status, body text and the failure, if any.
 */
package com.litesuits.http.response;

public class Response {
    private final int code;
    private final String body;
    private final Exception error;

    public Response(int code, String body, Exception error) {
        this.code = code;
        this.body = body;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null && code >= 200 && code < 300;
    }

    public String getString() {
        return body;
    }

    public Exception getError() {
        return error;
    }

    @Override
    public String toString() {
        return "Response{" + code + ", " + body + (error == null ? "" : ", " + error) + "}";
    }
}
