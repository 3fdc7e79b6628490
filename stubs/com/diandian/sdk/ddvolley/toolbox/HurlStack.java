// Stand-in for the vendor's Volley fork (com.diandian.sdk.ddvolley.toolbox): HttpURLConnection stack marker; RequestQueue does the HTTP itself.
package com.diandian.sdk.ddvolley.toolbox;

public class HurlStack {
    public HurlStack() {
    }
}
