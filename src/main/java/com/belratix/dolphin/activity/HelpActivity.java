/*
 * Shows the server-written help page in a web view. onCreate turns on the processing indicator and
 * asks StormApi for the help; the reply clears the indicator and loads its "html" string. Close
 * and back both flip to the main menu.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.webkit.WebView;

import com.belratix.app.R;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;

/**
 * The help and FAQ page, as the server writes it.
 */
public class HelpActivity extends S8Activity {
    protected WebView webView;

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.help_activity);
        webView = (WebView) findViewById(R.id.web_view);
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });

        // The indicator is cleared only inside the getHelp callback.
        ViewUtil.setProcessing(true);
        StormApi.instance().getHelp(new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap result) {
                ViewUtil.setProcessing(false);
                // A null base URL means the HTML is loaded with no page address of its own.
                webView.loadDataWithBaseURL(null, result.getString("html"), "text/html", "utf-8", null);
            }
        });
    }

    public void goBack() {
        AppBase.jumpToPage("MainMenuActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    @Override
    public void onBackPressed() {
        // goBack runs only when handleBackPressed returns false.
        if (!ViewUtil.handleBackPressed()) {
            goBack();
        }
    }
}
