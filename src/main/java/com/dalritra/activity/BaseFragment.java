/*
 * Base fragment that acts as a click listener with an empty onClick for subclasses to override.
 */
package com.dalritra.activity;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    }
}
