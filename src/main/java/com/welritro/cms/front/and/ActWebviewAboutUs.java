/*
 * Loads the URL from the intent's extras into a WebView and titles the screen from the intent,
 * with an up arrow that closes it.
 */
package com.welritro.cms.front.and;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.econet.musicplayer.R;

/**
 * Shows the drawer's web pages (about, help, terms...): "CONTENT_URL" under the title
 * "CONTENT_TITLE".
 */
public class ActWebviewAboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_webview_screen);
        setTitle(getIntent().getStringExtra("CONTENT_TITLE"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webView = (WebView) findViewById(R.id.content_webview);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("CONTENT_URL"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, and only the up arrow acts, by closing the
        // screen.
        if (item.getItemId() == android.R.id.home) finish();
        return true;
    }
}
