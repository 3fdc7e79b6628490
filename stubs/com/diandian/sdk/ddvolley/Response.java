// Stand-in for the vendor's Volley fork (com.diandian.sdk.ddvolley): outcome of parseNetworkResponse and the listener interfaces.
package com.diandian.sdk.ddvolley;

public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    final T result;
    final Cache.Entry cacheEntry;
    final VolleyError error;

    private Response(T result, Cache.Entry cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(null, null, error);
    }

    boolean isSuccess() {
        return error == null;
    }
}
