/*
 * Collects a base URL and name/value parameters, and build appends the encoded parameters to the
 * base's query while keeping any fragment at the end. Integer and long values are stored as
 * decimal strings. getParams returns the live list, so changes made through it appear in later
 * build calls.
 */
package com.ss.android.common.util;

import com.ss.android.http.legacy.params.RequestParam;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a URL from a base and query parameters. The parameters can also be read back as a
 * list, for a form body.
 */
public class UrlBuilder {

    private String url;
    private final List<RequestParam> params = new ArrayList<RequestParam>();

    public UrlBuilder() {
    }

    public UrlBuilder(String url) {
        this.url = url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addParam(String name, String value) {
        params.add(new RequestParam(name, value));
    }

    public void addParam(String name, int value) {
        params.add(new RequestParam(name, String.valueOf(value)));
    }

    public void addParam(String name, long value) {
        params.add(new RequestParam(name, String.valueOf(value)));
    }

    public List<RequestParam> getParams() {
        return params;
    }

    /** The base URL with the parameters appended to its query. */
    public String build() {
        // A null base builds as empty, so parameters alone give "?" followed by the query.
        String base = url == null ? "" : url;
        if (params.isEmpty()) {
            return base;
        }
        String query;
        try {
            // An unsupported-encoding error from NetworkUtils is rethrown unchecked.
            query = NetworkUtils.encodeParams(params);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // The fragment is cut off first so the query lands before it: base "a?x=1#top" with query
        // q gives "a?x=1&q#top".
        int hash = base.indexOf('#');
        String fragment = "";
        if (hash >= 0) {
            fragment = base.substring(hash);
            base = base.substring(0, hash);
        }
        // With no '?' the separator is '?'; a trailing '?' or '&' needs none, which 0 stands for;
        // otherwise '&' joins the existing query.
        char sep = base.indexOf('?') < 0 ? '?' : (base.endsWith("?") || base.endsWith("&") ? 0 : '&');
        StringBuilder sb = new StringBuilder(base);
        if (sep != 0) {
            sb.append(sep);
        }
        return sb.append(query).append(fragment).toString();
    }

    @Override
    public String toString() {
        return build();
    }
}
