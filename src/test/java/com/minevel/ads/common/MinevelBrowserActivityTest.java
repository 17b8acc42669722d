/*
 * Drives the in-app ad browser under Robolectric: BrowserUtil opens a URL by starting
 * MinevelBrowserActivity, and its WebView client is then fed link clicks directly. The tests fix
 * which links stay in the WebView, which go to another app and close the browser, and what the
 * external path does when the internal browser is off. installAppFor registers a fake viewer
 * activity with the shadow package manager, so each test decides for itself whether some app can
 * open a scheme.
 */
package com.minevel.ads.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevel.ads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MinevelBrowserActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /** Installs an app whose activity opens VIEW intents of the scheme. */
    private void installAppFor(String scheme) throws Exception {
        ComponentName component = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        // The activity has to be known to the shadow package manager before a filter is attached
        // to it; together they let intents of the scheme resolve to it.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Opens the URL as an ad click does with the in-app browser, and runs the browser. */
    private MinevelBrowserActivity openInApp(String url) {
        // The URL must be accepted and must start the browser activity; that intent is taken from
        // the shadow application and used to build the activity through setup(), which runs it up
        // to resumed.
        assertTrue(new BrowserUtil(context).tryToOpenUrl(url));
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(MinevelBrowserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MinevelBrowserActivity.class, intent).setup().get();
    }

    private static WebView webView(MinevelBrowserActivity browser) {
        // Relies on the WebView being the first child of the layout with id browser.
        return (WebView) ((RelativeLayout) browser.findViewById(R.id.browser)).getChildAt(0);
    }

    private static boolean click(MinevelBrowserActivity browser, String url) {
        WebView webView = webView(browser);
        // Calls the client as a tapped link would; in these tests true means the activity took the
        // URL, by loading it or handing it on, and false means nothing took it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void browserShowsAndLoadsTheUrlKeepsWebLinksAndCloses() {
        MinevelBrowserActivity browser = openInApp("https://shop.example/item");
        assertEquals("https://shop.example/item", ((TextView) browser.findViewById(R.id.text_view_url)).getText().toString());
        assertEquals("https://shop.example/item", shadowOf(webView(browser)).getLastLoadedUrl());

        assertTrue(click(browser, "https://shop.example/next"));
        assertEquals("https://shop.example/next", shadowOf(webView(browser)).getLastLoadedUrl());
        assertEquals("https://shop.example/next", ((TextView) browser.findViewById(R.id.text_view_url)).getText().toString());
        assertFalse(browser.isFinishing());

        browser.findViewById(R.id.img_btn_close).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void storeAndOtherSchemeLinksGoToAnAppThatOpensThem() throws Exception {
        String storePage = "https://play.google.com/store/apps/details?id=com.example.game";
        MinevelBrowserActivity browser = openInApp("https://shop.example/");
        assertTrue(click(browser, storePage));
        // With no app for market:, the store page loads in the WebView like any https page, and an
        // unhandled scheme returns false and keeps the browser open.
        assertEquals(storePage, shadowOf(webView(browser)).getLastLoadedUrl());
        assertFalse(click(browser, "myapp://open"));
        assertFalse(browser.isFinishing());

        installAppFor("market");
        assertTrue(click(browser, storePage));
        assertEquals("market://details?id=com.example.game", shadowOf(context).getNextStartedActivity().getDataString());
        assertTrue(browser.isFinishing());

        installAppFor("myapp");
        browser = openInApp("https://shop.example/");
        assertTrue(click(browser, "myapp://open"));
        assertEquals("myapp://open", shadowOf(context).getNextStartedActivity().getDataString());
        assertTrue(browser.isFinishing());

        // A non-web URL given to the browser itself goes straight to the app that opens it, and
        // the browser closes at once.
        browser = openInApp("myapp://start");
        assertEquals("myapp://start", shadowOf(context).getNextStartedActivity().getDataString());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void nativeAgentOpensAnExternalAppOrReportsNone() throws Exception {
        BrowserUtil browserUtil = new BrowserUtil(context);
        browserUtil.disableInternalBrowser();
        // With the internal browser disabled and no app for https, tryToOpenUrl reports false and
        // starts nothing.
        assertFalse(browserUtil.tryToOpenUrl("https://shop.example/"));
        assertNull(shadowOf(context).getNextStartedActivity());

        installAppFor("https");
        assertTrue(browserUtil.tryToOpenUrl("https://shop.example/"));
        assertEquals("https://shop.example/", shadowOf(context).getNextStartedActivity().getDataString());
    }
}
