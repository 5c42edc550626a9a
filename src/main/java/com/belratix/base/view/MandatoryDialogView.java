/*
 * Shows a notice dialog whose body is a WebView and whose single button closes it. The constructor
 * inflates the layout and routes the WebView's link clicks back into this class's
 * shouldOverrideUrlLoading. After construction, init(MandatoryNotice) chooses whether the button
 * is shown and what content the WebView loads. Links whose path is /delegate are consumed by the
 * dialog and may launch a store page. Any other link returns false, so the WebView loads it
 * itself.
 */
package com.belratix.base.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.belratix.base.ConfigManager;
import com.belratix.base.MandatoryNotice;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class MandatoryDialogView extends DialogView {
    Button button;
    WebView webView;
    
    public MandatoryDialogView(Context context) {
        super(context);
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());

        inflater.inflate(ResourceHelper.getLayout("mandatory_dialog_view"), this, true);
        webView = (WebView) findViewById(ResourceHelper.getId("web_view"));
        
        // The view under main_button is cast to S8AutoResizeButton, so the layout must supply that
        // type there or construction throws ClassCastException.
        button = (S8AutoResizeButton) findViewById(ResourceHelper.getId("main_button"));
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                buttonPressed();
            }
        });

        // Without a WebViewClient the WebView passes link clicks to the system. Routing them here
        // lets the dialog catch /delegate links, and returning false for the rest keeps those
        // loading inside the WebView.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return MandatoryDialogView.this.shouldOverrideUrlLoading(view, url);
            }
        });
    }
    
    public void buttonPressed() {
        dismiss();
    }
    
    /**
     * A notice with no button, which init makes INVISIBLE, reports itself as not dismissable, so
     * the button's visibility decides this.
     */
    public boolean isDismissable() {
        return button.getVisibility() == View.VISIBLE;
    }
    
    public void init(MandatoryNotice notice) {
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the content does
        // not shift.
        if (! notice.hasButton) {
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setVisibility(View.VISIBLE);
        }
        
        // Content is chosen in order: non-empty html, then non-empty text wrapped in a vertically
        // centred table, then loading notice.url. For example, with empty html and text "Hi", "Hi"
        // is shown centred. notice.url is the base URL for html, so relative links in it resolve
        // against that address.
        if (notice.html != null && notice.html.length() > 0) {
            webView.loadDataWithBaseURL(notice.url, notice.html, null, "UTF-8", null);
        } else if (notice.text != null && notice.text.length() > 0) {
            String html = "<html><body style=\"font-family: Helvetica; background: none\"><table style=\"height: 100%25; width:100%25\"><tr><td style=\"vertical-align: middle\">" + 
                    notice.text + 
                    "</td></tr></table></body></html>";

            webView.loadData(html, "text/html", "UTF-8");
        } else {
            webView.loadUrl(notice.url);
        }
    }
    
    /**
     * Splits on & and then on =, keeping only pairs that have a value, so "a" and "a=" are dropped
     * and "a=b=c" keeps only b. Values are stored URL-encoded, so "x=a b" maps x to "a+b", and a
     * repeated key overwrites the earlier value.
     */
    protected HashMap<String, String> parseQuery(String query) {
        HashMap<String, String> dict = new HashMap<String, String>();

        // A URL without a query part has nothing to parse
        if (query == null) {
            return dict;
        }

        String[] keyValuePairs = query.split("&");

        for (String s : keyValuePairs) {
            String[] splitPair = s.split("=");
            if (splitPair.length >= 2) {
                try {
                    dict.put(splitPair[0], URLEncoder.encode(splitPair[1], "UTF-8"));
                } catch (UnsupportedEncodingException e) {

                }
            }
        }
        return dict;
    }

    protected boolean shouldOverrideUrlLoading(WebView view, String request) {
        boolean handled = false;
        URL url = null;
        try {
            url = new URL(request);
        } catch (MalformedURLException e) {
            return handled;
        }
        if (url.getPath().equals("/delegate")) {
            HashMap<String, String> dictionary = parseQuery(url.getQuery());
            String appID = dictionary.get("goToAppId");
            if (appID != null && appID.length() > 0) {
                String urlString = "http://play.google.com/store/apps/category/GAME";
                try {
                    Intent sendIntent = new Intent("android.intent.action.VIEW", Uri.parse(urlString));
                    // The activity is started through the AppBase registered in ConfigManager. Any
                    // exception here, including a null from a missing registration, is logged, and
                    // the link still counts as handled.
                    RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
                    appBase.startActivity(sendIntent);
                } catch (Exception e) {
                    Log.e("Storm8", "loading URL=" + urlString + " error", e);
                }
            }
            handled = true;
        }
        return handled;
    }
}
