package com.yc.wanjia;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Web page with a title bar. Extras: "is_agreement" (default true: the user agreement), "url" and
 * "title". A given url is loaded unchanged (the H5 reports are hash-routed, so JavaScript and DOM
 * storage are on); without one the agreement page shipped in assets is shown.
 */
public class UserAgreementActivity extends BaseActivity {

    private WebView mWebView;
    private ProgressBar webview_progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = findViewById(R.id.title);
        webview_progressBar = findViewById(R.id.webview_progressBar);
        mWebView = findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only 100 hides the bar; any lower value shows it again.
                webview_progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                webview_progressBar.setProgress(newProgress);
            }
        });

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // An empty url counts as none. With is_agreement false and no url, the page is blank.
        if (url == null || url.equals("")) {
            url = defaultUrl(getIntent().getBooleanExtra("is_agreement", true));
        }
        // Only a missing title falls back to the default; an empty title is shown as empty.
        if (title == null) {
            title = getString(defaultTitle());
        }
        tv_title.setText(title);
        mWebView.loadUrl(url);
    }

    /**
     * Subclasses override this and defaultTitle to show another page from assets.
     */
    protected String defaultUrl(boolean isAgreement) {
        return isAgreement ? "file:///android_asset/user_agreement.html" : "about:blank";
    }

    protected int defaultTitle() {
        return R.string.user_agreement;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page's own history first (the report pages route inside one document).
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
