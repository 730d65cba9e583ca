/*
 * Volley POST request whose form fields come from the params map, which Volley encodes as the
 * body; the session cookie is added as a header. On reply, the body is parsed as JSON, and the
 * first Set-Cookie pair, if there is one, is written into that object. This way listeners get the
 * new session value together with the data. cookieHeaders is shared with BaseJsonObjectRequest.
 */
package com.cynonex.wave.ucm.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs the action parameters as a form to the UCM API and hands back the JSON body. The session
 * cookie given with setSendCookie goes out in the "Cookie" header; a cookie the server sets comes
 * back in the JSON under "Cookie".
 */
public class BaseRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> mListener;
    private final Map<String, String> mParams;
    private String mSendCookie;

    public BaseRequest(String url, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mParams = params;
        // Responses are never cached, so each call reaches the server and no stored cookie or
        // result is served instead.
        setShouldCache(false);
    }

    public void setSendCookie(String cookie) {
        mSendCookie = cookie;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return cookieHeaders(mSendCookie);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            JSONObject object = new JSONObject(body);
            String cookie = receivedCookie(response);
            if (cookie != null) {
                // This overwrites any Cookie field already present in the server's JSON.
                object.put("Cookie", cookie);
            }
            return Response.success(object, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    static Map<String, String> cookieHeaders(String cookie) {
        Map<String, String> headers = new HashMap<>();
        // A null or empty cookie gives an empty map, so no Cookie header is sent at all.
        if (cookie != null && !cookie.isEmpty()) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }

    /**
     * The first name=value pair of the Set-Cookie header, or null when the server set none.
     */
    static String receivedCookie(NetworkResponse response) {
        String value = null;
        // allHeaders keeps every header line, while the headers map holds one value per name, so
        // the map is only the fallback.
        if (response.allHeaders != null) {
            for (Header header : response.allHeaders) {
                if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                    value = header.getValue();
                    break;
                }
            }
        } else if (response.headers != null) {
            for (Map.Entry<String, String> entry : response.headers.entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(entry.getKey())) {
                    value = entry.getValue();
                    break;
                }
            }
        }
        if (value == null) {
            return null;
        }
        // Drops the attributes after the first ';': "sid=abc; Path=/; HttpOnly" gives "sid=abc",
        // and a value with no ';' is only trimmed.
        int end = value.indexOf(';');
        return end < 0 ? value.trim() : value.substring(0, end).trim();
    }
}
