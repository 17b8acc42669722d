/*
 * Keeps an activity in immersive mode by hiding the navigation bar and hiding it again whenever
 * the system reports it visible. hideNavigationBar applies the flags to the window's decor view
 * and installs the listener on that same view.
 */
package com.minevel.ads.common;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

public class NavigationBarHelper {

    public static void hideNavigationBar(@NonNull Activity activity) {
        Window window = activity.getWindow();

        if (window != null) {
            View decorView = window.getDecorView();

            hideNavigation(decorView);

            // Replaces any earlier system UI visibility listener on the decor view.
            decorView.setOnSystemUiVisibilityChangeListener(createHideNavigationListener(decorView));
        }
    }

    private static View.OnSystemUiVisibilityChangeListener createHideNavigationListener(@NonNull final View view) {
        return new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int visibility) {
                // Reacts only when the hide-navigation bit is cleared, so setting the flags again
                // does not loop.
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
                    hideNavigation(view);
            }
        };
    }

    private static void hideNavigation(@NonNull View view) {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing the flags, and the
        // LAYOUT flags lay out content as if the bar were hidden.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

}
