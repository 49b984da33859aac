/*
 * Converts dp to pixels, rounded half up: 3dp at density 1.5 gives 4.5 + 0.5, so 5px.
 */
package com.duowan.vhuya.util;

import android.content.Context;

public class UnitConverter {
    public static int dp2Px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
