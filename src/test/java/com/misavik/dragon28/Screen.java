package com.misavik.dragon28;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** What a screen shows, for tests: its texts, and the overlay on top of it. */
public class Screen {
    /** The texts of the visible views under view (a web view's page as loaded), one a line. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.append(((TextView)view).getText()).append('\n');
        if (view instanceof WebView) {
            ShadowWebView.LoadData page = ((ShadowWebView)Shadow.extract(view)).getLastLoadData();
            if (page != null) texts.append(page.data).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) collect(((ViewGroup)view).getChildAt(i), texts);
        }
    }

    /** The view last laid over the activity's content (ViewUtil.showOverlay). */
    public static View top(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }
}
