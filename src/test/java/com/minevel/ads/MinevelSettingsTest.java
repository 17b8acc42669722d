/*
 * Checks that Minevel's global privacy and test settings reach outgoing requests. Ad and predict
 * requests carry the settings in the query string, while the ad's targeting goes in the form body.
 * The ia parameter holds the advertising id only when tracking is not limited and, where GDPR
 * applies, consent allows it. The GDPR setters change each other's values in a set way. Since
 * these settings are static, the @After method resets them after each test.
 */
package com.minevel.ads;

import static com.minevel.ads.StandInAdServer.await;
import static com.minevel.ads.StandInAdServer.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.minevel.ads.common.ConsentStatus;
import com.minevel.ads.common.Identifier;
import com.minevel.ads.common.MinevelTargeting;
import com.minevel.ads.common.MinevelUrlGenerator;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MinevelSettingsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @After
    public void resetSettings() {
        Minevel.setGDPRApplies(false);
        Minevel.setConsentStatus(ConsentStatus.UNKNOWN);
        Minevel.setCoppaApplies(false);
        Minevel.setTestMode(false);
    }

    private static String last(String prefix, int countBefore) {
        // Waits until a line with the prefix arrives beyond the earlier count, then returns the
        // newest such line.
        await(() -> hits(prefix).size() > countBefore);
        List<String> hits = hits(prefix);
        return hits.get(hits.size() - 1);
    }

    @Test
    public void adAndPredictRequestsCarryTheSettingsAndTheTargetingAsForm() throws Exception {
        String host = StandInAdServer.host();
        Minevel.setGDPRApplies(true);
        Minevel.setForceGDPRApplies(true);
        Minevel.setConsentStatus(ConsentStatus.EXPLICIT_NO);
        Minevel.setCoppaApplies(true);
        Minevel.setTestMode(true);
        // The query parameters every request should carry with these settings; ia is empty here.
        String settings = "gdpr_applies=1&force_gdpr_applies=1&current_consent_status=explicit_no&coppa_applies=1&ia=&test_mode=1";

        MinevelNativeAd ad = new MinevelNativeAd(context, new MinevelAdUnitIdentifier("settings"), new NativeAdEvents());
        ad.setNetworkHost(host);
        ad.setYob(1990);
        ad.setGender(MinevelTargeting.Gender.MALE);
        ad.addKeyword(new String("sport"), "tennis"); // a key that only the ad holds
        // After the collection the only other reference to the key is gone, so the form check
        // below shows that the ad still sends the keyword.
        System.gc();
        int adRequests = hits("POST /v1/sdk/ad").size();
        ad.loadAd("no-such-zone");
        String adRequest = last("POST /v1/sdk/ad", adRequests);
        // The query ends with the zone id followed by a space; the logged line then holds the form
        // body.
        assertTrue(adRequest, adRequest.contains(settings + "&zoneid=no-such-zone "));
        // "POST " is five characters, so searching from index 5 skips the space after the method
        // and finds the one before the form.
        String form = adRequest.substring(adRequest.indexOf(' ', 5) + 1);
        // MALE is sent as gender=2, and each pair is followed by "&" in the form.
        for (String param : new String[] {"yob=1990&", "gender=2&", "sport=tennis&"}) {
            assertTrue(form, form.contains(param));
        }

        MinevelPredictor predictor = new MinevelPredictor(context);
        predictor.setNetworkHost(host);
        int predictions = hits("POST /v1/sdk/predict").size();
        predictor.predictAd(new MinevelAdUnitIdentifier("settings"));
        // The predict request carries the same settings, followed by the prefixed ad unit id and a
        // predict id.
        assertTrue(last("POST /v1/sdk/predict", predictions).contains(settings + "&adunitid=minevel_settings&predictid="));
    }

    @Test
    public void adIdIsSentOnlyWithTrackingAllowedAndConsentWhereGdprApplies() {
        Identifier identifier = Minevel.getIdentifier(context);
        try {
            // The second argument is the limit-ad-tracking flag; false means tracking is allowed.
            identifier.setCachedAdInfo(new AdvertisingIdClient.Info("ad-id", false));
            Minevel.setGDPRApplies(false);
            assertEquals("ad-id", adIdParam());
            Minevel.setGDPRApplies(true);
            // With GDPR applying and consent still UNKNOWN after the reset, the id is still sent;
            // only EXPLICIT_NO empties it.
            assertEquals("ad-id", adIdParam());
            Minevel.setConsentStatus(ConsentStatus.EXPLICIT_NO);
            assertEquals("", adIdParam());

            Minevel.setGDPRApplies(true);
            // With tracking limited the id is not sent.
            identifier.setCachedAdInfo(new AdvertisingIdClient.Info("ad-id", true));
            assertEquals("", adIdParam());
        } finally {
            // The cached info is shared through Minevel, so it is cleared even when an assertion
            // fails.
            identifier.setCachedAdInfo(null);
        }
    }

    private String adIdParam() {
        // Builds the ad URL directly, without a request, and reads its ia parameter.
        return Uri.parse(new MinevelUrlGenerator(context, "http://127.0.0.1", "/v1/sdk/ad").generateUrlString())
                .getQueryParameter("ia");
    }

    @Test
    public void gdprSettersResetEachOtherInOrder() {
        Minevel.setConsentStatus(ConsentStatus.EXPLICIT_YES);
        // Turning force GDPR off moves consent from EXPLICIT_YES to EXPLICIT_NO.
        Minevel.setForceGDPRApplies(false);
        assertEquals(ConsentStatus.EXPLICIT_NO, Minevel.getConsentStatus());

        Minevel.setForceGDPRApplies(true);
        // Setting GDPR applies clears the force flag, and consent reads EXPLICIT_YES again.
        Minevel.setGDPRApplies(true);
        assertFalse(Minevel.getForceGDPRApplies());
        assertEquals(ConsentStatus.EXPLICIT_YES, Minevel.getConsentStatus());
    }
}
