package app.network;

import c.a.b.NetworkResponse;
import c.a.b.ParseError;
import c.a.b.Request;
import c.a.b.Response;
import c.d.c.Gson;

import java.io.UnsupportedEncodingException;

public class GsonRequest extends Request {

    public Gson gson = new Gson();
    public Response.Listener responseListener;
    public Class responseClass;

    @Override
    public Response parseNetworkResponse(NetworkResponse response) {
        Response parsedResponse = null;
        try {
            String jString = new String(response.data, a.b.c.d.h.e_2.a(response.headers, "utf-8"));
            parsedResponse = Response.success(gson.fromJson(jString, responseClass), a.b.c.d.h.e_2.a(response));
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            parsedResponse = Response.error(new ParseError(e));
        }
        return parsedResponse;
    }

    public GsonRequest(int method, String url, Class responseClass, Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.responseListener = responseListener;
        this.responseClass = responseClass;
    }
}
