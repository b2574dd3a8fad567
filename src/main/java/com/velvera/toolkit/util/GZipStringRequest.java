package com.velvera.toolkit.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

/**
 * A request for retrieving a {@link String} response body at a given URL that may be gzipped.
 */
public class GZipStringRequest extends Request<String> {
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_ENCODING = "Content-Encoding";

    private static final String CONTENT_ENCODING_GZIP = "gzip";
    /**
     * UTF_8 is a compile-time constant, so this still yields "charset=UTF-8" though UTF_8 is
     * declared below.
     */
    private static final String DEFAULT_CONTENT_CHARSET = "charset=" + GZipStringRequest.UTF_8;
    public static final String UTF_8 = "UTF-8";

    private Response.Listener<String> mListener;
    private Response.ErrorListener mErrorListener;

    /**
     * Creates a new request with the given method.
     *
     * @param method the request {@link Method} to use
     * @param url URL to fetch the string at
     * @param listener Listener to receive the String response
     * @param errorListener Error listener, or null to ignore errors
     */
    public GZipStringRequest(int method, String url, Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mErrorListener = errorListener;
    }

    /**
     * Creates a new GET request.
     *
     * @param url URL to fetch the string at
     * @param listener Listener to receive the String response
     * @param errorListener Error listener, or null to ignore errors
     */
    public GZipStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mListener = listener;
        mErrorListener = errorListener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The charset is defaulted first so that parseCharset on the plain branch gets UTF-8 when
        // the server named none.
        response = setDefaultCharSet(response);
        final String contentEncoding = response.headers.get(GZipStringRequest.CONTENT_ENCODING);

        // Only the exact lowercase value "gzip" takes this branch; the check is case-sensitive and
        // any other value is read as plain text.
        if (contentEncoding != null && contentEncoding.equals(CONTENT_ENCODING_GZIP)) {
            try {
                //parse compressed data
                StringBuilder stringBuilder = new StringBuilder();
                GZIPInputStream gStream = new GZIPInputStream(new ByteArrayInputStream(response.data));
                // This reader uses the platform default charset; the Content-Type charset is not
                // used on this branch.
                InputStreamReader reader = new InputStreamReader(gStream);
                BufferedReader in = new BufferedReader(reader);

                char[] read = new char[4096];
                int count;
                while ((count = in.read(read)) != -1) {
                    stringBuilder.append(read, 0, count);
                }

                //close streams
                reader.close();
                in.close();
                gStream.close();

                return Response.success(stringBuilder.toString(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (IOException e) {
                // Any read failure, including a body that is not in gzip format, is delivered to
                // the error listener as a ParseError.
                return Response.error(new ParseError());
            }
        } else {
            String parsed;

            try {
                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                // If the named charset is unsupported, the body is decoded with the platform
                // default.
                parsed = new String(response.data);
            }

            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Adds a default charset to the {@link com.android.volley.NetworkResponse#headers}'s {@value #CONTENT_TYPE} if one does not already exist.
     * <p/>
     * Example: content-type:text/html will become content-type:text/html; charset=UTF-8
     *
     * @param response The network response with header information
     * @return network response with the new header field
     */
    private NetworkResponse setDefaultCharSet(NetworkResponse response) {
        String contentTypeValue = response.headers.get(CONTENT_TYPE);
        if (contentTypeValue != null) {
            // Segment 0 is the media type, so the scan starts at 1; e.g. "text/html;
            // charset=utf-8" splits into "text/html" and " charset=utf-8".
            String[] contentTypeInfo = contentTypeValue.split(";");

            for (int i = 1; i < contentTypeInfo.length; ++i) {
                String fieldValuePair[] = contentTypeInfo[i].trim().split("=");
                // The key match is case-sensitive, so "Charset=..." does not count and a second
                // charset gets appended.
                if (fieldValuePair.length == 2 && fieldValuePair[0].equals("charset")) {
                    return response;
                }
            }
        }

        String newContentTypeValue;
        if (contentTypeValue == null) {
            newContentTypeValue = GZipStringRequest.DEFAULT_CONTENT_CHARSET;
        } else {
            newContentTypeValue = contentTypeValue + "; " + GZipStringRequest.DEFAULT_CONTENT_CHARSET;
        }

        // The header map is changed in place, and the same response instance is returned.
        response.headers.put(CONTENT_TYPE, newContentTypeValue);

        return response;
    }

    @Override
    public void cancel() {
        super.cancel();
        // Dropping the listeners makes a late deliverResponse a no-op, and the request no longer
        // holds references to the callers.
        mListener = null;
        mErrorListener = null;
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
