/*
 * Runs a single-WebView browser for one fixed site. onCreate requests runtime permissions,
 * configures the WebView, cookies and user agent, fetches the Firebase messaging token, starts a
 * background version check, and loads a pending push URL, a pending deep-link path or the home
 * page, in that priority. WebClient intercepts navigation: URLs under the app-call prefix become
 * native actions, and schemes other than http, https and javascript are handed to other apps
 * through intents. WebViewChrome handles alerts, progress and file uploads; it stores the upload
 * callback in a field that onActivityResult later answers and clears. The back key, the toolbar
 * and the exit dialog all route through moveToBackUrl, which offers to leave the app only when the
 * home page is showing.
 */
package com.fentera.app072dotcom;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;

public class BrowserActivity extends AppCompatActivity {
    /**
     * Log tag shared by most Log.i calls in this class; some calls use their own literal tags
     * instead.
     */
    static String TAG = "072DOTCOM";
    /**
     * Starts empty and is replaced only when the Firebase getToken task succeeds. getDeviceToken
     * sends whatever value is here at that moment, so a page that asks before the task completes
     * receives an empty token.
     */
    public static String fcmToken = "";
    /**
     * Public and static so it can be read outside an instance. onCreate loads it verbatim when it
     * is non-empty, then resets it to empty so a later creation falls back to the home page.
     */
    public static String pushTargetUrl = "";
    /**
     * Treated as a path, not a full URL: onCreate prefixes it with homeUrl_base, so "/event.do"
     * loads homeUrl_base + "/event.do". It is reset to empty after use.
     */
    public static String deeplinkTargetUrl = "";

    /**
     * The only WebView. Navigation, the injected javascript: callbacks and the origin check in
     * isAppPageUrl all read its current URL.
     */
    private WebView webview;
    private EditText urlText;
    private ProgressBar progressBar;

    /**
     * Root of every derived address (home, app-call prefix, version file, deep links).
     * isAppPageUrl compares a page's scheme, host and port against this value.
     */
    private static final String homeUrl_base = "https://m.app.example";
    /**
     * Compared by exact string equality with webview.getUrl() in moveToBackUrl and in the home
     * button. A query string or fragment added to this address makes the page count as not home.
     */
    private static final String homeUrl = homeUrl_base + "/index.do";


    /**
     * Request code passed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Prefix that checkNativeCallFromWeb matches with startsWith. The "method" query parameter of
     * a matching URL is then compared against the four names below to choose the native action.
     */
    static final String Nativecall_AppCallUrl = homeUrl_base + "/external/app_call.do";
    static final String Nativecall_GetDeviceToken = "getdevicetoken";
    static final String Nativecall_OpenPop = "openpop";
    static final String Nativecall_IsEnabledNotification = "isEnabledNotification";
    static final String Nativecall_OpenNotificationSetting = "openNotificationSetting";


    public static final String INTENT_PROTOCOL_START = "intent:";
    public static final String INTENT_PROTOCOL_INTENT = "#Intent;";
    public static final String INTENT_PROTOCOL_END = ";end;";
    public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";

    /**
     * Request codes that route onActivityResult. NORMAL pairs with the single-Uri callback set by
     * openFileChooser; LOLLIPOP pairs with the Uri[] callback set by onShowFileChooser and used by
     * runCamera.
     */
    public final static int FILECHOOSER_NORMAL_REQ_CODE = 2001;
    public final static int FILECHOOSER_LOLLIPOP_REQ_CODE = 2002;

    /**
     * Set by runCamera before the capture intent starts. A capture that writes to EXTRA_OUTPUT
     * usually returns no data Uri, so onActivityResult substitutes this value when the result
     * intent has no data.
     */
    private Uri cameraImageUri = null;
    /**
     * Requested together from onCreate when any one of them is not yet granted.
     */
    private String[] arrPermissions = new String[] {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.POST_NOTIFICATIONS
    };

