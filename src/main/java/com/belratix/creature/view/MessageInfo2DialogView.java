/*
 * Extends the info dialog with a second header and content label pair, using its own layout
 * resource. Its init fills the image and first pair through the parent overload, then the second
 * pair.
 */
package com.belratix.creature.view;

import android.content.Context;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.S8AutoResizeTextView;

public class MessageInfo2DialogView extends MessageInfoDialogView {
    protected S8AutoResizeTextView infoHeaderLabel2;
    protected S8AutoResizeTextView infoContentLabel2;
  
    public MessageInfo2DialogView(Context context) {
        super(context);
        // The second pair is looked up by name-derived ids once the parent constructor has run.
        this.infoHeaderLabel2 = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("info_header_label_2"));
        this.infoContentLabel2 = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("info_content_label_2"));
    }

    protected int getLayout() {
        return ResourceHelper.getLayout("message_info_2_dialog_view");
    }

    public static MessageInfo2DialogView dialogWithImageName(Context context, String imageName, String headerText, String contentText, String headerText2, String contentText2) {
        MessageInfo2DialogView instance = new MessageInfo2DialogView(context);
        instance.initWithImageAndHeadersAndContents(imageName, headerText, contentText, headerText2, contentText2);
        return instance;
    }

    public void initWithImageAndHeadersAndContents(String imageName, String headerText, String contentText, String headerText2, String contentText2) {
        // The parent overload sets the image and first pair; this one only adds the second pair.
        initWithImageAndHeadersAndContents(imageName, headerText, contentText);
        infoHeaderLabel2.setText(headerText2);
        infoContentLabel2.setText(contentText2);
    }
}
