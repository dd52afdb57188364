package com.tencent.tersafe2.res;

import android.content.Context;

/**
 * Converts the dialog's dp sizes to pixels for the current screen.
 */
public class ScreenHelper {
    /**
     * Rounds to the nearest pixel: 20 dp at density 1.5 gives 30 px.
     */
    public static int dip2px(Context context, int dp) {
        // The added 0.5 rounds; the cast alone would cut 29.9 to 29.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
