// Stand-in for the vendor's Volley fork (com.diandian.sdk.ddvolley): error for a non-2xx HTTP status, carrying the response.
package com.diandian.sdk.ddvolley;

public class ServerError extends VolleyError {
    public ServerError(NetworkResponse response) {
        super(response);
    }
}
