package com.obterex.sdk.internal;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Volley request that POSTs a text body and answers the whole response as text.
 */
public class ObterexStringRequest extends Request<String> {
    private Response.Listener<String> listener;
    private String body;

    /**
     * Create a POST request.
     *
     * @param url              The address, with its query.
     * @param body             The text sent as the body.
     * @param responseListener Gets the response text.
     * @param errorListener    Gets the error.
     */
    public ObterexStringRequest(String url,
                                String body,
                                Response.Listener<String> responseListener,
                                Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, errorListener);
        listener = responseListener;
        this.body = body;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Encoded as the content type declares.
        try {
            return body.getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException e) {
            return body.getBytes();
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
