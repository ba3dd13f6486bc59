/*
 * Drives the running browser screen the way a user and its page would, through the bottom bar,
 * back key, debug bar, menu, links the page opens, page-to-app calls, alerts, progress, file
 * pickers and window close. Before each test the app starts from the launcher, its startup
 * permission request is denied, and HOME becomes the current history entry. Checks read the shadow
 * WebView, dialogs, toasts and StartExample.lastStarted, which clears the started list on each
 * read.
 */
package com.fentera.app072dotcom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {
    static final String HOME = "https://m.app.example/index.do";
    /**
     * Prefix of every page-to-app call: a method name is appended, and openpop adds its target as
     * an encoded url parameter.
     */
    static final String APP_CALL = "https://m.app.example/external/app_call.do?method=";

    private BrowserActivity activity;
    private WebView webView;
    private ShadowWebView web;
    private WebViewClient client;
    private WebChromeClient chrome;
    /**
     * Gets each value the app hands to a file chooser callback, in order, so a test's second
     * chooser result is toPage.get(1).
     */
    private final List<Object> toPage = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        activity = (BrowserActivity) StartExample.start(StartExample.launcherIntent());
        webView = activity.findViewById(R.id.webView);
        web = shadowOf(webView);
        client = web.getWebViewClient();
        chrome = web.getWebChromeClient();
        // The lastStarted call inside answerPermissions also clears the started list, so later
        // lastStarted checks see only what the test itself causes.
        answerPermissions(PackageManager.PERMISSION_DENIED);
        // Makes HOME the current entry, so getUrl gives it and pages pushed later have it behind
        // them for back.
        web.pushEntryToHistory(HOME);
    }

    /** The user answers the permission request that the app started last. */
    private void answerPermissions(int answer) {
        // Only works when the app's last started intent is its permission request; the names come
        // from that intent, so the answer covers exactly what was asked.
        Intent request = StartExample.lastStarted();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, answer);
        // A grant is also recorded app-wide so later permission checks pass; a denial only needs
        // the result.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        // Robolectric delivers a permission answer as the result of the request activity, with the
        // names and one result per name.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** A link that the page opens, as the WebView hands it to the app. */
    private boolean open(String url) {
        // True means the app took the link itself; false leaves it to the WebView.
        return client.shouldOverrideUrlLoading(webView, url);
    }

    private String loaded() {
        shadowOf(Looper.getMainLooper()).idle();
        return web.getLastLoadedUrl();
    }

    /** From here on, no app takes a link but these. */
    static void noAppFor(String... takenUrls) {
        // With activity checking on, starting an intent that nothing resolves fails, as on a
        // device; before this call every start succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String url : takenUrls) {
            // Each listed URL gets a resolver entry for a VIEW intent with that data, owned by a
            // package other than the app.
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "other.app";
            app.activityInfo.name = "Other";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), app);
        }
    }

    private boolean showFileChooser(boolean capture) {
        return chrome.onShowFileChooser(webView, toPage::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
    }

    /**
     * With a.do pushed on HOME, back reaches HOME and forward a.do; a second forward leaves the
     * goForward count at 1, so at the newest entry the button does not call it.
     */
    @Test
    public void bottomBarGoesBackAndForwardRefreshesGoesHomeAndToTop() {
        web.pushEntryToHistory("https://m.app.example/a.do");
        click(R.id.preButton);
        assertEquals(HOME, webView.getUrl());
        click(R.id.nextButton);
        assertEquals("https://m.app.example/a.do", webView.getUrl());
        click(R.id.nextButton);
        assertEquals(1, web.getGoForwardInvocations());
        click(R.id.refreshButton);
        assertEquals(1, web.getReloadInvocations());
        click(R.id.homeButton);
        assertEquals(HOME, loaded());
        webView.scrollTo(0, 300);
        click(R.id.topButton);
        assertEquals(0, webView.getScrollY());
    }

    /**
     * Back with nothing behind HOME opens the quit dialog, and its confirm button starts a
     * CATEGORY_HOME intent.
     */
    @Test
    public void backAtHomeAsksToQuitAndQuitGoesToTheHomeScreen() {
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("종료하시겠습니까?", shadowOf(dialog).getMessage());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(StartExample.lastStarted().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void backElsewhereGoesBackOrHomeAndCancelClosesTheQuitDialog() {
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The looper is idled before isShowing is read, so any dismissal the click posts has run.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        web.pushEntryToHistory("https://m.app.example/a.do");
        activity.onBackPressed();
        assertEquals(HOME, webView.getUrl());

        // With going back ruled out, back from b.do loads HOME instead of asking to quit, because
        // the current page is not HOME.
        web.setCanGoBack(false);
        web.pushEntryToHistory("https://m.app.example/b.do");
        activity.onBackPressed();
        assertEquals(HOME, loaded());
    }

    /**
     * The debug bar starts GONE; the debug button shows the URL field filled with the current
     * page, and Done loads the typed URL and hides the field as INVISIBLE, not GONE.
     */
    @Test
    public void debugBarShowsTheUrlAndLoadsWhatIsTyped() {
        EditText urlText = activity.findViewById(R.id.urlText);
        assertEquals(View.GONE, activity.findViewById(R.id.debugLayout).getVisibility());

        click(R.id.debugButton);
        assertEquals(View.VISIBLE, urlText.getVisibility());
        assertEquals(HOME, urlText.getText().toString());

        urlText.setText("https://m.app.example/typed.do");
        urlText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("https://m.app.example/typed.do", loaded());
        assertEquals(View.INVISIBLE, urlText.getVisibility());
    }

    @Test
    public void optionsMenuHoldsSettingsAndConsumesIt() {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);

        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }

    /**
     * Page-to-app calls are consumed with true: openpop decodes its url and starts it as a VIEW
     * intent, openNotificationSetting opens this package's notification settings, and
     * getdevicetoken answers through a javascript: URL with the token in quotes.
     */
    @Test
    public void pageCallsGetTheTokenOpenAPopupAndTheNotificationState() {
        assertTrue(open(APP_CALL + "openpop&url=https%3A%2F%2Fshop.example%2Fp"));
        assertEquals(Uri.parse("https://shop.example/p"), StartExample.lastStarted().getData());

        open(APP_CALL + "openNotificationSetting");
        Intent settings = StartExample.lastStarted();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.fentera.app072dotcom", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        BrowserActivity.fcmToken = "token-1";
        assertTrue(open(APP_CALL + "getdevicetoken"));
        assertEquals("javascript:deviceTokenCallback('token-1');", loaded());

        // Robolectric's WebView takes a loaded javascript: URL for the page
        web.pushEntryToHistory(HOME);
        open(APP_CALL + "isEnabledNotification");
        // The notification state reaches the page as the quoted string 'true', not a JavaScript
        // boolean.
        assertEquals("javascript:isEnabledNotificationCallback('true');", loaded());
    }

    @Test
    public void pageCallsFromOffTheSiteAndNonHttpPopupsAreIgnored() {
        // From an off-site page the call is still consumed, but nothing new loads: the last load
        // stays the HOME of the start.
        web.pushEntryToHistory("https://other.example/");
        assertTrue(open(APP_CALL + "getdevicetoken"));
        assertEquals(HOME, loaded());

        web.pushEntryToHistory(HOME);
        // An ftp popup target starts nothing; lastStarted is null because the list was cleared at
        // setup.
        open(APP_CALL + "openpop&url=ftp%3A%2F%2Fshop.example%2Fp");
        assertNull(StartExample.lastStarted());
    }

    @Test
    public void otherLinksOpenAppsAndHttpLoadsInTheWebView() {
        // An intent: link is started as the intent it describes, its data rebuilt from the scheme
        // field and the part before #Intent.
        assertTrue(open("intent://pay?id=7#Intent;scheme=kpay;package=com.pay.app;end"));
        assertEquals(Uri.parse("kpay://pay?id=7"), StartExample.lastStarted().getData());

        // A site link returns false yet shows as the last loadUrl, so the app loads it itself
        // rather than leaving it to the WebView.
        assertFalse(open("https://m.app.example/next.do"));
        assertEquals("https://m.app.example/next.do", loaded());

        open("http://m.vguard.co.kr/card/vguard_webstandard.apk");
        assertEquals(Uri.parse("market://details?id=kr.co.shiftworks.vguardweb"), StartExample.lastStarted().getData());
    }

    /**
     * Without CALL_PHONE a tel: link asks for it and dials the waiting number once granted; after
     * that the next number dials at once.
     */
    @Test
    public void telDialsWithCallPermissionOrOnceItIsGranted() {
        open("tel:0212345678");
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertEquals(Uri.parse("tel:0212345678"), StartExample.lastStarted().getData());

        open("tel:0299998888");
        assertEquals(Uri.parse("tel:0299998888"), StartExample.lastStarted().getData());
    }

    /**
     * When no app takes an intent: link, the market is searched by its package name, also for a
     * link with no data part; an ispmobile: link instead gets a blank page through loadData.
     */
    @Test
    public void linkWithNoAppSearchesTheMarketAndIspmobileGetsABlankPage() {
        noAppFor("market://search?q=com.pay.app");
        open("intent://pay?id=7#Intent;scheme=kpay;package=com.pay.app;end");
        assertEquals(Uri.parse("market://search?q=com.pay.app"), StartExample.lastStarted().getData());

        // an intent link with no data part
        open("intent:#Intent;package=com.pay.app;end");
        assertEquals(Uri.parse("market://search?q=com.pay.app"), StartExample.lastStarted().getData());

        open("ispmobile://pay?id=7");
        assertEquals("<html><body></body></html>", web.getLastLoadData().data);
    }

    /**
     * A true return means the app shows its own dialog, titled with the app name; the JsResult
     * records true only after the looper runs the confirm click.
     */
    @Test
    public void jsAlertShowsTheMessageUnderTheAppNameAndConfirms() {
        boolean[] confirmed = {false};
        JsResult result = new JsResult(done -> confirmed[0] = done.getResult());
        assertTrue(chrome.onJsAlert(webView, HOME, "saved", result));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("072.com", shadowOf(dialog).getTitle());
        assertEquals("saved", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
    }

    /**
     * The bar shows on page start, follows the progress, hides as INVISIBLE at 100 and stays
     * hidden at finish; a load error toasts the description right after the label, with no space.
     */
    @Test
    public void loadingShowsFollowsAndHidesTheProgressAndToastsErrors() {
        ProgressBar progress = activity.findViewById(R.id.web_progressBar);
        client.onPageStarted(webView, HOME, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        chrome.onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        client.onPageFinished(webView, HOME);
        assertEquals(View.INVISIBLE, progress.getVisibility());

        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", HOME);
        assertEquals("로딩오류net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With capture on, the call returns true and the camera gets an output URI from the app's file
     * provider; an OK result with no data still hands that URI to the page.
     */
    @Test
    public void capturedPhotoGoesBackToThePage() {
        // from Android 13 on, storage permissions are never granted and not needed
        assertTrue(showFileChooser(true));

        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://com.fentera.app072dotcom.fileprovider/files/fokCamera.png");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(photo, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] {photo}, (Uri[]) toPage.get(0));
    }

    /**
     * With SDK_INT forced to 32, the first chooser call returns false and asks for both storage
     * permissions; after the grant a chooser wraps ACTION_PICK, and the picked URI, or null on
     * cancel, reaches the page through the stub parseResult.
     */
    @Test
    public void fileUploadBeforeAndroid13AsksForStorageThenPicksAndCancelGivesNull() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        assertFalse(showFileChooser(false));
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        answerPermissions(PackageManager.PERMISSION_GRANTED);
        Uri picked = Uri.parse("content://media/external/images/media/5");
        showFileChooser(false);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, (Uri[]) toPage.get(0));

        showFileChooser(false);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(toPage.get(1));
    }

    /**
     * The single-URI callback of the older chooser gets a GET_CONTENT picker and receives the bare
     * URI rather than an array.
     */
    @Test
    public void oldFileChooserHandsThePickedUriBack() {
        Uri picked = Uri.parse("content://media/external/images/media/6");
        ((BrowserActivity.WebViewChrome) chrome).openFileChooser(toPage::add);

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, toPage.get(0));
    }

    @Test
    public void windowCloseGoesBackInHistory() {
        web.pushEntryToHistory("https://m.app.example/popup.do");
        chrome.onCloseWindow(webView);
        assertEquals(HOME, webView.getUrl());
    }
}
