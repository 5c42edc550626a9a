/*
 * Builds a message dialog from a header image, a description, a main button and an optional close
 * button, and turns a main-button press into an action dispatch. The static getView factories
 * construct the view and then call one of the init overloads, which fill the inflated widgets. The
 * action string stored by init is read back when the main button is clicked. A click passes a
 * non-empty action to the DialogManager delegate, always notifies the GameController, then
 * dismisses. Subclasses can swap the layout by overriding getLayout, which the constructor calls
 * before any subclass fields are set.
 */
package com.belratix.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;

public class MessageDialogView extends DialogView {
    protected ImageView headerImageView;
    protected ImageView guideImageView;
    protected S8AutoResizeTextView descriptionLabel;
    protected View mainButton;
    public ImageButton closeButton;
    protected S8ImageView dialogImageView;
    /**
     * Set by init. A null or empty action hides the close button and makes the main button skip
     * the delegate.
     */
    protected String action;

    /**
     * Looked up from ConfigManager on each click that has an action, not at construction.
     */
    protected MessageDialogDelegate messageDialogDelegate;

    public MessageDialogView(Context context) {
        super(context);
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());

        inflater.inflate(getLayout(), this, true);
        headerImageView = (ImageView) findViewById(ResourceHelper.getId("header_image"));
        guideImageView = (ImageView) findViewById(ResourceHelper.getId("guide_image_view"));

        descriptionLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("description_label"));
        mainButton = findViewById(ResourceHelper.getId("main_button"));
        closeButton = (ImageButton) findViewById(ResourceHelper.getId("close_button"));
        // The close and main buttons may be absent from the layout, so listeners are attached only
        // to those that are found.
        if (closeButton != null) {
            closeButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if (mainButton != null) {
            mainButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    mainButtonClicked();
                }
            });
        }

        dialogImageView = (S8ImageView) findViewById(ResourceHelper.getId("dialog_image_view"));
    }

    protected int getLayout() {
        return ResourceHelper.getLayout("message_dialog_view");
    }

    /**
     * Resource-id variant: a non-empty buttonText clears the button's image, or its background
     * when it is not an ImageView, to 0. Only when there is no text is buttonBackgroundResource
     * applied, and only if it is non-zero. The text itself is never put on the button here.
     */
    protected void init(int headerImageResource, String description, String buttonText, int buttonBackgroundResource, String actionString) {
        if (headerImageView != null) {
            headerImageView.setImageResource(headerImageResource);
        }
        descriptionLabel.setText(description);
        if (buttonText != null && buttonText.length() > 0) {
            if (mainButton instanceof ImageView)
                ((ImageView) mainButton).setImageResource(0);
            else
                mainButton.setBackgroundResource(0);
        } else {
            if (buttonBackgroundResource != 0) {
                if (mainButton instanceof ImageView)
                    ((ImageView) mainButton).setImageResource(buttonBackgroundResource);
                else mainButton.setBackgroundResource(buttonBackgroundResource);
            }
        }
        action = actionString;
        if (action == null || action.length() == 0) {
            closeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Name-based variant: the header and button image names are turned into resource ids through
     * ImageUtil before use. Unlike the int overload, a non-zero button image is applied even when
     * buttonText is set, after any clearing, so the image wins.
     */
    protected void init(String headerImage, String description, String buttonText, String buttonImage, String actionString) {
        int headerImageResource = ImageUtil.getResourceIdByName(getContext(), headerImage);
        int buttonImageResource = ImageUtil.getResourceIdByName(getContext(), buttonImage);
        if (headerImageView != null) {
            headerImageView.setImageResource(headerImageResource);
        }
        descriptionLabel.setText(description);


        // The guide image is set only when the GameContext reports a non-empty game guide and the
        // layout has a guide view.
        RootGameContext gameContext = (RootGameContext)ConfigManager.instance().getValue("GameContext");
        if (gameContext.getGameGuide() != null && gameContext.getGameGuide().length() > 0) {
            if (guideImageView != null) {
                guideImageView.setImageResource(gameContext.getGuideImagePath());
            }
        }


        if (buttonText != null && buttonText.length() > 0) {
            // Text is shown only on a Button when the DRAGON_STORY flag is on, and that Button
            // must be an S8AutoResizeButton for the cast. Otherwise a non-empty text only clears
            // the image or background.
            if (mainButton instanceof Button && RootAppBase.DRAGON_STORY())
                ((S8AutoResizeButton) mainButton).setText(buttonText);
            else if (mainButton instanceof ImageView)
                ((ImageView) mainButton).setImageResource(0);
            else
                mainButton.setBackgroundResource(0);
        }

        if (buttonImageResource != 0) {
            if (mainButton instanceof ImageView)
                ((ImageView) mainButton).setImageResource(buttonImageResource);
            else
                mainButton.setBackgroundResource(buttonImageResource);
        }

        action = actionString;
        if (action == null || action.length() == 0) {
            closeButton.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Reads the keys headerImage, description, buttonText, buttonImage and action from the map and
     * forwards them to the name-based init.
     */
    public void init(StormHashMap dict) {
        init(dict.getString("headerImage"), dict.getString("description"), dict.getString("buttonText"), dict.getString("buttonImage"), dict.getString("action"));
    }

    public static MessageDialogView getView(Context context, String headerImage, String description, String buttonText, String buttonImage, String actionString) {
        MessageDialogView mdv = new MessageDialogView(context);
        mdv.init(headerImage, description, buttonText, buttonImage, actionString);
        return mdv;
    }

    public static MessageDialogView getView(Context context, int headerImageResource, String description, String buttonText, int buttonImageResource, String actionString) {
        MessageDialogView mdv = new MessageDialogView(context);
        mdv.init(headerImageResource, description, buttonText, buttonImageResource, actionString);
        return mdv;
    }

    public static MessageDialogView getView(Context context, StormHashMap dict) {
        MessageDialogView mdv = new MessageDialogView(context);
        mdv.init(dict);
        return mdv;
    }

    /**
     * The failure and success helpers pass null button text and image, and a null action unless
     * one is given, so the close button ends up hidden when there is no action.
     */
    public static MessageDialogView getViewWithFailureMessage(Context context, String description) {
        return MessageDialogView.getView(context, "header_failure.png", description, null, null, null);
    }

    public static MessageDialogView getViewWithFailureMessage(Context context, String description, String actionString) {
        return MessageDialogView.getView(context, "header_failure.png", description, null, null, actionString);
    }

    public static MessageDialogView getViewWithSuccessMessage(Context context, String description) {
        return MessageDialogView.getView(context, "header_success.png", description, null, null, null);
    }

    /**
     * The action is dispatched before the GameController hears of the click and before dismiss.
     * The delegate's boolean result is ignored, and the controller is notified even when there is
     * no action.
     */
    public void mainButtonClicked() {
        if (action != null && action.length() > 0) {
            messageDialogDelegate = (MessageDialogDelegate)ConfigManager.instance().getValue("DialogManager");
            messageDialogDelegate.handleAction(getContext(), action);
        }
        RootGameController gameController = (RootGameController)ConfigManager.instance().getValue("GameController");
        gameController.mainDialogButtonClicked();
        dismiss();
    }

    public void dismiss() {
        super.dismiss();
    }

    /**
     * Implemented by whatever object is registered as DialogManager, which receives the raw action
     * string stored by init.
     */
    public interface MessageDialogDelegate {
        public boolean handleAction(Context context, String action);
    }
}
