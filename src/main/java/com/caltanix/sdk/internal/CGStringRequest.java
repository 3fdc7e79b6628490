/*
 * A request that sends a caller-supplied string as the raw body, with the app's request headers,
 * and passes the decoded response text to the listener without parsing it. The two constructors
 * differ only in the HTTP method and the retry policy.
 */
package com.caltanix.sdk.internal;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.diandian.sdk.ddvolley.AuthFailureError;
import com.diandian.sdk.ddvolley.DefaultRetryPolicy;
import com.diandian.sdk.ddvolley.NetworkResponse;
import com.diandian.sdk.ddvolley.ParseError;
import com.diandian.sdk.ddvolley.Request;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class CGStringRequest extends Request<String> implements Proguard {
	private Response.Listener<String> listener;
	private String body;
	private Map<String, String> headers;

	public CGStringRequest(String url, String body
			, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// The POST constructor sets a 10 s timeout with no retries, so only one attempt is made.
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.body = body;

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
	 * This constructor sets no retry policy of its own, so the base request's default applies.
	 */
	public CGStringRequest(int method, String url, String body
			, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
		this.body = body;

		headers=new HashMap<>();
		Map<String, String> appHeader = RuntimeConstantsUtils.getRequestHeader();
		if (appHeader != null &&appHeader.size()>0){
			headers.putAll(appHeader);
		}
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// The body must be non-null whenever the request sends a body. It is encoded with the
		// platform default charset.
		return body.getBytes();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString =
					new String(response.data,
							HttpHeaderParser.parseCharset(response.headers));

			// Only charset decoding can fail here, so malformed JSON is not detected and is passed
			// to the listener as plain text.
			return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(String jsonString) {
		listener.onResponse(jsonString);
	}
}
