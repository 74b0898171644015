/*
 * Opens the URL from the Intent extra url in a WebView with JavaScript on, cache-first loading and
 * network images blocked. If the URL contains ReturnUrl=, the text after it becomes url, and
 * baseUrl is taken from url. The page loaded is still the full original extra. The right title
 * button gets a close listener and an icon that depends on whether a URL was given.
 */
package com.jd.im.seller.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.im.seller.R;

public class WebViewActivity extends BaseActivity {

    ImageView rightButton;
    TextView titleView;
    String url;
    String baseUrl;
    WebView webView;
    WebSettings webSettings;
    Animation animation;
	private ImageView leftButton;

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        rightButton = (ImageView) findViewById(R.id.title_right_btn);
        leftButton = (ImageView) findViewById(R.id.title_left_btn2);
        leftButton.setVisibility(View.INVISIBLE);
        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("浏览");
        rightButton.setOnClickListener(new WebViewCloseListener(this));
        webView = (WebView) findViewById(R.id.webview);
        
        // Software layer rendering is applied from API 11 up, and any exception from it is ignored
        // so the page still loads.
        if (Build.VERSION.SDK_INT > 10) {
        	try {
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {
			}
		}
        
		webView.setBackgroundColor(Color.TRANSPARENT);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Images fetched over the network are not loaded while this setting is true.
        webSettings.setBlockNetworkImage(true);
        webSettings.setBuiltInZoomControls(true);
        
        webView.setWebViewClient(new WebViewPageClient(this));
        String webUrl = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(webUrl)) {
        	int urlIndex = webUrl.indexOf("ReturnUrl=");
        	if (urlIndex > 0) {
        		// Skips the 10 characters of ReturnUrl= and drops the final character, so a value
        		// ending in ReturnUrl=XYZ! gives url XYZ.
        		url = webUrl.substring(urlIndex + 10, webUrl.length() - 1);
        	} else {
        		url = webUrl;
        	}
        	
        	// baseUrl is scheme and host: up to the first "/" after "://", for http and https alike.
        	int baseIndex = url.indexOf("/", url.indexOf("://") + 3);
        	// If no slash follows the host, baseUrl stays unset.
        	if (baseIndex > 0) {
        		baseUrl = url.substring(0, baseIndex);
			}
        	
        	webView.loadUrl(webUrl);
            rightButton.setImageResource(R.drawable.titlebar_right_btn_platform_seletor);
            rightButton.setVisibility(View.VISIBLE);
		} else {
            rightButton.setImageResource(R.drawable.titlebar_right_btn_msgcenter_seletor);
            rightButton.setVisibility(View.VISIBLE);
            Toast.makeText(this, "您浏览地址为空，请重新进入", Toast.LENGTH_SHORT).show();
		}

    }
}
