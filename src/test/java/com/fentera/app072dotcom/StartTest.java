/*
 * Checks one plain launcher start: HOME is loaded, the WebView is set up with JavaScript, zoom
 * controls, DOM storage and cookies, and the missing permissions are asked for.
 */
package com.fentera.app072dotcom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLoadsHomeWithAppUserAgentAndAsksForMissingPermissions() throws Exception {
        Activity activity = StartExample.start(StartExample.launcherIntent());
        WebView webView = activity.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();

        assertEquals("https://m.app.example/index.do", shadowOf(webView).getLastLoadedUrl());
        // Only the suffix is fixed: the app tag and its version follow whatever the WebView's own
        // user agent is.
        assertTrue(settings.getUserAgentString().endsWith(";App/072.com;1.0.0"));
        assertTrue(settings.getJavaScriptEnabled() && settings.getBuiltInZoomControls() && settings.getDomStorageEnabled());
        assertTrue(CookieManager.getInstance().acceptCookie());
        // None is held yet, so all four come in one request, in this order.
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
