package com.belratix.app.view;

import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.PromoterAvatar;
import com.belratix.dolphin.view.FarmBillboardPrimitive;

import java.util.List;

/**
 * Drive star of a PromoterAvatar, a visitor that brings an ad, at the avatar's x, z. It shows the
 * avatar's image for what it is doing and the way it faces (the item view's list under
 * texturesActionKeyForCurrentState(), one texture per orientation) and, over its head, the ad's
 * icon until a tap takes the ad.
 */
public class PromoterAvatarDriveStar extends DriveStar {
    private static final float kAdIconHeight = 1.5f;

    private FarmBillboardPrimitive billboard;
    private FarmBillboardPrimitive adBillboard;

    public PromoterAvatarDriveStar(DriveModel model) {
        super(model);
        billboard = new FarmBillboardPrimitive(this);
        billboard.setLayer(BillboardPrimitive.ITEM_LAYER);
        billboard.setModelIsAvatar();
        adBillboard = new FarmBillboardPrimitive(this);
        adBillboard.setLayer(BillboardPrimitive.STATUS_LAYER);
        adBillboard.setOffset(0.0f, kAdIconHeight, 0.0f);
    }

    public void dealloc() {
        billboard.dealloc();
        adBillboard.dealloc();
        super.dealloc();
    }

    /**
     * The avatar refreshes its view at each step it takes.
     */
    public void refresh() {
        PromoterAvatar avatar = (PromoterAvatar)model;
        setPosition(Vertex.make(avatar.x, 0.0f, avatar.z));
        boolean hidden = avatar.isHidden();
        if (!hidden) {
            StormHashMap itemView = Item.loadById(avatar.itemId).itemView;
            List<?> textures = itemView.getArray(avatar.texturesActionKeyForCurrentState());
            billboard.setupWithView(itemView, true);
            billboard.setTextureFile(textures.get(avatar.avatarOrientation % textures.size()).toString());
            if (avatar.ad != null) {
                adBillboard.setTextureFile(avatar.ad.iconImageUrl);
            }
        }
        billboard.setHidden(hidden);
        adBillboard.setHidden(hidden || avatar.ad == null);
        super.refresh();
    }

    public int billboardList(BillboardPrimitive[] list) {
        int count = super.billboardList(list);
        if (!billboard.isHidden()) {
            list[count++] = billboard;
        }
        if (!adBillboard.isHidden()) {
            list[count++] = adBillboard;
        }
        return count;
    }
}
