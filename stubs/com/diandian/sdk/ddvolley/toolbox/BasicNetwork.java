// Stand-in for the vendor's Volley fork (com.diandian.sdk.ddvolley.toolbox): network handed to RequestQueue; it holds its stack, RequestQueue does the HTTP itself.
package com.diandian.sdk.ddvolley.toolbox;

public class BasicNetwork {
    private final HurlStack httpStack;

    public BasicNetwork(HurlStack httpStack) {
        this.httpStack = httpStack;
    }
}
