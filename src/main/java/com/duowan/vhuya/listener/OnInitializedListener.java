/*
 * Callback that reports whether initialization succeeded, or failed with an error message.
 */
package com.duowan.vhuya.listener;

public interface OnInitializedListener {

    void onInitializationSuccess();
    
	void onInitializationFailure(String Error);
}
