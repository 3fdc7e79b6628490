/*
 * A POST request that sends its parameter map as a JSON body and parses the response body into a
 * JSONObject. parseNetworkResponse logs the URL and raw data and stores the network time;
 * deliverResponse later adds that time to the object before calling the listener. Server errors
 * that carry a body are logged and then handed to the base error handling unchanged.
 */
package com.caltanix.sdk.internal;

import android.text.TextUtils;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.LogUtil;
import com.diandian.sdk.ddvolley.AuthFailureError;
import com.diandian.sdk.ddvolley.DefaultRetryPolicy;
import com.diandian.sdk.ddvolley.NetworkResponse;
import com.diandian.sdk.ddvolley.ParseError;
import com.diandian.sdk.ddvolley.Request;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.ServerError;
import com.diandian.sdk.ddvolley.VolleyError;
import com.diandian.sdk.ddvolley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CGJsonCommonRequest extends Request<JSONObject> implements Proguard {
    private long netWorkTimeMs = 0;
    private Response.Listener<JSONObject> listener;
    private Map<String, String> parameters;

    public CGJsonCommonRequest(String url, Map<String, String> parameters,
                               Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.parameters = parameters;

        // A 10 s timeout with zero retries means exactly one attempt, so the backoff multiplier
        // never takes effect.
        setRetryPolicy(new DefaultRetryPolicy(
            10000, //默认超时时间 10s
            0, //默认最大尝试次数
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Because getBody is overridden below, this map reaches the wire only as the JSON body,
        // not form-encoded.
        return parameters;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Example: {"a":"1"} is sent as the bytes of {"a":"1"}, to match the JSON content type
        // declared below.
        return new JSONObject(parameters).toString().getBytes();
    }

    @Override
    public String getBodyContentType() {
        return String.format("application/json; charset=%s", "utf-8");
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse resp) {
        try {
            // Stored in a field because deliverResponse runs later and reads it there. It stays 0
            // if parsing is never reached.
            netWorkTimeMs = resp.networkTimeMs;
            String url = getUrl();
            LogUtil.terminal(LogUtil.LogType.m, LogUtil.NetLogType.rum, CGJsonRequest.class.getSimpleName(),
                String.format("report original url:%s", TextUtils.isEmpty(url) ? "null" : url));
            String jsonString =
                new String(resp.data, HttpHeaderParser.parseCharset(resp.headers));
            LogUtil.terminal(LogUtil.LogType.m, LogUtil.NetLogType.rum, CGJsonCommonRequest.class.getSimpleName(),
                String.format("report original data:%s", TextUtils.isEmpty(jsonString) ? "null" : jsonString));

            // A body that is not valid JSON becomes a ParseError, which goes to the error listener
            // instead of the response listener.
            return Response.success(new JSONObject(jsonString),
                HttpHeaderParser.parseCacheHeaders(resp));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {
        try {
            // A time of 0 counts as not recorded, so "network_time_ms" is added only for positive
            // times. If put fails, the listener is still called once with the object unchanged.
            if (netWorkTimeMs > 0) {
                jsonObject.put("network_time_ms", netWorkTimeMs);
            }
            listener.onResponse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onResponse(jsonObject);
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        // Only a ServerError that carries a response is logged; other errors pass straight to the
        // base method.
        if (volleyError instanceof ServerError && response != null) {
            try {

                String jsonString =
                    new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                LogUtil.terminal(LogUtil.LogType.e, LogUtil.NetLogType.rum, CGJsonCommonRequest.class.getSimpleName(),
                    String.format("response.data:%s,response.headers:%s,response.code:%d",
                        response.data,
                        response.headers,
                        response.statusCode));

                // The body is pretty-printed with a 4-space indent. A body that is not JSON throws
                // JSONException, which is caught and printed.
                LogUtil.terminal(LogUtil.LogType.e, LogUtil.NetLogType.rum, CGJsonCommonRequest.class.getSimpleName(), "parseNetworkError jsonObject:" + new JSONObject(jsonString).toString(4));


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The logging never changes the error, since the base result is always returned.
        return super.parseNetworkError(volleyError);
    }
}
