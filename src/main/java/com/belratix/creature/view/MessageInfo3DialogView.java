/*
 * Adds a third header and content pair on top of the two-pair info dialog, with its own layout
 * resource. Initialization chains through the two-pair overload, which in turn calls the one-pair
 * overload, so the image and all three pairs are set in order.
 */
package com.belratix.creature.view;

import android.content.Context;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.S8AutoResizeTextView;

public class MessageInfo3DialogView extends MessageInfo2DialogView {
    protected S8AutoResizeTextView infoHeaderLabel3;
    protected S8AutoResizeTextView infoContentLabel3;
     
    public MessageInfo3DialogView(Context context) {
        super(context);
        // These ids must exist in the three-pair layout; findViewById returns null otherwise and
        // the setText calls in init would throw.
        this.infoHeaderLabel3 = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("info_header_label_3"));
        this.infoContentLabel3 = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("info_content_label_3"));
    }

    protected int getLayout() {
        return ResourceHelper.getLayout("message_info_3_dialog_view");
    }

    public static MessageInfo3DialogView dialogWithImageName(Context context, String imageName, String headerText, String contentText, String headerText2, String contentText2, String headerText3, String contentText3) {
        MessageInfo3DialogView instance = new MessageInfo3DialogView(context);
        instance.initWithImageAndHeadersAndContents(imageName, headerText, contentText, headerText2, contentText2, headerText3, contentText3);
        return instance;
    }

    public void initWithImageAndHeadersAndContents(String imageName, String headerText, String contentText, String headerText2, String contentText2, String headerText3, String contentText3) {
        // Fills the image and the first two pairs before setting the third.
        initWithImageAndHeadersAndContents(imageName, headerText, contentText, headerText2, contentText2);
        infoHeaderLabel3.setText(headerText3);
        infoContentLabel3.setText(contentText3);
    }
}
