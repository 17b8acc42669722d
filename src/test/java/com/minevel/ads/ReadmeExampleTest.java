/*
 * Launches ExampleActivity pointed at the local ad server through an intent extra, and waits until
 * an impression request arrives. It then checks that the list holds four entries and that the
 * native ad's title shows at position 1. Finally it checks that the last ad request carries the
 * last prediction's id right after the zone id, and a section value in its form body.
 */
package com.minevel.ads;

import static com.minevel.ads.StandInAdServer.await;
import static com.minevel.ads.StandInAdServer.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.minevel.example.ExampleActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadmeExampleTest {

    @Test
    public void exampleShowsPredictedNativeAdInItsListAndTracksIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_HOST, StandInAdServer.host());
        // Impression lines pile up across tests, so this count is the baseline for the wait below.
        int impressions = hits("GET /track/impression").size();

        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        // The activity's content is a ListView set as the first child of the content frame.
        ListView listView = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> hits("GET /track/impression").size() > impressions);

        assertEquals(4, listView.getAdapter().getCount());
        TextView title = listView.getChildAt(1).findViewById(android.R.id.text1);
        assertEquals("Stand-in native ad", title.getText().toString());
        List<String> predictions = hits("POST /v1/sdk/predict");
        // Takes the predictid value, which runs up to the next "&" or space, from the newest
        // predict request line.
        String predictId = predictions.get(predictions.size() - 1).replaceAll(".*predictid=([^& ]*).*", "$1");
        List<String> adRequests = hits("POST /v1/sdk/ad");
        String adRequest = adRequests.get(adRequests.size() - 1);
        assertTrue(adRequest.contains("zoneid=native&predictid=" + predictId));
        // The space before "section" marks the start of the form body, so this checks that the
        // value is sent as targeting and not in the query.
        assertTrue(adRequest.contains(" section=example"));
    }
}
