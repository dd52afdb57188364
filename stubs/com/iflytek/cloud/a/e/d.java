/*
 * Stand-in for the speech SDK's internal base of its requests: the parameter store.
 */
package com.iflytek.cloud.a.e;

import java.util.HashMap;

public class d {
    protected HashMap<String, String> b_3 = new HashMap<String, String>();

    public boolean setParameter(String key, String value) {
        b_3.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return b_3.get(key);
    }
}
