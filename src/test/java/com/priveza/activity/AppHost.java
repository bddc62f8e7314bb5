/*
 * Starts MainActivity under Robolectric as a device would. It then prints the URL the WebView was
 * asked to load, whether each of five named views is on screen, and the title of any dialog still
 * showing. It asserts nothing, so it reports the start-up state rather than checking it.
 */
package com.priveza.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's host: launches MainActivity as Android would and prints what the screen holds.
 * Run it with: mvn test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs tasks posted to the main thread during start-up before anything is read, so a
        // dialog that start-up queues is already showing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("MainActivity started");
        System.out.println("WebView loads: " + shadowOf(activity.webView).getLastLoadedUrl());
        for (String name : new String[]{"wv", "loading", "error", "retry", "fab"}) {
            // Ids are looked up by name at run time. A name missing from the resources gives id 0,
            // findViewById then returns null, and the next line throws.
            View view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
            // isShown is true only when the view and every ancestor are visible and attached to a
            // window.
            System.out.println(name + ": " + (view.isShown() ? "shown" : "hidden"));
        }
        // Null when no dialog has been shown since the activity started.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            System.out.println("dialog: " + title.getText());
        }
    }
}
