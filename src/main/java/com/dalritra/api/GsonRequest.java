/*
 * Fetches a URL, gunzips the body when the server compressed it, and turns the JSON into the
 * requested type with Gson. The listener gets a pair of that object and a flag that turns true
 * once this request's HTTP exchange has completed. Volley calls addMarker while the request runs,
 * so the flag is set before parseNetworkResponse reads it. Caching uses the caller's key, and the
 * stored entry's lifetime comes from the caller's TTLs rather than from server headers.
 */
package com.dalritra.api;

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

    /**
     * Gson instances are thread-safe, so one shared instance serves every request on Volley's
     * worker threads.
     */
    private static final Gson GSON = new Gson();

    private Type mType;
    private String mCacheKey;
    private Response.Listener<Pair<T, Boolean>> mListener;
    /**
     * Stays false for a cache hit, since Volley only adds the "network-http-complete" marker after
     * a real network call.
     */
    private boolean mFromNetwork;
    private long mSoftTtl;
    private long mTtl;

    public GsonRequest(int method, String url, Type type, String cacheKey, long softTtl, long ttl,
                       boolean readCache,
                       Response.Listener<Pair<T, Boolean>> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mType = type;
        mCacheKey = cacheKey;
        mSoftTtl = softTtl;
        mTtl = ttl;
        mListener = listener;
        // Decides only whether Volley may read the cache for this request; an empty key always
        // disables it.
        setShouldCache(!TextUtils.isEmpty(mCacheKey) && readCache);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return new HashMap<String, String>() {{
            put("Accept-Encoding", "gzip");
        }};
    }

    @Override
    public String getCacheKey() {
        return mCacheKey;
    }

    /**
     * Reads in 1024-byte chunks until the stream reports -1; the output buffer starts at the
     * compressed size and grows as needed.
     */
    private byte[] ungzip(byte[] data) throws IOException {
        GZIPInputStream zis = new GZIPInputStream(new ByteArrayInputStream(data));
        int len = 0;
        ByteArrayOutputStream os = new ByteArrayOutputStream(data.length);
        byte[] buf = new byte[1024];
        while (true) {
            len = zis.read(buf, 0, buf.length);
            if (len == -1) {
                break;
            }
            os.write(buf, 0, len);
        }
        zis.close();
        return os.toByteArray();
    }

    @Override
    public void addMarker(String tag) {
        super.addMarker(tag);
        if ("network-http-complete".equals(tag)) {
            mFromNetwork = true;
        }
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        Response result;
        byte[] data = response.data;
        // The cache stores the untouched response.data along with its headers, so a cached replay
        // takes this same decompression path.
        if ("gzip".equals(response.headers.get("Content-Encoding"))) {
            try {
                data = ungzip(data);
            } catch (IOException e) {
                return Response.error(new ParseError(e));
            }
        }
        try {
            String parsed = new String(data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T rsp = GSON.fromJson(parsed, mType);
            // Re-enabled after a successful parse so that a request built with readCache false
            // still writes its fresh result to the cache.
            setShouldCache(!TextUtils.isEmpty(mCacheKey));
            result = Response.success(new Pair<>(rsp, mFromNetwork),
                    parseIgnoreCacheHeaders(response, mSoftTtl, mTtl));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(Pair<T, Boolean> response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    // Builds a cache entry from the given TTLs (in seconds), ignoring the response's cache headers.
    public static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response, long softTtl, long ttl) {
        Cache.Entry entry = null;
        // A null or empty body yields a null entry, which Volley treats as nothing to cache.
        if (response.data != null && response.data.length != 0) {
            long now = System.currentTimeMillis();
            Map<String, String> headers = response.headers;
            long serverDate = 0L;

            String headerValue = headers.get("Date");
            if (headerValue != null) {
                serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
            }

            entry = new Cache.Entry();
            entry.data = response.data;
            // Seconds become an absolute time in ms: softTtl 60 at now=1,000,000 gives 1,060,000;
            // a zero or negative TTL gives 0, which counts as already expired.
            entry.softTtl = softTtl > 0L ? 1000L * softTtl + now : 0L;
            entry.ttl = ttl > 0L ? 1000L * ttl + now : 0L;
            entry.serverDate = serverDate;
            entry.responseHeaders = headers;
            return entry;
        }
        return entry;
    }
}
