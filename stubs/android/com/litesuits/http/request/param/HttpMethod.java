/*
 * Stand-in for lite-http's HTTP methods.
 */
package com.litesuits.http.request.param;

public enum HttpMethod {
    Get, Post
}
