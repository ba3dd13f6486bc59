package com.fentera.app072dotcom;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 런처: 푸시의 url, 딥링크의 경로를 BrowserActivity 에 넘기고 종료합니다.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // 푸시 알림을 누르면 FCM 이 data 를 런처의 extra 로 넘겨줍니다.
        String url = intent.getStringExtra("url");
        if ( url != null ) {
            BrowserActivity.pushTargetUrl = url;
        }

        // 딥링크 https://m.app.example/<path>?<query>
        Uri link = intent.getData();
        if ( link != null ) {
            String query = link.getEncodedQuery();
            BrowserActivity.deeplinkTargetUrl = link.getEncodedPath() + (query != null ? "?" + query : "");
        }

        startActivity(new Intent(this, BrowserActivity.class));
        finish();
    }
}
