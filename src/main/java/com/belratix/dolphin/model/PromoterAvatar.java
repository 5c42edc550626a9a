/*
 * Models a walking promotion avatar that carries an ad: it enters the board, wanders, shows the ad
 * dialog when tapped, and then leaves. enter() places it according to the game variant: through a
 * random wall door when the board has a wall feature, by reflective zoo entry once roads exist, or
 * at a random position in the RPG variant. act() drives the cycle: a fresh avatar that has arrived
 * closes its entry door and picks a new random path, and one in the leaving state walks back to
 * its door. Closing the dialog switches the avatar to the leaving state. closeDoor relies on
 * doorLocation, which is set on entry through a door.
 */
package com.belratix.dolphin.model;

import android.view.View;

import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.PromoterAvatarDriveStar;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.promotion.model.PromotionAdAvatar;

import java.util.List;

public class PromoterAvatar extends Avatar implements DialogView.Delegate {
	private static AvatarBase.AvatarState kLeavingState_ = null;
	private PromotionAdDialogView currentlyShowingDialog;

	/**
	 * Resolves the leaving state by enum constant name, "Dead" in the RPG variant and "Leaving"
	 * otherwise. If the constant is missing, the result stays null and the lookup is tried again
	 * on the next call.
	 */
	public static AvatarBase.AvatarState kLeavingState() {
		if (kLeavingState_ == null) {
			String stateName = null;
			if (AppBase.RPG_STORY()) {
				stateName = "Dead";
			} else {
				stateName = "Leaving";
			}
			try {
				kLeavingState_ = (AvatarBase.AvatarState) AvatarBase.AvatarState.class.getField(stateName).get(null);
			} catch (Exception e) {
				kLeavingState_ = null;
			}
		}
		return kLeavingState_;
	}

	public PromotionAdAvatar ad;
	private boolean doorIsOpen;
	private Vertex doorLocation;

	private boolean justEntered;
	
	public PromoterAvatar(PromotionAdAvatar ad) {
		this.ad = ad;
		currentlyShowingDialog = null;
	}

	/**
	 * Starts hidden, with no ad and with reachedDestination already true.
	 */
	public PromoterAvatar() {
		setHide(true);
		reachedDestination = true;
	}
	
	@Override
	public void randomizeType() {
		// In the RPG variant the type comes from the ad's avatarId. Without an ad, itemId is left
		// unchanged.
		if (AppBase.RPG_STORY()) {
			if (ad != null) {
				this.itemId = ad.avatarId;
			}
		} else {
			super.randomizeType();
		}
	}

	@Override
	public void dealloc() {
		ad = null;
		if (currentlyShowingDialog != null) {
			currentlyShowingDialog.dismiss();
			currentlyShowingDialog = null;
		}
	}

	
	@Override
	public boolean walking() {
		return true;	
	}
	
	public boolean active() {
		return true;
	}
	
	@Override
	public boolean isPromoter() {
		return true;
	}

	@Override
	public boolean isTappable() {
		return true;	
	}

	/**
	 * In the fashion variant, a tap is ignored while the order-selection helper has both a harvest
	 * cell and an order slot view set; if the reflective lookup fails, the tap is handled
	 * normally. The dialog shows only once because ad is cleared after it opens. Every handled tap
	 * also removes the first entry of the global avatar ad list.
	 */
	@Override
	public void tapped() {
		if (AppBase.FASHION_STORY()) {
			try {
				Class<?> cls = Class.forName("com.belratix.app.controllers.helpers.FashionOrderSelectionHandler");
				Object instance = cls.getMethod("instance").invoke(null);
				if (cls.getField("harvestCell").get(instance) != null && cls.getField("currentOrderSlotView").get(instance) != null) {
					return;
				}
			} catch (Exception e) {
			}
		}
		
		if (ad != null && ad.dialog != null) {
			ViewUtil.dontShowDialogsUntil = 0;
			currentlyShowingDialog = new PromotionAdDialogView(CallCenter.getGameActivity(), ad.dialog);
			currentlyShowingDialog.show(this);
			ad = null;
		}

		List<?> arr = GameContext.instance().ads.getDictionary("avatar").getArray("ads");
		if (arr.size() > 0) {
			arr.remove(0);
		}
	}

