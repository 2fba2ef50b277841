package com.ss.android.newsapi;

import java.util.Map;

/** A request to the news API stand-in: its path and its parameters (query and form body). */
final class ApiRequest {
    final String path;
    final Map<String, String> params;
    /** The server's URL as the client named it, for the URLs of the answer. */
    final String base;
    /** The address the request came from. */
    final String client;

    ApiRequest(String path, Map<String, String> params, String base, String client) {
        this.path = path;
        this.params = params;
        this.base = base;
        this.client = client;
    }

    /** The parameter, or "" when absent. */
    String text(String name) {
        String value = params.get(name);
        return value == null ? "" : value.trim();
    }

    /** The parameter as a number, or the fallback when absent or not a number. */
    long number(String name, long fallback) {
        try {
            return Long.parseLong(text(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The parameter as a number; an error answer when absent or not a positive number. */
    long id(String name) throws ApiError {
        long value = number(name, 0L);
        if (value <= 0L) {
            throw new ApiError(1001, "missing or bad parameter: " + name);
        }
        return value;
    }

    /** The parameter; an error answer when absent or empty. */
    String required(String name) throws ApiError {
        String value = text(name);
        if (value.length() == 0) {
            throw new ApiError(1001, "missing parameter: " + name);
        }
        return value;
    }
}
