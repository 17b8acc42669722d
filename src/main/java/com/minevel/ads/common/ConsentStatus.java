package com.minevel.ads.common;

/**
 * The user's consent to personal data use; getValue() is sent as the consent request parameter.
 */
public enum ConsentStatus {
    UNKNOWN("unknown"),
    EXPLICIT_YES("explicit_yes"),
    EXPLICIT_NO("explicit_no");

    private String value;

    ConsentStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
