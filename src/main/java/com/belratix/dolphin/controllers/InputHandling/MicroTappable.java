/*
 * Spawns collectible billboards on the home board and pays out their rewards. update() checks that
 * the board is home, the count is under its cap and the interval has passed, then picks a random
 * point in the board's bounding box. setPlacementInfo clamps that point near the far edges,
 * increments the live count, picks a random reward index and asks the drive star to add a
 * billboard. collect() reads that index's reward info, credits cash and experience, shows a label,
 * records a change event, notifies quests, removes the billboard and decrements the count.
 */
package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.SoundEffect;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.MicroTappableBillboardPrimitive;
import com.belratix.dolphin.view.MicroTappableDriveStar;

import java.util.Arrays;

public class MicroTappable extends DriveModel {
	// singleton instance
	private static MicroTappable instance;

	// ivars

	protected int microTappableCount = 0;
	/**
	 * Uses the units of gc.now(), and because it starts at 0 the first spawn waits until now
	 * reaches the interval.
	 */
	protected int previousMicroTappableTime = 0;

	// constants
	private static final int BORDER_BUFFER = 2;

	private MicroTappable() {
	}

	public static MicroTappable instance() {
		if (instance == null) {
			instance = new MicroTappable();
		}

		return instance;
	}

	public MicroTappableDriveStar microTappableDriveStar() {
		return (MicroTappableDriveStar) this.associatedView();
	}

	// Place a microtappable at the given x, z with a random reward.
	private void setPlacementInfo(int x, int z) {
		this.microTappableCount += 1;

		// ensure boundaries within grid
		int xValue = x;

		// Only the far edge is clamped, so with width 50, x 49 becomes 48.
		if (xValue >= BORDER_BUFFER) {
			GameContext gc = GameContext.instance();

			if (xValue > (gc.board.boundingBox().width - BORDER_BUFFER))
			{
				xValue = (int) gc.board.boundingBox().width - BORDER_BUFFER;
			}
		}

		int zValue = z;
		if (zValue >= BORDER_BUFFER) {
			GameContext gc = GameContext.instance();

			if (zValue > (gc.board.boundingBox().height - BORDER_BUFFER)) {
				zValue = ((int) gc.board.boundingBox().height - 2);
			}
		}

		GameContext gc = GameContext.instance();
		if (gc.microTappableRewardInfo.size() > 0) {
			// A uniform index in [0, size).
			int indexPicked = (int) (Math.random() * gc.microTappableRewardInfo.size());
			this.microTappableDriveStar().addMicroTappableBillboard(indexPicked, xValue, zValue);
		}
	}

	/**
	 * Runs every 10 seconds on the home board: once microtappableInterval seconds have passed since
	 * the last one appeared, another appears at a random point of the board (server units), up to
	 * maxNumberMicroTappable at a time.
	 */
	public void update() {
		GameContext gc = GameContext.instance();
		if (!gc.isCurrentBoardHome() || this.microTappableCount >= gc.appConstants.maxNumberMicroTappable) {
			return;
		}
		int now = gc.now();
		// With interval 60 and last spawn 100, now 150 skips while 160 spawns.
		if (now - this.previousMicroTappableTime < gc.appConstants.microtappableInterval) {
			return;
		}
		this.previousMicroTappableTime = now;
		Rect box = gc.board.boundingBox();
		setPlacementInfo((int) (box.x + Math.random() * box.width), (int) (box.y + Math.random() * box.height));
	}

	public void collect(MicroTappableBillboardPrimitive tappableBillboard) {
		GameContext gameContext = GameContext.instance();

		// rewardIndex is the index picked at placement.
		StormHashMap tappableInfo = (StormHashMap) gameContext.microTappableRewardInfo.get(tappableBillboard.rewardIndex);

		int tappableId = tappableInfo.getInt("id");
		int experience = tappableInfo.getInt("experience");
		int cash = tappableInfo.getInt("cash");

		UserInfo userInfo = gameContext.userInfo;
		// Cash is added to the field directly, while experience goes through setExperience.
		userInfo.cash += cash;
		userInfo.setExperience(userInfo.experience + experience);

		// reward amounts, each followed by its drawable id
		Long[] array = new Long[] { (long) experience, 2130837839L, (long) cash, 2130837648L };

		CallCenter.getGameActivity().showAnimatedLabel(Arrays.asList(array),
				tappableBillboard.getPosition().add(tappableBillboard.getOffset()));

		ChangeEvent.MicroTappable changeEvent = new ChangeEvent.MicroTappable();
		changeEvent.time = gameContext.now();
		changeEvent.tappableId = tappableId;
		// Records the collection time and tappable id.
		gameContext.addChangeEvent(changeEvent);

		QuestManager.instance().collectMicroTappable();

		this.microTappableDriveStar().collect(tappableBillboard);
		// Frees a slot so update() can spawn again.
		this.microTappableCount -= 1;
		SoundEffect.play("found_cash");
	}

	// DriveModel
	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new MicroTappableDriveStar(this);
	}
}
