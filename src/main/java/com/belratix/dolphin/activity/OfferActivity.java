/*
 * Shows the offer HTML already kept in GameContext.offersHtml, loaded once in onCreate with no
 * request of its own. The page shows only what was stored before it opened. Close and back return
 * to the game.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.webkit.WebView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;

/**
 * The offer wall: the page of offers the server sent last (StormApi.getOffersWithDelegate, kept
 * as GameContext.offersHtml).
 */
public class OfferActivity extends S8Activity {
    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.offer_activity);
        ((WebView) findViewById(R.id.web_view)).loadDataWithBaseURL(null, GameContext.instance().offersHtml, "text/html", "utf-8", null);
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissed();
            }
        });
    }

    public void dismissed() {
        // The zeros pass no enter animation, no exit animation and no sound.
        AppBase.jumpToPage("GameActivity", 0, 0, 0);
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtil.handleBackPressed()) {
            dismissed();
        }
    }
}
