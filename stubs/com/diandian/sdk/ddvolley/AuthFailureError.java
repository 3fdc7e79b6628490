// Stand-in for the vendor's Volley fork (com.diandian.sdk.ddvolley): error a request may throw from getHeaders/getParams/getBody.
package com.diandian.sdk.ddvolley;

public class AuthFailureError extends VolleyError {
    public AuthFailureError() {
        super();
    }
}
