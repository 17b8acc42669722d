/*
 * Holds the SDK-wide settings as static state behind a private constructor: test mode, browser
 * agent, GDPR, consent and COPPA flags, plus one shared logger, one bitmap cache and a lazily
 * created Identifier. The GDPR setters are chained. setGDPRApplies stores its flag, then clears
 * the forced flag, which also rewrites the consent status. It then writes the consent status
 * again. The consent status therefore always ends up matching the value of the last GDPR setter
 * called.
 */
package com.minevel.ads;

import android.content.Context;

import com.minevel.ads.common.BitmapCache;
import com.minevel.ads.common.ConsentStatus;
import com.minevel.ads.common.Identifier;
import com.minevel.ads.common.Logger;

public class Minevel {

    /**
     * Codes are FALSE 0, BID 1 and NO_BID 2; the boolean setTestMode overload maps only to BID or
     * FALSE, so NO_BID can be set only through the enum overload.
     */
    public enum TestMode {
        FALSE(0),
        BID(1),
        NO_BID(2);

        private int value;

        TestMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes are IN_APP 0 and NATIVE 1, with IN_APP as the default held in mBrowserAgent.
     */
    public enum BrowserAgent {
        IN_APP(0),
        NATIVE(1);

        private int value;

        BrowserAgent(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static Logger mLogger = new Logger("Minevel");
    private static BitmapCache mBitmapCache = new BitmapCache();
    private static Identifier mIdentifier;
    private static boolean mGDPRApplies = false;
    private static boolean mForceGDPRApplies = false;
    private static ConsentStatus mConsentStatus = ConsentStatus.UNKNOWN;
    private static boolean mCoppaApplies = false;
    private static TestMode mTestMode = TestMode.FALSE;
    private static BrowserAgent mBrowserAgent = BrowserAgent.IN_APP;

    private Minevel() {
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static BitmapCache getBitmapCache() {
        return mBitmapCache;
    }

    public static Identifier getIdentifier(Context context) {
        // The instance is built from the context of the first call; later calls return that same
        // instance and ignore their context argument.
        if (mIdentifier == null) {
            mIdentifier = new Identifier(context);
        }
        return mIdentifier;
    }

    public static TestMode getTestMode() {
        return mTestMode;
    }

    public static void setTestMode(boolean testMode) {
        if (testMode) {
            mTestMode = TestMode.BID;
        } else {
            mTestMode = TestMode.FALSE;
        }
    }

    public static void setTestMode(TestMode testMode) {
        mTestMode = testMode;
    }

    public static BrowserAgent getBrowserAgent() {
        return mBrowserAgent;
    }

    public static void setBrowserAgent(BrowserAgent browserAgent) {
        mBrowserAgent = browserAgent;
    }

    public static boolean getGDPRApplies() {
        return mGDPRApplies;
    }

    public static void setGDPRApplies(boolean gdprApplies) {
        // Reset ForceGDPRApplies
        Minevel.mGDPRApplies = gdprApplies;
        // Clearing the forced flag also sets consent to EXPLICIT_NO, so the setConsentStatus call
        // below must come after it; otherwise consent would stay EXPLICIT_NO even when gdprApplies
        // is true.
        setForceGDPRApplies(false);

        // Reset ConsentStatus
        setConsentStatus(gdprApplies ? ConsentStatus.EXPLICIT_YES : ConsentStatus.EXPLICIT_NO);
    }

    public static boolean getForceGDPRApplies() {
        return mForceGDPRApplies;
    }

    public static void setForceGDPRApplies(boolean forceGDPRApplies) {
        // Consent follows the forced flag, true giving EXPLICIT_YES and false EXPLICIT_NO, and
        // overwrites any status set earlier through setConsentStatus.
        Minevel.mForceGDPRApplies = forceGDPRApplies;

        // Reset ConsentStatus
        setConsentStatus(forceGDPRApplies ? ConsentStatus.EXPLICIT_YES : ConsentStatus.EXPLICIT_NO);
    }

    public static ConsentStatus getConsentStatus() {
        return mConsentStatus;
    }

    public static void setConsentStatus(ConsentStatus consentStatus) {
        Minevel.mConsentStatus = consentStatus;
    }

    public static boolean getCoppaApplies() {
        return mCoppaApplies;
    }

    public static void setCoppaApplies(boolean coppaApplies) {
        Minevel.mCoppaApplies = coppaApplies;
    }

    /**
     * Forwards every argument to the shared logger created with the tag "Minevel".
     */
    public static void log(Object... messages) {
        mLogger.log(messages);
    }

}
