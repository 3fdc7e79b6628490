/*
 * A request that form-url-encodes its parameters, sends them with the app's request headers and
 * parses the response into a JSONObject. For every URL except one fixed endpoint,
 * parseNetworkResponse also reports the request to CGRum: service name, status, duration, sizes,
 * bodies and start/end times. deliverResponse adds the recorded network time before calling the
 * listener. The construction time serves as the request's start time.
 */
package com.caltanix.sdk.internal;

import android.text.TextUtils;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.diandian.sdk.ddvolley.AuthFailureError;
import com.diandian.sdk.ddvolley.DefaultRetryPolicy;
import com.diandian.sdk.ddvolley.NetworkResponse;
import com.diandian.sdk.ddvolley.ParseError;
import com.diandian.sdk.ddvolley.Request;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CGJsonRequest extends Request<JSONObject> implements Proguard {
    private long netWorkTimeMs = 0;
    /**
     * Set in the constructor, not when the request is sent, so the reported start includes any
     * time spent queued.
     */
    private long requestStartTs = 0;
    private Response.Listener<JSONObject> listener;
    /**
     * The empty default is kept when the method-taking constructor gets null parameters, so the
     * body is then empty.
     */
    private Map<String, String> parameters = new HashMap<>();
    private Map<String, String> headers;

    public CGJsonRequest(int method, String url, Map<String, String> parameters,
                         Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        requestStartTs = System.currentTimeMillis();
        this.listener = listener;
        // The caller's map is changed by adding "domain" = "funsdk" and is kept by reference, so
        // later edits by the caller show up in the body.
        if(parameters!=null){
            parameters.put("domain", "funsdk");
            this.parameters = parameters;
        }
        headers=new HashMap<>();
        // Header entries are copied now, so later changes to the app header map do not reach this
        // request.
        Map<String, String> appHeader = RuntimeConstantsUtils.getRequestHeader();
        if (appHeader != null &&appHeader.size()>0){
            headers.putAll(appHeader);
        }
        // A 20 s timeout with zero retries gives one attempt only.
        setRetryPolicy(new DefaultRetryPolicy(
            20000, //默认超时时间 20s
            0, //默认最大尝试次数
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
    }

    /**
     * Unlike the other constructor, this one adds no "domain" entry, and a null map replaces the
     * empty default. It uses a 10 s timeout.
     */
    public CGJsonRequest(String url, Map<String, String> parameters,
                         Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        requestStartTs = System.currentTimeMillis();
        this.listener = listener;
        this.parameters = parameters;

        headers=new HashMap<>();
        Map<String, String> appHeader = RuntimeConstantsUtils.getRequestHeader();
        if (appHeader != null &&appHeader.size()>0){
            headers.putAll(appHeader);
        }
        setRetryPolicy(new DefaultRetryPolicy(
            10000, //默认超时时间 10s
            0, //默认最大尝试次数
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
    }

    /**
     * This must be called before the request is sent, because getHeaders returns this map. A
     * second call replaces the earlier Authorization value.
     */
    public void setAuth(String authKey) {
        headers.put("Authorization", authKey);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }


    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return parameters;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Example: {a="1 2", b="x&y"} gives "a=1+2&b=x%26y". The pair order follows the map's
        // iteration order, which a HashMap does not fix.
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (encodedParams.length() > 0) {
                    encodedParams.append('&');
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return encodedParams.toString().getBytes();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            netWorkTimeMs = response.networkTimeMs;
            String jsonString =
                new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // For the one URL compared here, only the raw response is logged. Every other URL is
            // also reported to CGRum.
            if("https://devops-ts.telemetry.example/ts".equals(getUrl())){
                //如果是TS，就不上报了
                LogUtil.terminal(LogUtil.LogType.d, null, CGJsonRequest.class.getSimpleName(), String.format("report original data:%s", TextUtils.isEmpty(jsonString) ? "null" : jsonString));
            }else {
                try {
                    // service_name is read from the request parameters and defaults to "" when
                    // absent.
                    String serviceName = getParams().containsKey("service_name") ? getParams().get("service_name") : "";
                    JSONObject bodyObject = new JSONObject(getParams());
                    LogUtil.terminal(LogUtil.LogType.d, null, CGJsonRequest.class.getSimpleName(), String.format("report original data:%s", TextUtils.isEmpty(jsonString) ? "null" : jsonString));
                    // Only status code 200 counts as "success"; for example, 204 is reported as
                    // "failure".
                    String status = response.statusCode == 200 ? "success" : "failure";
                    // The duration is cast to int milliseconds. Sizes are character counts of the
                    // request JSON and the response text, and each report gets a fresh UUID.
                    CGRum.getInstance().traceServiceMonitoring(serviceName,
                            getUrl(),
                            status,
                            (int) netWorkTimeMs,
                            bodyObject.toString().length(),
                            jsonString.length(),
                            bodyObject.toString(),
                            DeviceUtils.createUuid(),
                            "sdk",
                            requestStartTs,
                            System.currentTimeMillis(),
                            jsonString);
                } catch (AuthFailureError error) {
                    error.printStackTrace();
                }
            }

            // Reporting happens before the JSON parse, so a body that is not JSON is still
            // reported and then becomes a ParseError.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {
        try {
            // A time of 0 means not measured, so the key is left out. On a JSONException, the
            // listener still receives the object once.
            if (netWorkTimeMs > 0) {
                jsonObject.put("network_time_ms", netWorkTimeMs);
            }
            listener.onResponse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onResponse(jsonObject);
        }
    }
}
