package com.facebook;

/** Stand-in for the Facebook SDK's Graph request methods. */
public enum HttpMethod {
    GET,
    POST,
    DELETE
}
