package com.lorbedor.test;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Shows the user agreement or the privacy policy: the web page of the extra LOAD_URL.
 */
public class PrivacyActivity extends WebViewActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getIntent().putExtra(S_URL, getIntent().getStringExtra("LOAD_URL"));
        super.onCreate(savedInstanceState);
    }
}
