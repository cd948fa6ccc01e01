/*
 * Volley request that sends a map of parameters as a URL-encoded form body and parses the reply
 * into a JSONObject. The caller builds it with a URL, parameters and two listeners, may add an
 * Authorization header with setAuth, and then queues it. Volley calls getHeaders and getBody when
 * sending and parseNetworkResponse on the reply, then calls deliverResponse or the error listener
 * with the result.
 */
package com.obterex.sdk.internal;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObterexJsonRequest extends Request<JSONObject> {
    private Response.Listener<JSONObject> listener;
    private Map<String, String> parameters;
    private Map<String, String> headers;

    /**
     * This constructor always uses POST; the other one takes the method as an int from
     * Request.Method.
     */
    public ObterexJsonRequest(String url,
                              Map<String, String> params,
                              Response.Listener<JSONObject> responseListener,
                              Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, errorListener);
        listener = responseListener;
        parameters = params;
        headers = new HashMap<>();
    }

    public ObterexJsonRequest(int method,
                              String url,
                              Map<String, String> params,
                              Response.Listener<JSONObject> responseListener,
                              Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        listener = responseListener;
        parameters = params;
        headers = new HashMap<>();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return parameters;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // With {a=1, b=2} the body is "a=1&b=2", in HashMap order. Keys and values are URL-encoded
        // as UTF-8, so the body is plain ASCII.
        String params = "";
        for (String key : parameters.keySet()) {
            params += String.format("&%s=%s", Uri.encode(key), Uri.encode(parameters.get(key)));
        }
        // substring(1) drops the & added before the first pair; with no parameters the body is
        // empty.
        return params.isEmpty() ? new byte[0] : params.substring(1).getBytes();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(
                            response.data,
                            HttpHeaderParser.parseCharset(response.headers));
            return Response.success(
                    new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A reply that is not a JSON object, such as a bare array, throws JSONException and
            // reaches the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns the live map, so setAuth takes effect only if it is called before Volley reads
        // the headers.
        return headers;
    }

    /**
     * The token is stored as the Authorization value exactly as given, with no scheme prefix
     * added, and a second call replaces the first.
     */
    public void setAuth(String token) {
        headers.put("Authorization", token);
    }
}
