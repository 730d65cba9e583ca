package com.cynonex.wave.ucm.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

/**
 * A GET whose body is read as UTF-8 when the server names no charset (Volley's default is
 * ISO-8859-1, which breaks non-Latin text).
 */
public class CharsetStringRequest extends StringRequest {

    public CharsetStringRequest(String url, Response.Listener<String> listener,
                                Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String charset = HttpHeaderParser.parseCharset(response.headers, StandardCharsets.UTF_8.name());
        String parsed;
        try {
            parsed = new String(response.data, charset);
        } catch (java.io.UnsupportedEncodingException e) {
            parsed = new String(response.data, StandardCharsets.UTF_8);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
