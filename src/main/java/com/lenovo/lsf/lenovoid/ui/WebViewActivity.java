package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.net.HttpParser;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.io.StringReader;

/**
 * The authorization page that an st reply of USS-0701 asks for: it loads the "url" extra, and the
 * page answers through window.lenovoid.onResult with the st reply (the server's TicketInfo XML).
 * The listener set by setCallBack gets that st, or (false, null) when the page closes without an
 * answer.
 */
public class WebViewActivity extends Activity {
    private static OnAuthenListener callBack;

    public static void setCallBack(OnAuthenListener cb) {
        callBack = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getIdentifier(this, "layout", "webview"));
        WebView webView = (WebView) findViewById(ResourceProxy.getIdentifier(this, "id", "webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        // The name must stay "lenovoid": the page calls window.lenovoid.onResult.
        webView.addJavascriptInterface(this, "lenovoid");
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @JavascriptInterface
    public void onResult(String ticketReply) {
        String st = HttpParser.parseSTData(new StringReader(ticketReply));
        report(!Utility.isFailed(st), st);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Does nothing after onResult has reported, because report clears callBack first. The
        // listener hears once.
        report(false, null);
        super.onDestroy();
    }

    /**
     * Synchronized because onResult and onDestroy run on different threads. Only one of them may
     * take the listener.
     */
    private static synchronized void report(boolean success, String data) {
        OnAuthenListener listener = callBack;
        callBack = null;
        if (listener != null) {
            listener.onFinished(success, data);
        }
    }
}
