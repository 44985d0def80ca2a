/*
 * Generic Volley request that decodes the raw response bytes with the charset from the response
 * headers, maps the JSON onto the supplied response class with Gson, and passes the result to the
 * stored listener on delivery.
 */
package app.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class GsonRequest extends Request {

    public Gson gson = new Gson();
    public Response.Listener responseListener;
    public Class responseClass;

    @Override
    public Response parseNetworkResponse(NetworkResponse response) {
        Response parsedResponse = null;
        try {
            // parseCharset falls back to utf-8 when the Content-Type header names no charset.
            String jString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // The cache entry is derived from the HTTP cache headers, so the queue's disk cache
            // honours the server's caching rules.
            parsedResponse = Response.success(gson.fromJson(jString, responseClass), HttpHeaderParser.parseCacheHeaders(response));
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            parsedResponse = Response.error(new ParseError(e));
        }
        return parsedResponse;
    }

    @Override
    public void deliverResponse(Object response) {
        responseListener.onResponse(response);
    }

    public GsonRequest(int method, String url, Class responseClass, Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.responseListener = responseListener;
        this.responseClass = responseClass;
    }
}
