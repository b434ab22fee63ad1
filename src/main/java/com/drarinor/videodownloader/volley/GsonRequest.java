/*
 * A Volley GET/POST request that turns the response bytes into text and passes that text to the
 * caller's parser object. The same parser instance is then delivered to the listener. When the
 * parser asks for it, the raw text is also written to the file cache keyed by URL, which
 * DownloadFilesTask later reads back. Extra headers can be merged in before the request is queued.
 */
package com.drarinor.videodownloader.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class GsonRequest extends Request<IParsable> {
    private final Response.Listener<IParsable> mListener;
    private IParsable mParsable;
    private String mUrl;
    private Map<String, String> headers = new HashMap<String, String>();

    private static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * The body is always declared as XML in UTF-8.
     */
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/xml; charset=%s", PROTOCOL_CHARSET);

    public GsonRequest(int method, String url, IParsable inParsable, Response.Listener<IParsable> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mParsable = inParsable;
        mListener = listener;
        mUrl = url;
    }

    @Override
    protected void deliverResponse(IParsable response) {
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    public void setHeaders(HashMap<String, String> inHeaders) {
        if ((inHeaders != null) && (headers != null)) {
            headers.putAll(inHeaders);
        }
    }

    @Override
    protected Response<IParsable> parseNetworkResponse(NetworkResponse response) {
        Response<IParsable> output;
        try {
            // The charset comes from the Content-Type header, and Volley falls back to ISO-8859-1
            // when none is named.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            mParsable.parseData(jsonString);
            // Caching happens only after a successful parse, because an exception from parseData
            // jumps straight to the error branch.
            if (mParsable.shouldCache()) {
                VollyUtility.cacheData(jsonString, mUrl);
            }
            output = Response.success( mParsable, HttpHeaderParser.parseCacheHeaders(response));
        } catch(Throwable e) {
            output = Response.error(new ParseError(e));
        }
        return output;
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        byte[] body = null;
        try {
            body =  super.getBody();
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
        return body;
    }
}
