// Stand-in for the part of the WebView renderer (Chromium) that Robolectric lacks: with no WebView
// provider, FileChooserParams.parseResult throws. This shadow, named in robolectric.properties, hands
// back the result intent's data URI, or null when the result is not OK.
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {

    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        return new Uri[] {data.getData()};
    }
}
