package com.ss.android.http.legacy.params;

/**
 * One name/value parameter of an HTTP request (query or form body).
 */
public class RequestParam {

    private final String name;
    private final String value;

    public RequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
