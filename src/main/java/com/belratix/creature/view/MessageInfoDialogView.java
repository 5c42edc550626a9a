/*
 * Shows an image with a header and content text in a message dialog layout, and looks up four type
 * icon views exposed for callers to fill. The factory creates the view and sets image and text in
 * one call. The two- and three-pair dialogs extend this one.
 */
package com.belratix.creature.view;

import android.content.Context;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;

public class MessageInfoDialogView extends MessageDialogView {
    protected S8AutoResizeTextView infoHeaderLabel;
    protected S8AutoResizeTextView infoContentLabel;
    /**
     * Public so callers can set or hide the icons after creation; this class only looks them up.
     */
    public S8ImageView typeIcon1 ;
    public S8ImageView typeIcon2 ;
    public S8ImageView typeIcon3 ;
    public S8ImageView typeIcon4 ;
    
    public MessageInfoDialogView(Context context) {
        super(context);
        this.infoHeaderLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("info_header_label"));
        this.infoContentLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("info_content_label"));
        typeIcon1 = (S8ImageView)findViewById(ResourceHelper.getId("type_icon_1"));
        typeIcon2 = (S8ImageView)findViewById(ResourceHelper.getId("type_icon_2"));
        typeIcon3 = (S8ImageView)findViewById(ResourceHelper.getId("type_icon_3"));
        typeIcon4 = (S8ImageView)findViewById(ResourceHelper.getId("type_icon_4"));
    }

    protected int getLayout() {
        return ResourceHelper.getLayout("message_info_dialog_view");
    }

    /**
     * A convenience that builds the dialog and fills image, header and content in one call.
     */
    public static MessageInfoDialogView dialogWithImageName(Context context, String imageName, String headerText, String contentText) {
        MessageInfoDialogView instance = new MessageInfoDialogView(context);
        instance.initWithImageAndHeadersAndContents(imageName, headerText, contentText);
        return instance;
    }

    
    public void initWithImageAndHeadersAndContents(String imageName, String headerText, String contentText) {
        // dialogImageView comes from the parent dialog; the image name is passed straight through
        // as its image URL.
        dialogImageView.setImageUrl(imageName);
        
        infoHeaderLabel.setText(headerText);
        infoContentLabel.setText(contentText);
    }
    
    
}
