/*
 * Stand-in for lite-http's HttpException: why a request failed.
 */
package com.litesuits.http.exception;

public class HttpException extends Exception {
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
