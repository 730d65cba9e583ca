/*
 * Volley request that sends a caller-built form string as the POST body, adds the session cookie
 * header when one is set, and parses the reply into a JSONObject without caching it.
 */
package com.cynonex.wave.ucm.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * POSTs an already URL-encoded query string as a form body and hands back the JSON reply.
 */
public class BaseJsonObjectRequest extends JsonRequest<JSONObject> {

    private String mSendCookie;

    public BaseJsonObjectRequest(String url, String query, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
        // JsonRequest sends query as the raw body text and nothing here encodes it again, so the
        // caller must pass it already URL-encoded.
        super(Method.POST, url, query, listener, errorListener);
        setShouldCache(false);
    }

    public void setSendCookie(String cookie) {
        mSendCookie = cookie;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Uses the same header rule as BaseRequest, but the reply's Set-Cookie is not copied into
        // the JSON here.
        return BaseRequest.cookieHeaders(mSendCookie);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // A reply with no charset in its Content-Type is read as UTF-8; a body that is not a
            // JSON object becomes a ParseError for the error listener.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(body), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
