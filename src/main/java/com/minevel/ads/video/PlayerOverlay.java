/*
 * Describes the overlay template by its URI and version, plus macro/value replacements, and
 * produces the final overlay HTML. If a cached copy exists in app storage, it is filled in and
 * used. Otherwise the template is downloaded, cached and then filled in. The bundled default
 * template is used when the download fails or returns nothing. Every path hands the HTML to a
 * CompletionHandler instead of returning it, and the download paths do so later.
 */
package com.minevel.ads.video;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minevel.ads.Minevel;
import com.minevel.ads.R;
import com.minevel.ads.common.FileUtil;
import com.minevel.ads.network.MinevelVolley;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerOverlay {
    @NonNull public final String uri;
    @NonNull public final String version;
    @NonNull public final ArrayList<Replacement> replacements;

    public PlayerOverlay(JSONObject overlayObj) throws JSONException {
        super();
        uri = overlayObj.getString("uri");
        version = overlayObj.getString("version");
        replacements = new ArrayList<>();
        appendReplacements(overlayObj.optJSONArray("replacements"));
    }

    /**
     * Appends one Replacement per array element, in JSON order, and ignores a missing array. An
     * element lacking macro or value throws JSONException, and the elements before it stay added.
     * It is called by the constructor and again by VastAdConfiguration for call-to-action
     * replacements, so those are applied after the overlay's own.
     */
    public void appendReplacements(@Nullable JSONArray replacementJsonArray) throws JSONException {
        if (replacementJsonArray == null) {
            return;
        }
        int l = replacementJsonArray.length();
        for (int i = 0; i < l; ++i) {
            JSONObject r = replacementJsonArray.getJSONObject(i);
            replacements.add(new Replacement(r.getString("macro"), r.getString("value")));
        }
    }

    public interface CompletionHandler{
        void onComplete(String content);
    }

    public static class Replacement {
        @NonNull public final String macro;
        @NonNull public final String value;

        public Replacement(@NonNull String macro, @NonNull String value) {
            super();
            this.macro = macro;
            this.value = value;
        }
    }

    public void getOverlayContent(Context context, CompletionHandler completionHandler){
        // The cache name drops every non-alphanumeric character from uri plus version. For
        // example, uri a/b-c with version 2.0 gives abc20.html. A new version therefore reads a
        // new file, while pairs that strip to the same text share one.
        String templateFileName = (this.uri + this.version).replaceAll("[^A-Za-z0-9]", "") +".html";
        File templateFile = new File(context.getFilesDir(),templateFileName);
        // A cached file is read and filled in synchronously, so the handler runs on the calling
        // thread before this method returns.
        if(templateFile.exists()) {
            // load overlay from local files
            String templateString = FileUtil.readFile(context,templateFileName);
            String htmlContent = new PlayerOverlayTemplate(templateString).execute(replacements);
            Minevel.log("[Minevel SDK]", "Success to load overlay from local");
            completionHandler.onComplete(htmlContent);

        }else{
            // Load overlay from server
            StringRequest req = new StringRequest(uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if((response == null) || (response.equals(""))){
                        // Nothing to save: the default template is used, as on an error.
                        String templateString = FileUtil.readFileFromResource(context, R.raw.video_overlay_default);
                        completionHandler.onComplete(new PlayerOverlayTemplate(templateString).execute(replacements));
                        return;
                    }
                    // Save file when the response is ok
                    FileUtil.writeFile(context, templateFileName, response);

                    String htmlContent = new PlayerOverlayTemplate(response).execute(replacements);
                    Minevel.log("[Minevel SDK]", "Success to load overlay from server");
                    completionHandler.onComplete(htmlContent);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Minevel.log("Download video player overlay html file error: ", error.toString(),
                            "Fall back to default script file.");
                    // Nothing is written on error, so the next call tries the download again.
                    String templateString = FileUtil.readFileFromResource(context, R.raw.video_overlay_default);
                    String htmlContent = new PlayerOverlayTemplate(templateString).execute(replacements);
                    completionHandler.onComplete(htmlContent);
                }
            });

            MinevelVolley.getInstance(context).addToRequestQueue(req);
        }
    }
}
