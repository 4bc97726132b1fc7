/*
 * Renders one news item passed in the launching intent. The header views show its title, its
 * organization name and its release time as relative text. Its HTML body is wrapped by wrapHtml
 * and loaded into a WebView set up for mobile reading. The page may call a bridge object named
 * "test", whose only method logs the string it receives.
 */
package com.lorbeza.com.cn.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.entity.NewsInfo;
import com.lorbeza.com.cn.util.Logger;
import com.lorbeza.com.cn.util.TimeUtils;
import com.lorbeza.com.cn.view.TitleBar;

public class WebActivity extends BasicActivity {

    private static final String TAG = WebActivity.class.getSimpleName();
    private TitleBar titleBar;
    private TextView titleText;
    private TextView deptText;
    private TextView timeText;
    private WebView webView;
    private NewsInfo newsInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // The "NewsInfo" extra must be present, because initViews reads its fields straight away.
        newsInfo = (NewsInfo)getIntent().getSerializableExtra("NewsInfo");
        initViews();
    }

    @SuppressLint("JavascriptInterface")
    private void initViews() {

        titleBar = findViewById(R.id.titlebar);
        titleBar.setTitle("详情");
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.finish();
            }
        });
        titleText = findViewById(R.id.title);
        titleText.setText(newsInfo.getTitle());
        deptText = findViewById(R.id.dept);
        deptText.setText(newsInfo.getOrg_name());
        timeText = findViewById(R.id.time);
        // The release time string is parsed to milliseconds, and the result is passed to
        // TimeUtils.formatRelativeTime for display.
        String relativeTime = TimeUtils.formatRelativeTime(TimeUtils.parseDateTimeMillis(newsInfo.getGmt_release()));
        timeText.setText(relativeTime);

        webView = findViewById(R.id.webview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); // 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        webView.setVerticalScrollBarEnabled(false); // 垂直不显示
        webView.setHorizontalScrollBarEnabled(false); // 水平不显示
        // Fixes text zoom at 100 percent so the system font size setting does not rescale the
        // article text.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setJavaScriptEnabled(true); // 支持js
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 允许js自动打开窗口
        // A wide viewport makes the page follow its viewport meta tag, and overview mode zooms out
        // to fit the content width on load.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
        // it to a browser; these overrides only call super.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // A WebChromeClient is needed for JavaScript alert dialogs to appear at all; this one
        // keeps the default handling.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

        });
        // Exposed to page scripts as window.test. Only the method marked @JavascriptInterface,
        // android2js, can be called, and it writes its argument to the log.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void android2js(String str) {
                Logger.d(TAG, "========> " + str);
            }
        }, "test");
        String data = wrapHtml(newsInfo.getContent());

        // The wrapped HTML string is loaded with no base URL and decoded as UTF-8.
        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);

    }

    /**
     * 封装html
     */
    private String wrapHtml(String html) {
        // Wraps the body in a full document with a device-width viewport, 15px page padding, 13px
        // paragraphs with 1.3 line height, and images capped at 100 percent width so large
        // pictures shrink to the screen.
        html = "<html><head>" + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=yes\"> "
                + "<style>html{padding:15px;} body{word-wrap:break-word;font-size:15px;padding:0px;margin:0px}"
                +" p{padding:0px;margin:0px;font-size:13px;color:#222222;line-height:1.3;} img{padding:0px,margin:0px;max-width:100%; width:auto; height:auto;}" +"</style></head>"
                + "<body>"
                + html + "</body></html>";
        return html;
    }
}
