/*
 * A Volley request whose reply is parsed as a JSON array instead of an object, while JsonRequest
 * sends the request body as a plain string. parseNetworkResponse decodes the reply bytes, builds
 * the array and attaches cache headers. Any decoding or parsing failure becomes a ParseError,
 * which goes to the error listener.
 */
package com.example.administrator.ypmedicalbox.JsonArrayRequest;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class MyJsonArrayRequest extends JsonRequest {

    public MyJsonArrayRequest(int method, String url, String requestBody,
                              Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        Response result;

        try {
            // The charset comes from the Content-Type response header, and Volley's default is
            // used when the header names none.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            result = Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }
}
