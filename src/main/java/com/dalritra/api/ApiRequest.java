package com.dalritra.api;

import android.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.dalritra.comm.Rsp;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A game-box API call: the reply is parsed into T by GsonRequest, never cached, and only the
 * parsed body is handed on.
 */
public class ApiRequest<T extends Rsp> extends GsonRequest<T> {

    private final Map<String, String> mParams;

    public ApiRequest(int method, String url, Map<String, String> params, Type type,
                      final Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, type, null, 0, 0, false, new Response.Listener<Pair<T, Boolean>>() {
            @Override
            public void onResponse(Pair<T, Boolean> response) {
                listener.onResponse(response.first);
            }
        }, errorListener);
        mParams = params;
    }

    /**
     * Sent as the body of a POST; a GET carries its parameters in the URL already.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }
}