	public void goAway() {
		reset();
		setHide(true);
		refreshView();
		clearAssociatedView();
	}
	
	@Override
	public boolean act() {
		boolean success = false;
		
		// Only the Fresh and leaving states are handled here; every other state goes to the base
		// class's act(). The Out branch is reached only if kLeavingState() resolves to Out.
		if (state == AvatarBase.AvatarState.Fresh || state == kLeavingState()) {
			if (state == kLeavingState()) {
				walkOut();
			}
			else if (state == AvatarBase.AvatarState.Out) {
				if (doorIsOpen) {
					closeDoor();
				}
			}
			else if (reachedDestination) {
				// justEntered is set by enter(), so the first arrival after entering closes the
				// door the avatar came through.
				if (justEntered) {
					justEntered = false;
					closeDoor();						
				}
				reachedDestination = true;
				stepProgress = 0.0f;
				pickNewPromotionDestination();
			}
		}
		else {
			success = super.act();
		}
		return success;
	}
	
	@Override 
	public void setHide(boolean hide){
		// Closing an open door before hiding keeps the wall tile from staying open once the avatar
		// is gone.
		if (hide && doorIsOpen) {
			closeDoor();
		}
		super.setHide(hide);
	}

	/**
	 * Returns true only after placement at a door. The zoo and RPG paths return false even when
	 * the avatar is shown, and a wall with no usable door leaves it hidden.
	 */
	public boolean enter() {
		if (Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE) != null) {
			if (state == AvatarBase.AvatarState.Fresh) {
				Board currentBoard = associatedBoard();
				WallFeature wallFeature = (WallFeature)currentBoard.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
				Wall.RestaurantDoor theDoor = wallFeature.findARandomUsableDoor();
				if (theDoor != null) {
					doorLocation = wallFeature.locationForDoor(theDoor);
					x = doorLocation.x;
					this.z = doorLocation.z;
					openDoorToEnter(true);
					randomizeType();
			    	setHide(false);
					justEntered = true;
					refreshView();
					return true;
				}
				else {
					setHide(true);
				}
			}
		} else if (AppBase.ZOO2_STORY()) {
			GameContext globalContext = GameContext.instance();
			Board currentBoard = globalContext.currentBoard();

			// The zoo path counts as ready only with a path finder and a non-empty allRoads list.
			// Any reflection failure counts as not ready and sends the avatar straight to Out.
			boolean boardRoadsLayoutIsReady = true;	// assume it is intact

			if (currentBoard.pathFinder() == null) {
				boardRoadsLayoutIsReady = false;
			} else {
				try {
					Object roadsArray = currentBoard.getClass().getField("allRoads").get(currentBoard);
					if (roadsArray == null) {
						boardRoadsLayoutIsReady = false;	// road layout isn't set yet
					} else {
						int numRoads = ((Integer) roadsArray.getClass().getMethod("size").invoke(roadsArray)).intValue();							
						if (numRoads <= 0) {
							boardRoadsLayoutIsReady = false;	// road layout isn't set yet
						}
					}
				} catch (Exception e) {
					boardRoadsLayoutIsReady = false;	// road layout isn't set yet
				}
			}
			
			if ( ! boardRoadsLayoutIsReady) {
				setHide(true);
				state = AvatarBase.AvatarState.Out;
				refreshView();
				clearAssociatedView();
			} else {
				try {
					getClass().getMethod("enterZoo").invoke(this);
				} catch (Exception e) {
				}
				setHide(false);
				refreshView();
			}
		} else if (AppBase.RPG_STORY()) {
			randomizeType();
			try {
				getClass().getMethod("randomizePosition").invoke(this);
			} catch (Exception e) {
			}
			action = "Walk";
	    	setHide(false);
			refreshView();
		}
		return false;
	}

	/**
	 * Acts only in the leaving state and then always returns true. With a wall feature and a known
	 * door, it paths from the current spot to the door and moves to WalkingOut. Standing on the
	 * door opens it for exit, and a failed path marks the destination as reached. Otherwise the
	 * avatar hides and becomes Out at once.
	 */
	public boolean walkOut() {
		if(state == kLeavingState()){
			Board board = Board.currentBoard();
			if (board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE) != null && doorLocation != null) {
				setHide(false);
				reachedDestination = false;
				Vertex src = Vertex.make(x, 0, z);
				Vertex dest = doorLocation;
				stepProgress = 0.0f;
				boolean setPathWorked = setPath(src, dest, associatedBoard().pathFinder());
				if (doorLocation.x == x && doorLocation.z == z) {
					reachedDestination = true;
					openDoorToEnter(false);
				} else if ( ! setPathWorked) {
					reachedDestination = true;
				}
				state = AvatarBase.AvatarState.WalkingOut;
			}
			else {
				setHide(true);
				state = AvatarBase.AvatarState.Out;
				refreshView();
				clearAssociatedView();
			}
			return true;
		}
		return false;
	}

	@Override
	public void openDoorToEnter(boolean opening) {
		Board currentBoard = Board.currentBoard();
		WallFeature wallFeature = (WallFeature)currentBoard.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		if (wallFeature != null) {
			Wall wallx = wallFeature.wallx();
			Wall wallz = wallFeature.wallz();
			Item doorItem = null;
			if (wallx != null) {
				doorItem = Item.loadById(wallx.getDecorationItemId((int)this.x));
			}

			if (z == 0 && doorItem != null && doorItem.isDoor()) {
				this.avatarOrientation = opening? 0 : 2;
				if (wallx.getWallTile((int)this.x) != null) {
					wallx.getWallTile((int)this.x).setOpenDoor(true);
					wallx.refreshView();
				}
			}
			else {
				this.avatarOrientation = opening? 1 : 3;
				if (wallz.getWallTile((int)this.z) != null) {
					wallz.getWallTile((int)this.z).setOpenDoor(true);
					wallz.refreshView();
				}
			}
			doorIsOpen = true;
		}
	}

	@Override
	public String texturesActionKeyForCurrentState() {
		return "walk";
	}

	/**
	 * Uses doorLocation rather than the current position, so it closes the same tile the avatar
	 * opened even after walking away.
	 */
	public void closeDoor() {
		Board currentBoard = Board.currentBoard();
		WallFeature wallFeature = (WallFeature)currentBoard.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		if (wallFeature != null) {
			Wall wallx = wallFeature.wallx();
			Wall wallz = wallFeature.wallz();
			Item doorItem = null;
			if (wallx != null) {
				doorItem = Item.loadById(wallx.getDecorationItemId((int)doorLocation.x));
			}
			if (doorLocation.z == 0 && doorItem != null && doorItem.isDoor()) {
				if (wallx.getWallTile((int)doorLocation.x) != null) {
					wallx.getWallTile((int)doorLocation.x).setOpenDoor(false);
					wallx.refreshView();
				}
			}
			else {
				if (wallz.getWallTile((int)doorLocation.z) != null) {
					wallz.getWallTile((int)doorLocation.z).setOpenDoor(false);
					wallz.refreshView();
				}
			}
			doorIsOpen = false;
		}
	}
	
	private PathFinder pathFinder()
	{
		return GameContext.instance().currentBoard().pathFinder();
	}
	
	/**
	 * Tries up to 99 random targets in a grid of width/120 by height/120 cells (1200 by 960 gives
	 * 10 by 8) and stops at the first target setPath accepts. It then drops the path's final
	 * point. reachedDestination becomes false even when every attempt failed.
	 */
	private void pickNewPromotionDestination() {
		Board currentBoard = GameContext.instance().currentBoard();
		int w = currentBoard.width / 120;
		int h = currentBoard.height / 120;
		int i = 100;
		while (--i != 0) {
			float x = (float) (Math.random() * w);
			float y = (float) (Math.random() * h);
			if (setPath(Vertex.make(this.x, 0, this.z), Vertex.make(x, 0, y), pathFinder())) {
				break;
			}
		}
		if (path.points != null && path.points.size() >= 1) {
			path.points.remove(path.points.size() - 1);
		}
		reachedDestination = false;
	}

	@Override
	public void dialogDidClose(View sender) {
		state = kLeavingState();
		currentlyShowingDialog = null;
	}
    
	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new PromoterAvatarDriveStar(this);
	}

}
