/*
 * Builds failure dialogs with a failure header in one of two layouts: a message-only view, or an
 * item view with a description and the thumbnail of an item or a citizen. Static factories create
 * the view and call the matching init overload. Overloads that take a target, a method name, an
 * argument and its type store them as a callback. When target and selector are set, the main
 * button dismisses the dialog and calls that method by reflection. Otherwise it falls back to the
 * parent's main-button handling.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.lang.reflect.Method;

public class MessageFailureDialogView extends MessageDialogView {
    /**
     * Callback fields read by mainButtonClicked: target receives the call, selector is the public
     * method name, object is the argument and paraType its declared type, or null for a
     * no-argument call.
     */
    protected Object target;
    protected Object object;
    protected String selector;
    protected Class<?> paraType;
    
    protected S8ImageView itemImageView;
    protected S8AutoResizeTextView itemDescriptionLabel;
    protected View messageOnlyView;
    protected View messageItemView;
    
    public MessageFailureDialogView(Context context) {
        super(context);

        this.itemImageView = (S8ImageView)findViewById(ResourceHelper.getId("item_image_view"));
        this.itemDescriptionLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("item_description_label"));
        this.messageOnlyView = findViewById(ResourceHelper.getId("message_only_view"));
        this.messageItemView = findViewById(ResourceHelper.getId("message_item_view"));
    }

    protected int getLayout() {
        return ResourceHelper.getLayout("message_failure_dialog_view");
    }

    /**
     * Each factory creates a fresh view and hands its arguments to the init overload of the same
     * shape.
     */
    public static MessageFailureDialogView viewWithDescription(Context context, String description) {
        MessageFailureDialogView instance = new MessageFailureDialogView(context);
        instance.initWithDescription(description);
        return instance;
    }
    
    public static MessageFailureDialogView viewWithDescription(Context context, String description, String custom_text, String buttonLabel) {
        MessageFailureDialogView instance = new MessageFailureDialogView(context);
        instance.initWithDescription(description, custom_text, buttonLabel);
        return instance;
    }

    public static MessageFailureDialogView viewWithItem(Context context, Item item, String description, String custom_text, String buttonLabel) {
        MessageFailureDialogView instance = new MessageFailureDialogView(context);
        instance.initWithItem(item, description, custom_text, buttonLabel);
        return instance;
    }
    
    public static MessageFailureDialogView viewWithItem(Context context, Item item, String description, String buttonLabel, Object target, String selector, Object obj, Class<?> paraType) {
        MessageFailureDialogView instance = new MessageFailureDialogView(context);
        instance.initWithItem(item, description, buttonLabel, target, selector, obj, paraType);
        return instance;
    }
    
    public static MessageFailureDialogView viewWithCitizenId(Context context, int typeId, String description, String buttonLabel, Object target, String selector, Object obj, Class<?> paraType) {
        MessageFailureDialogView instance = new MessageFailureDialogView(context);
        instance.initWithCitizenId(typeId, description, buttonLabel, target, selector, obj, paraType);
        return instance;
    }
    
    /**
     * Text is set only for a non-null, non-empty label, so an empty one keeps the layout's text;
     * the large button background is applied either way.
     */
    protected void changeMainButtonTextAndAppearance(String buttonLabel) {
        if (mainButton instanceof Button) {
            S8AutoResizeButton button = (S8AutoResizeButton)mainButton;
            if (buttonLabel != null && buttonLabel.length() > 0) {
            	button.setText(buttonLabel);
            }           
            int id = ImageUtil.getResourceIdByName(getContext(), "dialog_button_large.png");
            button.setBackgroundResource(id);
        }
    }

    public void initWithDescription(String description) {
        initWithDescription(description, null, null);
    }

    /**
     * Clears any stored callback so a reused view falls back to the parent click handling. It then
     * shows the message-only view; INVISIBLE keeps the hidden item view's layout space.
     */
    public void initWithDescription(String description, String custom_text, String buttonLabel) {
        init("header_failure.png", description, custom_text, null, buttonLabel);
       
        this.target = null;
        this.selector = null;
        this.paraType = null;

        changeMainButtonTextAndAppearance(custom_text);
        messageOnlyView.setVisibility(View.VISIBLE);
        messageItemView.setVisibility(View.INVISIBLE);
    }

    /**
     * Same callback reset as the description variant, but shows the item view with the description
     * and a thumbnail URL built from item.imagePath.
     */
    public void initWithItem(Item item, String description, String custom_text, String buttonLabel) {
        init("header_failure.png", description, custom_text, null, buttonLabel);

        this.target = null;
        this.selector = null;
        this.paraType = null;

        changeMainButtonTextAndAppearance(custom_text);
        messageOnlyView.setVisibility(View.INVISIBLE);
        messageItemView.setVisibility(View.VISIBLE);
        
        itemDescriptionLabel.setText(description);
        itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
    }

    public void initWithCitizenId(int typeId, String description, String custom_text, String buttonLabel) {
        init("header_failure.png", description, custom_text, null, buttonLabel);
        
        MessageFailureDialogView.this.target = null;
        MessageFailureDialogView.this.selector = null;
       
        MessageFailureDialogView.this.paraType = null;
       

        changeMainButtonTextAndAppearance(custom_text);
        messageOnlyView.setVisibility(View.INVISIBLE);
        messageItemView.setVisibility(View.VISIBLE);
        
        itemDescriptionLabel.setText(description);
        Citizen citizen = BoardManager.instance().findCitizen(typeId);
        // If no citizen has this type id, the thumbnail is left as it was.
        if(citizen!=null){
        	String imagePath= citizen.getThumbNailImagePath();
        	itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(
            		imagePath));
        }
    }
    public void initWithCitizenId(int typeId, String description, String custom_text, Object target, String selector, Object obj, Class<?> paraType) {
        // The plain overload runs first because it clears the callback fields; setting them
        // afterwards is what keeps them.
        initWithCitizenId(typeId, description, custom_text, null);
        this.target = target;
        this.selector = selector;    
        this.object = obj;
        this.paraType = paraType;
    }
    
    public void initWithItem(Item item, String description, String custom_text, Object target, String selector, Object obj, Class<?> paraType) {
        // Same order as the citizen variant: clear through the plain overload, then store the
        // callback.
        initWithItem(item, description, custom_text, null);
        this.target = target;
        this.selector = selector;        
        this.object = obj;        
        this.paraType = paraType;
    }

    /**
     * Both target and selector must be set for the callback path; otherwise the parent handles the
     * click.
     */
    public void mainButtonClicked(){
        if(target != null && selector != null){
            // The dialog is dismissed before the call, so the callback runs with it already
            // closed.
            dismiss();
            try {
                if(paraType != null){
                    // getMethod finds only public methods, including inherited ones, and matches
                    // paraType exactly, so a method declared with a supertype of paraType is not
                    // found.
                    Method method = target.getClass().getMethod(selector, paraType);
                    method.invoke(target, object);
                }else{
                    Method method = target.getClass().getMethod(selector);
                    method.invoke(target);
                }
                
            }catch(Exception e){
                // Lookup failures and exceptions thrown inside the callback (wrapped by invoke)
                // are logged here and not rethrown.
                Log.e("Storm8", "MessageFailureDialogView: failed to call " + selector + " on " + target.getClass().getName(), e);
                
            }
        }else
            super.mainButtonClicked();
    }
}
