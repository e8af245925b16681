package com.brirovel.jpsales.network;

import java.net.URL;

/**
 * The app's HTTP client: the served kevinsawicki HttpRequest, reached under the app's own package.
 */
public class HttpRequest extends com.github.kevinsawicki.http.HttpRequest {

    /**
     * Passes url and method straight to the parent; no behaviour is added.
     */
    public HttpRequest(CharSequence url, String method) throws HttpRequestException {
        super(url, method);
    }

    public HttpRequest(URL url, String method) throws HttpRequestException {
        super(url, method);
    }
}
