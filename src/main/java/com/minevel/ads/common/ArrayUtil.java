/*
 * Converts a JSON array into a Java string array, and returns null when the array itself is null.
 */
package com.minevel.ads.common;

import androidx.annotation.Nullable;

import org.json.JSONArray;

public class ArrayUtil {

    @Nullable
    public static String[] getStringArray(JSONArray jsonArray) {
        if (jsonArray == null) return null;

        String[] strArr = new String[jsonArray.length()];
        for (int i = 0, l = jsonArray.length(); i < l; i++) {
            // optString converts each element to its string form, so non-string entries become
            // text instead of throwing.
            strArr[i] = jsonArray.optString(i);
        }

        return strArr;
    }

}
