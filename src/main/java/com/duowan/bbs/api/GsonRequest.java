/*
 * Runs a Volley request, inflates gzip bodies, decodes them with the response charset and parses
 * them with Gson into the caller's type. The listener gets a pair of the entity and a flag telling
 * whether it came over the network. Volley calls addMarker with the completion marker before
 * parseNetworkResponse on a network fetch. A cache hit skips that marker, so the flag stays false.
 * Cache entries are keyed by the caller's key, and their lifetimes come from the constructor
 * rather than the server's cache headers.
 */
package com.duowan.bbs.api;

import android.text.TextUtils;
import android.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class GsonRequest<T> extends Request<Pair<T, Boolean>> {
    private static final Gson GSON = new Gson();
    /**
     * Gson target type, so generic types such as lists can be parsed.
     */
    private Type mType;
    private String mCacheKey;
    private Response.Listener<Pair<T, Boolean>> mListener;
    private long mSoftTtl;
    private long mTtl;

    private boolean mFromNetwork;

    //@formatter:off
    public GsonRequest(int method, String url, Type type, String cacheKey,
                       long softTtl, long ttl /* cache time in second */, boolean readCache,
                       Response.Listener<Pair<T, Boolean>> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mType = type;
        mCacheKey = cacheKey;
        mSoftTtl = softTtl;
        mTtl = ttl;
        mListener = listener;
        // Volley's shouldCache governs the cache lookup, so with an empty key or readCache false
        // the request goes straight to the network.
        setShouldCache(!TextUtils.isEmpty(mCacheKey) && readCache);
    }
    //@formatter:on

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // ask the server for a gzip-compressed response
        return new HashMap<String, String>() {{
            put("Accept-Encoding", "gzip");
        }};
    }

    /**
     * Returns the caller's key instead of Volley's URL-based default, so requests with different
     * URLs but the same key share one cache entry.
     */
    @Override
    public String getCacheKey() {
        return mCacheKey;
    }

    // extract content from gzip data
    private byte[] ungzip(byte[] data) throws IOException {
        GZIPInputStream zis = new GZIPInputStream(new ByteArrayInputStream(
                data));

        try {
            // Sized to the compressed length as a first guess; the stream grows as needed.
            ByteArrayOutputStream os = new ByteArrayOutputStream(data.length);
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = zis.read(buf, 0, buf.length)) != -1) {
                os.write(buf, 0, len);
            }
            return os.toByteArray();
        } finally {
            // Closing the gzip stream also closes the wrapped byte stream.
            zis.close();
        }
    }

    @Override
    public void addMarker(String tag) {
        super.addMarker(tag);

        // this marker is only added when the response came over the network
        if ("network-http-complete".equals(tag)) {
            mFromNetwork = true;
        }
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        byte[] data = response.data;
        // Only an exact gzip value triggers inflation; any other or missing encoding leaves the
        // bytes unchanged.
        if ("gzip".equals(response.headers.get("Content-Encoding"))) {
            try {
                data = ungzip(data);
            } catch (IOException e) {
                return Response.error(new ParseError(e));
            }
        }
        try {
            // Uses the charset from Content-Type, falling back to UTF-8; a charset=GBK header
            // decodes as GBK.
            String json = new String(data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T entity = GSON.fromJson(json, mType);

            // Turns caching back on for any non-empty key, so a request built with readCache false
            // still stores its fresh response.
            setShouldCache(!TextUtils.isEmpty(mCacheKey));

            return Response.success(new Pair<T, Boolean>(entity, mFromNetwork),
                    parseIgnoreCacheHeaders(response, mSoftTtl, mTtl));

        } catch (UnsupportedEncodingException e) {
            // Decoding and JSON errors both reach the error listener as a ParseError.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Pair<T, Boolean> entity) {
        if (mListener != null) {
            mListener.onResponse(entity);
        }
    }

    /**
     * Extracts a {@link Cache.Entry} from a {@link NetworkResponse}.
     * Cache-control headers are ignored.
     * @param response The network response to parse headers from
     * @param softTtl response softTtl ,unit is second
     * @param ttl response ttl, unit is second
     * @return a cache entry for the given response, or null if the response has no data.
     */
    public static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response, long softTtl, long ttl) {
        long serverDate = 0;
        Map<String, String> headers = response.headers;

        if (response.data == null || response.data.length == 0) {
            return null;
        }

        long now = System.currentTimeMillis();

        String headerValue;
        headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        // With softTtl 60 at now 1,000,000 ms this gives 1,060,000; a value of 0 or less stores 0,
        // which Volley treats as already stale.
        entry.softTtl = softTtl > 0L ? softTtl * 1000 + now : 0L;
        entry.ttl = ttl > 0L ? ttl * 1000 + now : 0L;
        entry.serverDate = serverDate;
        // The raw, possibly still compressed bytes are cached with their headers, so a cache hit
        // carries Content-Encoding back through parseNetworkResponse and is inflated again.
        entry.responseHeaders = headers;

        return entry;
    }

}
