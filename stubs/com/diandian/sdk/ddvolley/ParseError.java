// Stand-in for the vendor's Volley fork (com.diandian.sdk.ddvolley): error for a response body that could not be parsed.
package com.diandian.sdk.ddvolley;

public class ParseError extends VolleyError {
    public ParseError(Throwable cause) {
        super(cause);
    }
}
