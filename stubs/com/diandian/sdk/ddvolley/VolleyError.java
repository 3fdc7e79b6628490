// Stand-in for the vendor's Volley fork (com.diandian.sdk.ddvolley): base error handed to Response.ErrorListener.
package com.diandian.sdk.ddvolley;

public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError() {
        super();
        this.networkResponse = null;
    }

    public VolleyError(String message) {
        super(message);
        this.networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        this.networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        super(response != null ? "HTTP status " + response.statusCode : null);
        this.networkResponse = response;
    }
}
