package com.fentera.app072dotcom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.SiteServer;

/**
 * The start, with Robolectric as the host: does what Android does at launch, with stubs/site served as the site,
 * and prints what the screen holds.
 * Run by the README's start command (-Durl=… for a push's extra, -Dlink=… for a VIEW link); the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /** The intent that the launcher icon sends. */
    static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Creates the Firebase init provider, then starts the activity that the intent resolves to, and each one that a finishing activity hands on to. */
    static Activity start(Intent intent) throws Exception {
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        Activity activity;
        do {
            String name = intent.resolveActivity(context.getPackageManager()).getClassName();
            activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        } while (activity.isFinishing() && (intent = shadowOf(activity).getNextStartedActivity()) != null);
        // the version check runs on its own thread and posts its dialog to the main looper
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(BrowserActivity.class.getName() + "$")) {
                thread.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The activity that the app started last, once the main looper has run; forgets those before it. */
    static Intent lastStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return last;
    }

    @Test
    public void run() throws Exception {
        Intent intent = launcherIntent();
        if (System.getProperty("url") != null) {
            intent.putExtra("url", System.getProperty("url"));
        }
        if (System.getProperty("link") != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("link")));
        }
        WebView webView;
        try (SiteServer site = new SiteServer(Paths.get("stubs/site"))) {
            webView = start(intent).findViewById(R.id.webView);
        }
        System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("user agent: " + webView.getSettings().getUserAgentString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
