/*
 * Checks that the two ways into the app from outside, a tapped push carrying a url extra and a
 * VIEW link, each end in the matching WebView load.
 */
package com.fentera.app072dotcom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    /**
     * Runs the start that StartExample.start simulates, following finishing activities to the one
     * left open, and gives that WebView's last loaded URL.
     */
    static String loaded(Intent intent) throws Exception {
        WebView webView = StartExample.start(intent).findViewById(R.id.webView);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void tappedPushLoadsItsUrlOnce() throws Exception {
        Intent push = StartExample.launcherIntent().putExtra("url", "https://m.app.example/event/1.do");

        assertEquals("https://m.app.example/event/1.do", loaded(push));
        // A later plain start must load HOME again, so the pushed URL is used for one start only.
        assertEquals("https://m.app.example/index.do", loaded(StartExample.launcherIntent()));
    }

    @Test
    public void deepLinkLoadsItsPathAndQueryOnTheSite() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.app.example/a/b.do?x=1"));

        assertEquals("https://m.app.example/a/b.do?x=1", loaded(link));
    }
}
