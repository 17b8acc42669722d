/*
 * Collects year of birth, gender and free key-value keywords. getTargetingParams turns them into a
 * new string map on each call.
 */
package com.minevel.ads.common;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is use by user to target ads by different criteria.
 */
public class MinevelTargeting {
    private static final String KEY_YOB = "yob";
    private static final String KEY_GENDER = "gender";

    //  no / F / M / O
    public enum Gender {
        /**
         * The numbers are what getTargetingParams sends. For example, FEMALE becomes gender=1.
         * UNKNOWN is still sent as 0, unlike a null gender.
         */
        UNKNOWN(0), FEMALE(1), MALE(2), OTHER(3);

        private int value;

        Gender(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private int mYob;
    private Gender mGender;
    private HashMap<String, String> mKeywords;

    public MinevelTargeting() {
        mKeywords = new HashMap<String, String>();
    }

    public void setYob(int yob) {
        mYob = yob;
    }

    public void setGender(Gender gender) {
        mGender = gender;
    }

    public void addKeyword(String key, String value) {
        // Adding the same key again replaces its earlier value.
        mKeywords.put(key, value);
    }

    public Map<String, String> getTargetingParams() {
        HashMap<String, String> result = new HashMap<String, String>();
        // A year of 0, the int default before setYob is called, counts as unset and is left out.
        if (mYob != 0) {
            result.put(KEY_YOB, Integer.toString(mYob));
        }
        if (mGender != null) {
            result.put(KEY_GENDER, Integer.toString(mGender.getValue()));
        }
        if (!mKeywords.isEmpty()) {
            // Keywords are copied last, so a keyword named yob or gender replaces the value set
            // above.
            result.putAll(mKeywords);
        }
        return result;
    }
}
