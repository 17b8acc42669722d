/*
 * Wires a predictor, a delayed native ad load and a list adapter into one flow: onCreate starts
 * the prediction, either predictor callback schedules loadNativeAd 100 ms later, and a loaded ad
 * is handed to the MinevelAdAdapter that already backs the list. The one adUnit field is used for
 * the prediction, the cache lookup and the ad request, so all three name the same unit. The host
 * read from the intent goes to both the predictor and the ad.
 */
package com.minevel.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.minevel.ads.Minevel;
import com.minevel.ads.MinevelAdAdapter;
import com.minevel.ads.MinevelAdUnitIdentifier;
import com.minevel.ads.MinevelError;
import com.minevel.ads.MinevelNativeAd;
import com.minevel.ads.MinevelNativeViewBinder;
import com.minevel.ads.MinevelPredictCache;
import com.minevel.ads.MinevelPredictor;

import java.util.Arrays;
import java.util.List;

/**
 * The README's example: an app's screen that predicts an ad, loads a native ad and shows it as the
 * second row of its list, printing every SDK callback. EXTRA_HOST points the SDK at the ad server.
 */
public class ExampleActivity extends Activity {

    /**
     * Key of the intent extra read in onCreate; when it is absent, host stays null and null is
     * passed to both setNetworkHost calls.
     */
    public static final String EXTRA_HOST = "host";

    private final MinevelAdUnitIdentifier adUnit = new MinevelAdUnitIdentifier("example");
    private ListView listView;
    private MinevelAdAdapter adAdapter;
    private String host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any SDK object is built, because both the predictor and the later native ad
        // copy this field.
        host = getIntent().getStringExtra(EXTRA_HOST);

        listView = new ListView(this);
        // The three app rows are wrapped, so ad rows can later be inserted among them without
        // changing the ArrayAdapter.
        adAdapter = new MinevelAdAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                Arrays.asList("First row", "Second row", "Third row")));
        listView.setAdapter(adAdapter);
        setContentView(listView);

        Minevel.setTestMode(true);
        MinevelPredictor predictor = new MinevelPredictor(this, new MinevelPredictor.EventListener() {
            @Override
            public void onPredictSuccess(String adUnitId, List<String> imageUrls) {
                print("onPredictSuccess", adUnitId, imageUrls);
                // Success and failure both lead to a load, so the ad is still requested when the
                // prediction fails.
                loadNativeAdSoon();
            }

            @Override
            public void onPredictFailed(String adUnitId, MinevelError error) {
                print("onPredictFailed", adUnitId, error);
                loadNativeAdSoon();
            }
        });
        predictor.setNetworkHost(host);
        predictor.predictAd(adUnit);
    }

    /**
     * A prediction serves ad requests made after the millisecond it arrived in, so the ad is
     * loaded a moment later, as a screen that needs it would.
     */
    private void loadNativeAdSoon() {
        // Posting on the list view runs the load on the main thread 100 ms later.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNativeAd();
            }
        }, 100);
    }

    private void loadNativeAd() {
        // Prints whatever the cache holds for this ad unit at load time, so the log shows which
        // prediction the request can use.
        print("predicted line items", MinevelPredictCache.getInstance().getPredictResult(adUnit));
        MinevelNativeAd nativeAd = new MinevelNativeAd(this, adUnit, new MinevelNativeAd.EventListener() {
            @Override
            public void onAdLoaded(MinevelNativeAd ad) {
                print("onAdLoaded");
                // Position 1 puts the ad before the app's "Second row", making it the list's
                // second row.
                adAdapter.insertAd(1, ad);
            }

            @Override
            public void onAdNoBid(MinevelNativeAd ad) {
                print("onAdNoBid");
            }

            @Override
            public void onAdLoadFail(MinevelError error, MinevelNativeAd ad) {
                print("onAdLoadFail", error);
            }

            @Override
            public void onAdShown(MinevelNativeAd ad) {
                print("onAdShown");
            }

            @Override
            public void onImpressionRecorded(MinevelNativeAd ad) {
                print("onImpressionRecorded");
            }

            @Override
            public void onImpressionRecordFail(MinevelError error, MinevelNativeAd ad) {
                print("onImpressionRecordFail", error);
            }

            @Override
            public void onAdClick(MinevelNativeAd ad) {
                print("onAdClick");
            }

            @Override
            public void onAdClickFail(MinevelError error, MinevelNativeAd ad) {
                print("onAdClickFail", error);
            }
        });
        nativeAd.setNetworkHost(host);
        // Android's own two-line item layout: the ad's icon and its title.
        nativeAd.setViewBinder(new MinevelNativeViewBinder(android.R.layout.activity_list_item,
                android.R.id.text1, 0, 0, 0, android.R.id.icon, 0));
        // Sends the keyword pair section=example with the ad request.
        nativeAd.addKeyword("section", "example");
        nativeAd.loadAd("native");
    }

    /**
     * Joins the parts with single spaces after the prefix; for example print("onAdNoBid") prints
     * "[example] onAdNoBid", and a null part prints as "null".
     */
    private static void print(Object... parts) {
        StringBuilder line = new StringBuilder("[example]");
        for (Object part : parts) {
            line.append(' ').append(part);
        }
        System.out.println(line);
    }
}
