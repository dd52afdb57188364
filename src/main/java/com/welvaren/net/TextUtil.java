/*
 * Thin wrapper over Android's TextUtils.isEmpty: true for null or zero-length strings.
 */
package com.welvaren.net;

import android.text.TextUtils;

class TextUtil {

    static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }
}