    /**
     * Registered in a field initializer because the activity-result API requires registration
     * before the activity is started. Only the CALL_PHONE result changes behaviour: when it is
     * granted and shouldOverrideUrlLoading has stored tel_intent, that intent is started. A
     * permission that was not in the requested array has no entry, and Boolean.TRUE.equals treats
     * the resulting null as not granted.
     */
    private final ActivityResultLauncher<String[]> permissionsLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    permissionResults -> {

                        // 전화권한
                        Boolean resultCallPhone = permissionResults.get(Manifest.permission.CALL_PHONE);
                        // 파일업로드 파일 읽기 권한
                        Boolean resultReadStorage = permissionResults.get(Manifest.permission.READ_EXTERNAL_STORAGE);
                        // 파일업로드 파일 쓰기 권한
                        Boolean resultWriteStorage = permissionResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        // 푸시알림 권한
                        Boolean resultNotification = permissionResults.get(Manifest.permission.POST_NOTIFICATIONS);

                        // 전화 권한을 요청하지 않은 경우 결과가 null 일 수 있음
                        if (Boolean.TRUE.equals(resultCallPhone)) {
                            // 전화걸기
                            if (this.tel_intent != null) {
                                startActivity(this.tel_intent);
                            }
                        }
            });

    // 버튼의 cilck 이벤트를 수신할 변수, 객체입니다.
    View.OnClickListener mButtonClickListener = new View.OnClickListener() {

        // 클릭 수신 시 자동으로 호출되는 callback method 입니다.
        public void onClick(View v) {

            // 버튼의 id 속성값을 가져옵니다.
            switch (v.getId()) {
                case R.id.preButton:
                    // 이전 버튼을 클릭한 경우, WebView 의 goBack method를 호출해 직전 page 로 이동합니다
                    moveToBackUrl();
                    break;
                case R.id.nextButton:
                    // 다음 버튼을 클릭한 경우, WebView 의 goForward method를 호출해 다음 page 로 이동합니다
                    if (webview.canGoForward()) webview.goForward();
                    break;
                case R.id.refreshButton:
                    // 새로고침 버튼을 클릭한 경우, WebView 의 reload method를 호출해 현재 page 를 갱신합니다.
                    webview.reload();
                    break;
                case R.id.homeButton:
                    // 홈 버튼을 클릭한 경우, 설정해 놓은 homeUrl 을 호출합니다.
                    String currentUrl = webview.getUrl();
                    if ( !currentUrl.equals(homeUrl) ) {
                        webview.loadUrl( homeUrl );
                    }
                    break;

                case R.id.topButton:
                    // 상단이동 버튼을 클릭한 경우, WebView 의 scrollTo method 를 호출해 page 의 상단으로 이동합니다
                    webview.scrollTo(0,0);
                    break;
                case R.id.debugButton:
                    // 디버그 버튼을 클릭한 경우, 주소창의 visibility 를 설정합니다
                    urlText.setVisibility(View.VISIBLE);
                    urlText.requestFocus();
                    urlText.setFocusableInTouchMode(true);
                    InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMgr.showSoftInput(urlText, InputMethodManager.SHOW_FORCED);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        // The orientation is locked to portrait, so rotation never recreates this activity and
        // reloads the page.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Each flag is true only for PERMISSION_GRANTED. Any false flag triggers the combined
        // request below.
        boolean isCallPhonePerm = (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED);
        boolean isReadStoragePerm = (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        boolean isWriteStoragePerm = (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Below that the
        // flag stays true, so notifications alone never trigger the request on older devices.
        boolean isNotifyPerm = true;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            isNotifyPerm = (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
        }

        // The whole array is launched even when only one permission is missing. The system prompts
        // only for the ones not yet granted and reports the rest in the result map.
        if( !isCallPhonePerm || !isReadStoragePerm || !isWriteStoragePerm || !isNotifyPerm  ) {
            permissionsLauncher.launch(arrPermissions);
        }

        // 설정된 화면 레이아웃에서 WebView id를 가져옵니다.
        webview = findViewById(R.id.webView);
        // WebView 설정할 수 있도록 WebSetting 을 가져옵니다.
        WebSettings set = webview.getSettings();

        // Both clients are attached before the first loadUrl so that interception, the progress
        // bar and alert handling apply to the initial page as well.
        webview.setWebViewClient(new WebClient());
        webview.setWebChromeClient(new WebViewChrome());

        // javaScript 의 동작여부를 설정합니다.
        set.setJavaScriptEnabled(true);
        // 화면 확대 축소 허용여부를 설정합니다.
        set.setBuiltInZoomControls(true);
        // 페이지를 화면 너비에 맞춰 축소해 보여줍니다.
        set.setLoadWithOverviewMode(true);
        // viewport 메타 태그를 사용하도록 설정합니다.
        set.setUseWideViewPort(true);
        // DOM 저장소와 데이터베이스 사용 여부를 설정합니다.
        set.setDomStorageEnabled(true);
        set.setDatabaseEnabled(true);
        // 글자 크기 배율을 100%로 고정합니다.
        webview.getSettings().setTextZoom(100);

        // The token is fetched asynchronously and only stored in the static field. A failed task
        // returns early, which leaves the previous value (initially empty) in place.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new FCM registration token
                        fcmToken = task.getResult();
                    }
                });

        // Below Lollipop, CookieSyncManager.getInstance() in onResume, onPause and onPageFinished
        // requires an existing instance, so it is created here before any of those callbacks run.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        set.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content compatibility mode lets an https page load some http subresources.
            // Third-party cookies are enabled for this WebView only.
            set.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webview,true);
        } else {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
        }

        // The version check does network I/O, which throws NetworkOnMainThreadException on the
        // main thread. It therefore runs on its own thread, and showUpdateSystemPop posts any
        // dialog back to the main looper.
        Thread versionCheckThread = new Thread() {
            @Override
            public void run() {
                requestVersionInfo();
            }
        };

        versionCheckThread.start();

        // The app marker and version name are appended to the default agent, e.g.
        // "...Safari/537.36;App/072.com;1.2.3", so every request from this WebView carries them.
        // If the package lookup fails, only the marker is appended.
        StringBuffer sb = new StringBuffer(set.getUserAgentString());
        sb.append(";App/072.com");
        String appversion = "";
        try {
            appversion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            sb.append(";"+appversion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        set.setUserAgentString(sb.toString());

        // Priority is push URL, then deep-link path, then home. Only the branch taken consumes its
        // value, so a pending deep link stays set while a push URL is being handled.
        if( !pushTargetUrl.isEmpty() ) {
            // 푸시 처리 끝
            webview.loadUrl(pushTargetUrl);
            pushTargetUrl = "";
        } else if( !deeplinkTargetUrl.isEmpty() ) {
            // 딥링크 처리 끝
            String targetUrl = homeUrl_base + deeplinkTargetUrl;
            webview.loadUrl(targetUrl);
            deeplinkTargetUrl = "";
        } else {
            // 인덱스
            webview.loadUrl(homeUrl);
        }

        // 프로그레스바와 하단 버튼 초기화
        progressBar = findViewById(R.id.web_progressBar);
        ImageButton preBtn = findViewById(R.id.preButton);
        ImageButton nextBtn = findViewById(R.id.nextButton);
        ImageButton refreshBtn = findViewById(R.id.refreshButton);
        ImageButton homeBtn = findViewById(R.id.homeButton);
        ImageButton topBtn = findViewById(R.id.topButton);
        preBtn.setOnClickListener(mButtonClickListener);
        nextBtn.setOnClickListener(mButtonClickListener);
        refreshBtn.setOnClickListener(mButtonClickListener);
        homeBtn.setOnClickListener(mButtonClickListener);
        topBtn.setOnClickListener(mButtonClickListener);
        LinearLayout toolBox = findViewById(R.id.debugLayout);
        // The debug layout is hidden at start.
        toolBox.setVisibility(View.GONE);

        Button debugBtn = findViewById( R.id.debugButton );
        debugBtn.setOnClickListener(mButtonClickListener);
        /**
         *  디버깅을 위한 주소창 객체 생성및 리스너 연결
         */
        urlText = findViewById(R.id.urlText);
        // The address field stays INVISIBLE until the debug button is pressed, and it hides again
        // whenever it loses focus.
        urlText.setVisibility(View.INVISIBLE);

        // Only IME_ACTION_DONE is handled. The typed text is loaded verbatim, with no scheme
        // added. Clearing focus then runs the focus listener, which hides the field and the
        // keyboard.
        urlText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 주소창에서 완료 버튼을 눌렀을 경우 아래 로직을 실행하도록 합니다.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String url = v.getText().toString();
                    // 주소창에 입력된 URL를 가져와 WebView 에서 호출합니다.
                    webview.loadUrl(url);
                    // 주소창을 다시 비활성화 한다.
                    urlText.clearFocus();
                    return true;
                }
                return false;
            }
        });
        urlText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // 주소창에 어떠한 이벤트가 일어나는지 감지할 리스너를 등록해 둡니다.
                if (hasFocus) {
                    // 주소창이 포커스 선택 시(마우스 클릭) 주서창에 WebView의 주소를 보여줍니다.
                    urlText.setText(webview.getUrl(), TextView.BufferType.EDITABLE);
                } else {
                    // 주소창 포커스 아웃 시 (포커스 빠져나갈 시) 주소창을 비활성화 합니다.
                    urlText.setVisibility(View.INVISIBLE);
                    // 그리고 키보드가 활성화 되었다면 키보드는 비활성화 합니다.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(urlText.getWindowToken(), 0);
                }
            }
        });
    }
    /**
     * Holds a tel: view intent while CALL_PHONE is being requested. The permissionsLauncher
     * callback starts it once the permission is granted.
     */
    private Intent tel_intent;


    /**
     * Must run on the WebView's thread; getDeviceToken posts it there. The token is placed between
     * single quotes as-is, so "abc" becomes javascript:deviceTokenCallback('abc'); and the page
     * has to define deviceTokenCallback.
     */
    private void sendDeviceTokenToWeb( String token ) {
        // webview.loadurl 내부에서는 javascript 를사용할때 무조건 javascript:함수형태로 사용해야한다.
        String callToken = String.format("javascript:deviceTokenCallback('%s');", token );

        Log.i(TAG, "sendDeviceTokenToWeb" );

        webview.loadUrl( callToken );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_browser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 뒤로 가기(BACK) 버튼 클릭시 WebView history back 처리
     */
    public void onBackPressed() {
        moveToBackUrl();
    }

    /**
     * 구버전에서 쿠키 동기화 시작
     */
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }
    }

    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    /**
     * 플레이스토어 설치 체크 함수
     * @return boolean : true/false에 따른 동작 수행
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /***
     *  WebView 의 이전 페이지로 이동 처리 함수
     *   1. 마지막 홈이면 ( 인덱스 ) 종료 다이어로그 생성 및 종료
     *   2. 히스토리가 있으면 이전 페이지 이동함
     *   3. 이동할 페이지 없으면 인덱스로 이동
     */
    private void moveToBackUrl(){
        // 현재 URL 을 가져옴
        String currentUrl = webview.getUrl();
        // 홈에서 뒤로가기 버튼인 경우 종료 리스너 호출
        if ( currentUrl.equals(homeUrl) ) {

            // 다이얼로그창 생성 및 설정
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("종료하시겠습니까?")
                    .setCancelable(true)
                    .setPositiveButton("종료",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which)
                                {
                                    // 홈 화면으로 이동해 앱을 내림
                                    Intent i = new Intent(Intent.ACTION_MAIN);
                                    i.addCategory(Intent.CATEGORY_HOME);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            }
                    )
                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // 다이얼로그를 취소한다
                            dialog.cancel();
                        }
                    });

            // 다이얼로그 생성
            AlertDialog alert = builder.create();

            // 다이얼로그 타이틀 설정
            alert.setTitle("샘플앱");
            // 다이얼로그 타이틀 아이콘 설정
            alert.setIcon(R.mipmap.ic_launcher);
            // 다이얼로그 호출
            alert.show();
        } else if(webview.canGoBack()) {
            // 홈이 아닌 경우, WebView에서 뒤로 갈 수 있는 경우 히저리 이동
            webview.goBack();
            // 홈이 아닌 경우, WebView에서 뒤로 못가면 즉 갈페이지가 없는경우 홈으로 보내버린다..
        } else {
            // With no history, for example after opening straight onto a push URL, back loads
            // home. The next back press then offers the exit dialog.
            webview.loadUrl(homeUrl);
        }
    }


    /**
     * Runs on versionCheckThread. It sends a GET to homeUrl_base + "/check.ini" with 5-second
     * connect and read timeouts. Only HTTP 200 is parsed; other codes just disconnect. Any
     * exception, including timeouts and parse errors raised further down, is printed and
     * swallowed, so no update dialog appears.
     */
    private void requestVersionInfo() {
        try {
            // Server 의 전문이 담겨 있는 String 변수, 객체를 생성합니다.
            String versionInfo = "";
            // URL 변수, 객체를 생성하고 IP를 설정한 URL 객체를 생성합니다.
            URL url = new URL(homeUrl_base + "/check.ini");

            // URL 객체에서 HttpURLConnection 을 가져옵니다.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // HttpURLConnection 객체가 null 이 아니라면, HttpURLConnection 의 다양한 메소드를 이용할 수 있습니다.
            if ( conn != null ) {

                // 연결 제한 시간을 지정합니다.
                conn.setConnectTimeout(5000);
                // 읽기 제한 시간을 지정합니다.
                conn.setReadTimeout(5000);
                // 추가할 Request Method 명을 지정합니다.
                conn.setRequestMethod("GET");

                // 소켓을 통해 데이터를 전송 받는것을 가능하도록 합니다.
                conn.setDoInput( true );
                // 보낼 데이터가 없으므로 출력을 막아 GET 요청으로 유지합니다.
                conn.setDoOutput( false );

                // 클라이언트 측 HTTP 연결이 성공적으로 수행되었다면,
                    int responseCode = conn.getResponseCode();
                    if ( responseCode == HttpURLConnection.HTTP_OK ) {
                        // 응답코드가 HttpURLConnection.HTTP_OK 우리가 정의한 값 (200) 과 동일 하다면
                        // 즉 연결이 성공적으로 수행되었다면,  수행된 데이터를 읽도록 합니다.
                        // 데이터를 읽을 InputStream 객체를 선언하고  이 값을 BufferedReader 안에 넘긴다.
                        // 이때 문자 Set 을 UTF-8 로 설정한다.
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

                        // The first line is read separately and each later line is prefixed with
                        // "\n", so a body of "a\nb\n" becomes "a\nb" with no trailing newline. An
                        // empty body leaves versionInfo null, and the exception that follows is
                        // caught below.
                        versionInfo = in.readLine();
                        for (String line = in.readLine(); line != null; line = in.readLine()) {
                            versionInfo += "\n" + line;
                        }
                        Log.i("RequestVersionInfo" , versionInfo);

                        // Called on this background thread. Only the dialog creation is moved to
                        // the main thread, inside showUpdateSystemPop.
                        checkAppVersion(versionInfo);

                        // 데이터 읽기가 끝났다면 InputStream 을 닫아줍니다.
                        in.close();
                    }
                    conn.disconnect();
            }
        } catch ( Exception exp ) {
            // Exception 이 발생하였다면, Exception 메세지를 출력합니다.
            exp.printStackTrace();
        }
    }

    /**
     * Each line holds "|"-separated key=value fields. A line counts only when its target field
     * equals the host literal below and its os field is "A"; its version and update fields are
     * then taken. For example, "target=<that host>|os=A|version=1.2.0|update=Y" yields "1.2.0" and
     * "Y". When several lines match, the last one wins.
     */
    private void checkAppVersion( String checkInfo ) {
        String[] versionsList = checkInfo.split("\n");
        Log.i("versionsList" , Arrays.toString(versionsList));

        String updateVersion = "";
        String isUpdate = "";

        for (String part : versionsList)
        {
            // The pipe is escaped because String.split takes a regex, in which an unescaped "|"
            // means alternation.
            String[] keys = part.split("\\|");

            // 영향을 받는 노드가 뭔지 알아야함
            // 키값으로 뽑는 방법은 = 이전이면됨
            String target = "";
            String targetOS = "";

            Log.i("versionsList" , Arrays.toString(keys));

            for(String data: keys) {

                // 대상 타깃 ( 1뎁스 target 노드)
                if ( data.contains("target=") ) {
                    // contains is a substring test and replace removes every occurrence of the
                    // key, so a field is matched wherever the key appears within it.
                    target = data.replace("target=", "");
                    if ( target.equals("m.ttang.com")) {

                        for(String data2: keys) {
                            // 대상 모바임 플랫폼 필터
                            if ( data2.contains("os=") ) {
                                targetOS = data2.replace("os=", "");

                                // 유니크한 OS 가 한개라서 검색을 한번하면됨
                               if (targetOS.equals( "A" )) {
                                   // os 가 안드로이드 인경우

                                   // 버전 추출
                                   for(String data3: keys) {
                                       if ( data3.contains("version=") ) {
                                           updateVersion = data3.replace("version=", "");
                                       }
                                   }

                                   // update 유무 추출
                                   for(String data4: keys) {
                                       if ( data4.contains("update=") ) {
                                           isUpdate = data4.replace("update=", "");
                                       }
                                   }
                               }
                            }
                        }
                    }
                }
            }
        }

        // 버전과 업데이트 여부가 모두 있을 때만 비교합니다.
        if ( updateVersion.length() > 0 && isUpdate.length() > 0 ) {


            Log.i("versionsList" , updateVersion );
            Log.i("versionsList" , isUpdate );

            // 현재 실행중인 버전과 서버의 버전을 비교
            try {
                String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                Log.i("versionsList" , versionName);

                // The first argument is the server version and the second is the installed one, so
                // a positive result means the server is newer. For example, ("1.2.10", "1.2.9")
                // compares 10 with 9 and returns 1, which shows the dialog.
                if( versionCompare(updateVersion, versionName) > 0 ) {
                    // 업데이트 버전 존재할 경우에만 업데이트 팝업출력함
                    Log.i("versionsList", "New version exist");

                    boolean shouldUpdate = false;
                    // Only the exact string "Y" forces the update; any other value, such as "y" or
                    // "N", gives the optional dialog.
                    if (isUpdate.equals("Y")) {
                        shouldUpdate = true;
                    }
                    showUpdateSystemPop(updateVersion, shouldUpdate);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    // Assume normal X.Y.Z form, but handles X.Y as well.
    public int versionCompare(String rhs, String lhs) {
        String[] rparts = rhs.split("\\.");
        String[] lparts = lhs.split("\\.");

        // Skip equal parts, find to the first mismatch.
        int i = 0;
        // The equality test is on strings, so "01" and "1" stop the scan here. They then compare
        // as equal integers, so ("1.01.5", "1.1.9") returns 0 without looking at the last segment.
        while (i < rparts.length && i < lparts.length && rparts[i].equals( lparts[i]) ) {
            i++;
        }

        // Did we reach end of one (or both)?
        if (i < rparts.length && i < lparts.length) {
            // Nope, so compare this one value.
            return Integer.signum(Integer.valueOf(rparts[i]).compareTo(Integer.valueOf(lparts[i])));
        }

        // One is a substring of the other, the longer one is bigger.
        return Integer.signum(rparts.length - lparts.length);
    }

    /**
     * Called from the version-check thread. Each branch posts to the main looper with a zero delay
     * because dialogs must be created on the UI thread. setCancelable(false) stops the back key
     * and outside taps from closing either dialog, so a button is the only way out.
     */
    private void showUpdateSystemPop( String updateVersion, boolean forceUpdate ) {



        if ( forceUpdate ) {
            // 강제 업데이트 발동
            Log.i("versionsList" , "should Update" );

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    // 업데이트 버튼을 누르면 스토어 페이지로 이동합니다.


                    // 다이얼로그창 생성 및 설정
                    AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
                    builder.setMessage("새로운 버전이 출시되었습니다.\n" +
                            "업데이트 후에 이용하실수 있습니다.")
                            .setCancelable(false)
                            .setPositiveButton("확인",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {

                                            String appPackageName = getPackageName();
                                            try {
                                                // The market: URI opens the store app. When no app
                                                // handles it, ActivityNotFoundException falls back
                                                // to the store's https page for the same package.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                            } catch (ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                            }
                                        }
                                    }
                            );

                    // 다이얼로그 생성
                    AlertDialog alert = builder.create();

                    // 다이얼로그 호출
                    alert.show();
                }
            }, 0);
        } else {
            // 선택적 업데이트 대기
            Log.i("versionsList" , "No should update" );


            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    // 업데이트 버튼을 누르면 스토어 페이지로 이동합니다.


                    // 다이얼로그창 생성 및 설정
                    AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
                    builder.setMessage("새로운 버전이 출시되었습니다.\n" +
                            "지금 업데이트 하시겠습니까?")
                            .setCancelable(false)
                            .setPositiveButton("예",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {

                                            String appPackageName = getPackageName();
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                            } catch (ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                            }
                                        }
                                    }

                            )
                            .setNegativeButton(
                                    "나중에",
                                    new DialogInterface.OnClickListener() {
                                        // The empty listener is enough, because an AlertDialog
                                        // button closes its dialog after the listener returns.
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }
                            );

                    // 다이얼로그 생성
                    AlertDialog alert = builder.create();

                    // 다이얼로그 호출
                    alert.show();
                }
            }, 0);
        }
    }

    /**
     * When capture is true, the camera writes to a fixed file in the app's private files
     * directory, so each capture replaces the previous one. From API 24, a file: Uri passed to
     * another app throws FileUriExposedException, so a FileProvider Uri is used; its authority,
     * package name + ".fileprovider", must match a provider declared in the manifest. Both paths
     * use the LOLLIPOP request code, so the result reaches filePathCallbackLollipop.
     */
    private void runCamera(boolean isFileCapture){
        if (isFileCapture) {
            // Create the camera_photo intent
            Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            //파일 생성
            File path = getFilesDir();
            File cameraFile = new File(path, "fokCamera.png");

            //android 7.0 이상 fileprovider
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String packageName = this.getApplicationContext().getPackageName();
                cameraImageUri = FileProvider.getUriForFile(BrowserActivity.this, packageName + ".fileprovider", cameraFile);

            } else {
                cameraImageUri = Uri.fromFile(cameraFile);
            }

            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

            if (!isFileCapture) {
                //File Browser
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("vnd.android.cursor.dir/image");
                Uri imgFile = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                pickIntent.setData(imgFile);

                //카메라를 기본으로 shooser 생성
                Intent chooserIntent = Intent.createChooser(pickIntent, "사진 가져올 방법을 선택하세요.");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { captureIntent });

                startActivityForResult(chooserIntent, FILECHOOSER_LOLLIPOP_REQ_CODE);
            }
            else {
                // The capture path starts the camera directly, without a chooser.
                startActivityForResult(captureIntent, FILECHOOSER_LOLLIPOP_REQ_CODE);
            }
        }else {
            //File Browser
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("vnd.android.cursor.dir/image");
            Uri imgFile = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            pickIntent.setData(imgFile);

            // 사진 선택 chooser 생성
            Intent chooserIntent = Intent.createChooser(pickIntent, "사진 가져올 방법을 선택하세요.");

            startActivityForResult(chooserIntent, FILECHOOSER_LOLLIPOP_REQ_CODE);
        }
    }

    /**
     * Each stored callback has to receive exactly one onReceiveValue call, either a value or null.
     * Until then the WebView treats the upload as still pending and does not deliver a new one.
     */
    public ValueCallback<Uri> filePathCallbackNormal;
    public ValueCallback<Uri[]> filePathCallbackLollipop;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == FILECHOOSER_LOLLIPOP_REQ_CODE) {
            if(resultCode == RESULT_OK) {
                // Returns early when no Uri[] callback is waiting, for example after it has
                // already been answered.
                if (filePathCallbackLollipop == null) return;

                // A camera result can arrive with a null intent, so an empty one is created to
                // carry cameraImageUri.
                Intent collectedIntent = intent == null ? new Intent() : intent;

                // A picker result already carries the chosen image in getData(); only a capture
                // result needs the saved camera Uri.
                if (collectedIntent.getData() == null) {
                    collectedIntent.setData(cameraImageUri);
                }

                // parseResult turns the intent's data into the Uri[] the page's input expects.
                // Clearing the field afterwards means the next chooser starts with nothing
                // pending.
                filePathCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, collectedIntent));
                filePathCallbackLollipop = null;
            } else {
                // On cancel or failure, both callbacks are answered with null so that the page's
                // file input is released.
                if (filePathCallbackLollipop != null) {
                    filePathCallbackLollipop.onReceiveValue(null);
                    filePathCallbackLollipop = null;
                }
                if (filePathCallbackNormal != null) {
                    filePathCallbackNormal.onReceiveValue(null);
                    filePathCallbackNormal = null;
                }
            }
        } else if (requestCode == FILECHOOSER_NORMAL_REQ_CODE) {
            if (resultCode == RESULT_OK) {
                if (filePathCallbackNormal == null) return;
                // For this request code the single picked Uri is returned as-is; a null intent
                // yields null.
                Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
                filePathCallbackNormal.onReceiveValue(result);
                filePathCallbackNormal = null;
            }
        }
        // The super call keeps default result handling for any other request codes.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    class WebViewChrome extends WebChromeClient {

        /**
         * Shows page alert() calls as a native dialog. Returning true tells the WebView that the
         * app is handling the alert, and result.confirm() resumes the page's script. Because the
         * dialog is not cancelable, OK is the only way to resume.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            new AlertDialog.Builder(view.getContext())
                    .setTitle(R.string.app_name)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // 확인 버튼 클릭시 호출됨
                                    result.confirm();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();

            // true = 웹브라우저에서 알림창을 방지할때,  false = 알림창 실행시.
            return true;
        }

        /**
         * Below 100 the bar value is updated; at 100 the bar is hidden. onPageStarted makes it
         * visible again for the next load.
         */
        public void onProgressChanged(WebView view, int progress) {

            if (progress < 100) {
                progressBar.setProgress(progress);                  // 그래프 수치 설정
            } else {
                progressBar.setVisibility(View.INVISIBLE);        // 그래프 가리기
            }
        }

        /**
         * Only logs the request. The default implementation returns false, so no new window is
         * created.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Log.i(TAG, "onCreateWindow");

            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        /**
         * When a page closes its window, the main WebView steps back one history entry if it can.
         */
        @Override
        public void onCloseWindow(WebView window) {
            Log.i(TAG, "onCloseWindow");

            if ( webview.canGoBack() ) {
                webview.goBack();
            }
        }

        /**
         * All three openFileChooser overloads lead to the two-argument one. It stores the
         * single-Uri callback and opens a GET_CONTENT chooser for images; acceptType and capture
         * are ignored.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            Log.d("MainActivity","3.0 <");
            openFileChooser(uploadFile, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            Log.d("MainActivity","3.0+");
            filePathCallbackNormal = uploadFile;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            BrowserActivity.this.startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_NORMAL_REQ_CODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture){
            Log.d("MainActivity","4.1+");
            openFileChooser(uploadFile,acceptType);
        }

        /**
         * On API 23 to 32, storage permissions are requested and false is returned when neither
         * read nor write is granted. Returning false means the WebView keeps ownership of
         * filePathCallback. Otherwise any earlier callback is answered with null before the new
         * one is stored, and isCaptureEnabled chooses between the camera and the picker in
         * runCamera. Returning true hands the callback to onActivityResult.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.d("MainActivity","5.0+");
            // 저장소 권한은 Android 13 미만에서만 요청할 수 있습니다.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
                // The request fires only when both storage permissions are not granted. From API
                // 33, these two permissions no longer apply to media access, which is why the else
                // branch skips the check.
                if( ActivityCompat.checkSelfPermission(BrowserActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(BrowserActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    permissionsLauncher.launch( new String[] {Manifest.permission.READ_EXTERNAL_STORAGE , Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    return false;
                }

                if (filePathCallbackLollipop != null) {
                    filePathCallbackLollipop.onReceiveValue(null);
                    filePathCallbackLollipop = null;
                }

                filePathCallbackLollipop = filePathCallback;

                boolean isCapture = fileChooserParams.isCaptureEnabled();
                runCamera(isCapture);
            } else {
                if (filePathCallbackLollipop != null) {
                    filePathCallbackLollipop.onReceiveValue(null);
                    filePathCallbackLollipop = null;
                }
                filePathCallbackLollipop = filePathCallback;

                boolean isCapture = fileChooserParams.isCaptureEnabled();

                runCamera(isCapture);
            }

            return true;
        }
    }

    class WebClient extends WebViewClient {

        /**
         * Any URL that does not start with the app-call prefix returns false and goes through
         * normal handling. A matching URL always returns true, so the WebView never loads it. Its
         * action runs only when the page currently shown is on the app's own origin; from any
         * other origin the request is dropped silently. An unknown or missing method also does
         * nothing.
         */
        boolean checkNativeCallFromWeb( String url ) {
            Log.i("NativeCall", "checkNativeCallFromWeb-" + url );

            if ( !url.startsWith( Nativecall_AppCallUrl )) {
                return false;
            } else {
                // The check reads the top page's URL, not the URL being requested, so the origin
                // of the requesting page decides.
                if ( !isAppPageUrl( webview.getUrl() ) ) {
                    return true;
                }
                Uri initialUri  = Uri.parse( url );
                String method = initialUri.getQueryParameter("method");
                if ( method != null ) {
                    // 디바이스의 토큰값을 가져오기 처리
                    if ( method.equals(Nativecall_GetDeviceToken) ) {
                        getDeviceToken();
                    }
                    // 외부 브라우저로 링크 열기
                    else if ( method.equals(Nativecall_OpenPop) ) {
                        String linkUrl = initialUri.getQueryParameter("url");
                        if ( linkUrl != null ) {
                            // openPop only opens http and https links in an external app, and
                            // ignores every other link.
                            openPop( linkUrl );
                        }
                    }
                    // 알림 허용 여부를 웹에 전달
                    else if (method.equals(Nativecall_IsEnabledNotification)) {
                        // The result reaches the page as the string 'true' or 'false' through
                        // isEnabledNotificationCallback, which the page has to define.
                        boolean isEnableNoti = NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled();
                        String isEnableNotiStr = isEnableNoti ? "true":"false";
                        String notiCallToken = String.format("javascript:isEnabledNotificationCallback('%s');", isEnableNotiStr );
                        webview.loadUrl( notiCallToken );
                    } else if(method.equals(Nativecall_OpenNotificationSetting)){

                        // Chooses the settings screen by API level. From API 26, the standard
                        // EXTRA_APP_PACKAGE is used. From API 21 to 25, the "app_package" and
                        // "app_uid" extras are read by the system settings app. Below that, the
                        // app details screen opens. The intent is started from the application
                        // context, so FLAG_ACTIVITY_NEW_TASK is required.
                        Intent intent = new Intent();

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getApplicationContext().getPackageName());

                        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

                            intent.putExtra("app_package", getApplicationContext().getPackageName());
                            intent.putExtra("app_uid" , getApplicationContext().getApplicationInfo().uid);

                        }else {
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                    }
                }
                return true;
            }
        }

        private boolean isAppPageUrl( String pageUrl ) {
            if ( pageUrl == null ) {
                return false;
            }
            Uri pageUri = Uri.parse( pageUrl );
            Uri baseUri = Uri.parse( homeUrl_base );
            return baseUri.getScheme().equalsIgnoreCase( pageUri.getScheme() )
                    && baseUri.getHost().equalsIgnoreCase( pageUri.getHost() )
                    && baseUri.getPort() == pageUri.getPort();
        }

        // 디바이스 토큰값을 획득한다.
        public void getDeviceToken() {
            // webview 사용시 UI 관련 작업은 post 처리 해줘야한다 .
            webview.post(new Runnable() {
                @Override
                public void run() {
                            if ( fcmToken != null ) {
                                sendDeviceTokenToWeb( fcmToken );
                            }
                            // 토큰값이 없는 경우 빈 값으로 응답해준다.
                            else {
                                sendDeviceTokenToWeb( "" );
                            }
                }
            });
        }

        public void openPop( String url ) {
            Log.i( TAG, url );

            // https 주소링크인경우
            if ( url.startsWith("http://") || url.startsWith("https://")) {

                Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(url) );
                startActivity( intent );

            }
        }

        /**
         * Three outcomes. App-call URLs are handled natively and return true. Schemes other than
         * http, https and javascript are sent to other apps and also return true. Everything else
         * is loaded in this WebView.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("Nativecall", "shouldOverride:" + url );

            Log.d( "<ShouldOverride>", "URL : " + url );

            // 앱 호출용 URL 인 경우 네이티브 기능으로 처리한다.
            if (checkNativeCallFromWeb(url)) {
                return true;
            } else if( !url.startsWith( "http://" ) && !url.startsWith( "https://" ) && !url.startsWith( "javascript:")) {
                Log.d( "<ShouldOverride>", "0" );
                Intent inteIntent;

                // pay load 에대해 parse 를 하게 해주는 친절한 함수 Intent.parseUrl
                try {
                    // URI_INTENT_SCHEME parses "intent:" URIs, including their package and scheme
                    // fields. A plain URI such as "tel:123" becomes an intent whose data is that
                    // URI. A syntax error returns false, which leaves the URL to the WebView.
                    inteIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    Log.d("<INICIS_TEST>", "intent getDataString : " + inteIntent.getDataString());
                } catch (URISyntaxException use) {
                    Log.e("<INICIS_TEST>", "URI syntax error : " + url + ":" + use.getMessage());
                    return false;
                }

                Uri oUri = inteIntent.getData();


                // 실제 적으로 화면을 처리할 Intent 함수
                Intent inteVIEW = new Intent(Intent.ACTION_VIEW, oUri);

                // 실제 화면 호출
                try {

                    // 전화걸기 권한이 필요하다는 것을 알리고 권한을 요청하는 로직
                    if( url.startsWith("tel:") ){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if( ActivityCompat.checkSelfPermission(BrowserActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED ) {

                                tel_intent = new Intent(Intent.ACTION_VIEW, oUri);

                                permissionsLauncher.launch( new String[] {Manifest.permission.CALL_PHONE});

                            } else {
                                startActivity(inteVIEW);
                            }
                        } else {
                            startActivity(inteVIEW);
                        }
                    } else {
                        startActivity(inteVIEW);
                    }

                } catch (ActivityNotFoundException ae) {

                    // ispmobile 스킴은 빈 페이지를 띄우고 처리하지 않음
                    if (url.startsWith("ispmobile://")) {
                        view.loadData("<html><body></body></html>", "text/html", "euc-kr");
                        return false;
                    }

                    try {
                        String sPackageName = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getPackage();
                        Log.d("<INIPAYMOBILE>", "excepIntent getPackage : " + sPackageName);

                        // 구글플레이 마켓 실행
                        Intent exceptIntent = new Intent(Intent.ACTION_VIEW);
                        exceptIntent.setData(Uri.parse("market://search?q=" + sPackageName));
                        startActivity(exceptIntent);

                    } catch (URISyntaxException ne) {
                        Log.e("<INIPAYMOBILE>", "INTENT:// 인입될시 예외 처리 오류 : " + ne);
                    }
                }

                Log.d( "<ShouldOverride>", "3" );
                // Returning true stops the WebView from trying to load a scheme it cannot render.
                return true;

            } else {
                Log.d( "<ShouldOverride>", "1" );

                // One exact http download URL also opens a store details page. The URL is still
                // loaded in the WebView afterwards.
                if(url.equals("http://m.vguard.co.kr/card/vguard_webstandard.apk")) {
                    Intent mcultIntent = new Intent(Intent.ACTION_VIEW);
                    mcultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    mcultIntent.setData(Uri.parse("market://details?id=kr.co.shiftworks.vguardweb"));
                    startActivity(mcultIntent);
                }
                Log.d( "<ShouldOverride>", "2" );
                // http, https and javascript: URLs are loaded in this same WebView rather than in
                // an external browser.
                view.loadUrl(url);
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon){
            Log.i("Nativecall", "onPageStarted");
            Log.i("Nativecall", url);

            //웹뷰에서 페이지 로딩이 시작할 때 progressbar 가 표시됩니다
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.INVISIBLE);
            super.onPageFinished(view,url);

            // Cookies are persisted after every page: sync() through the legacy manager before API
            // 21, flush() from API 21. This lets session cookies survive the process being killed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error description is shown briefly in a toast, and super keeps the WebView's
            // default error handling.
            Toast.makeText(BrowserActivity.this, "로딩오류" + description, Toast.LENGTH_SHORT).show();

            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
