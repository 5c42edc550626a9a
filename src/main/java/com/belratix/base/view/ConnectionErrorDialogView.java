package com.belratix.base.view;

import android.content.Context;

import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;

/**
 * Tells that a call to the game server failed ("Login Failed", "Request Error 500"...). Its one
 * button logs in again, which brings the game back in step with the server; the back key can't
 * close it.
 */
public class ConnectionErrorDialogView extends MessageDialogView {
    public ConnectionErrorDialogView(Context context) {
        super(context);
    }

    public static ConnectionErrorDialogView getView(Context context, String errorMessage) {
        ConnectionErrorDialogView view = new ConnectionErrorDialogView(context);
        view.descriptionLabel.setText(errorMessage);
        return view;
    }

    protected int getLayout() {
        return ResourceHelper.getLayout("connection_error_dialog_view");
    }

    /**
     * The processing view stays up until the login's answer (AppBase.completedLoginApiCall).
     */
    public void mainButtonClicked() {
        dismiss();
        ViewUtil.setProcessing(true);
        RootAppBase.instance().login();
    }

    public void accepted() {
        mainButtonClicked();
    }

    public boolean isDismissable() {
        return false;
    }
}
