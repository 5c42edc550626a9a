package com.belratix.dolphin.promotion.model;

import android.content.Context;

import com.belratix.base.Deallocable;
import com.belratix.base.ModelObject;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.promotion.view.PromotionAdDialogView;

/**
 * A cross-promotion from the server drawn as a billboard behind the board: the ad texture in a
 * frame texture, width by height, moved by offsetX/offsetZ (world units) from its place past the
 * board's far edge. Tapping it opens the ad's dialog.
 */
public class PromotionAdBillboard extends ModelObject implements Deallocable
{
    public String billboardFrameTexture;
    public String billboardAdTexture;
    public float width;
    public float height;
    public float offsetX;
    public float offsetZ;
    public PromotionAdDialog dialog;

    public PromotionAdDialogView adDialogView(Context context)
    {
        return new PromotionAdDialogView(context, dialog);
    }

    /**
     * Called once the ad has been shown or dropped; its dialog is not needed any more.
     */
    public void dealloc()
    {
        dialog = null;
    }
}
