/*
 * A single drive model routes gameplay rewards. addReward applies experience and item rewards at
 * once. If the type's flag is enabled and an origin frame is given, it animates the reward through
 * the associated InteractiveRewardDriveStar. Otherwise it queues a pending entry and notifies the
 * delegate. The first queued reward that has an origin fixes a screen point and schedules
 * collectPendingRewards. That method sums the queue by type, shows a single animated label at the
 * point, and then clears both the queue and the point. The collect and cancel methods only forward
 * per type to the drive star.
 */
package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.SoundEffect;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.InteractiveRewardDriveStar;

import java.util.ArrayList;
import java.util.HashMap;

public class InteractiveReward extends DriveModel {
	// reward types
	public enum RewardType {
		/**
		 * Each type holds a distinct bit, so the types combine into one mask. For example, 9
		 * enables Cash (1) and Karma (8).
		 */
		Cash(1), Experience(1 << 1), Collection(1 << 2), Karma(1 << 3), Food(1 << 4), Item(1 << 5), Gem(1 << 6), Mastery(
				1 << 7);

		private int flag;

		RewardType(int value) {
			this.flag = value;
		}

		public int flag() {
			return this.flag;
		}

		@Override
		public String toString() {
			// Prints the flag number, so Food prints "16".
			return String.valueOf(this.flag);
		}
	}

	// constants
	private static final int DEFAULT_CASH_REWARD_PILE_AMOUNT = 2000;
	private static final int DEFAULT_REWARD_SHOWING_PERIOD = 15000;

	// singleton instance
	private static InteractiveReward instance;

	// zero vertex
	protected static final Vertex zeroVertex = Vertex.make();

	// pending rewards
	protected ArrayList<HashMap<String, Integer>> pendingRewards = new ArrayList<HashMap<String, Integer>>();
	protected Vertex pendingRewardsPoint = zeroVertex;

	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static InteractiveReward instance() {
		if (instance == null) {
			instance = new InteractiveReward();
		}

		return instance;
	}

	// notified when a reward is collected
	public interface Delegate {
		public void rewardCollected(RewardType rewardType, int value);
	}

	// ivars
	public Delegate delegate;

	@Override
	public void dealloc() {
		this.pendingRewards.clear();
		super.dealloc();
	}

	// check if the reward is enabled.
	public boolean isEnabled(RewardType rewardType) {
		GameContext gc = GameContext.instance();
		// With rewardEnableFlags 9, Karma gives 9 & 8 = 8, which is enabled, while Food gives 9 &
		// 16 = 0, which is disabled.
		return (gc.appConstants.rewardEnableFlags & rewardType.flag()) != 0;
	}

	// Adds a reward originating from the area of the given cell's item.
	public void addReward(RewardType rewardType, int value, Cell cell) {
		Item item = cell.getItem();
		Rect rect = new Rect();
		Vertex point = cell.getPoint();
		rect.x = point.x;
		// The cell's z coordinate becomes the rect's y.
		rect.y = point.z;
		// Item size is divided by 120, so an item 240 wide gives a width of 2.
		rect.width = item.width / 120f;
		rect.height = item.height / 120f;

		this.addReward(rewardType, value, rect);
	}

	// Applies the reward; if enabled and an origin frame is given it is shown as a drive star,
	// otherwise it is queued as a pending reward and collected right away.
	public void addReward(RewardType rewardType, int value, Rect originFrame) {
		// A zero value has no effect at all: nothing is applied, queued or reported.
		if (value == 0) {
			return;
		}

		boolean collectRewards = false;
		GameContext gc = GameContext.instance();

		UserInfo userInfo = gc.userInfo;

		// Experience and Item are applied here whichever display path follows, and for Item the
		// value is the item id. Other types are not applied in this method.
		if (rewardType == RewardType.Experience) {
			userInfo.setExperience(userInfo.experience + value, false);
		} else if (rewardType == RewardType.Item) {
			BoardManager.instance().storeItem(value);
		}

		if (this.isEnabled(rewardType) && originFrame != null) {
			this.interactiveRewardDriveStar().showReward(rewardType, value, originFrame);
		} else // not enabled or origin frame is not given.
		{
			// Only the first origin-bearing reward while the point is unset fixes the point and
			// schedules collection. Later rewards just join the queue, and rewards without an
			// origin never schedule collection on their own.
			if (this.pendingRewardsPoint == zeroVertex && originFrame != null) {
				Integer cameraView = (Integer) ConfigManager.instance().getValue("CameraView");

				// In the 2D camera the point is the frame centre (x 10, width 4 gives 12).
				// Otherwise it is the frame's x and y corner, and y keeps the current point's y.
				if (cameraView == Camera.CameraType.Camera2d.ordinal()) {
					this.pendingRewardsPoint = Vertex.make(originFrame.x + originFrame.width / 2, this.pendingRewardsPoint.y,
							originFrame.y + originFrame.height / 2);
				} else {
					this.pendingRewardsPoint = Vertex.make(originFrame.x, this.pendingRewardsPoint.y, originFrame.y);
				}

				collectRewards = true;
			}

			HashMap<String, Integer> pendingReward = new HashMap<String, Integer>();
			pendingReward.put("type", rewardType.flag());
			pendingReward.put("value", value);
			// Each queued entry has quantity 1.
			pendingReward.put("quantity", 1);
			this.pendingRewards.add(pendingReward);
			// The delegate is called for every queued reward, so it must already be set.
			this.delegate.rewardCollected(rewardType, value);
		}

		if (collectRewards) {
			// Collection is handed to AppBase.runOnUiThread rather than run inline.
			AppBase.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					InteractiveReward.this.collectPendingRewards();
				}
			});
		}
	}

	/**
	 * Covers five types: Gem, Collection and Mastery are left out.
	 */
	public void collectAll() {
		this.collectAll(RewardType.Cash);

		this.collectAll(RewardType.Experience);

		this.collectAll(RewardType.Karma);

		this.collectAll(RewardType.Food);

		this.collectAll(RewardType.Item);
	}

	public void collectAll(RewardType rewardType) {
		this.interactiveRewardDriveStar().collectAll(rewardType);
	}

	protected void collectPendingRewards() {
		boolean collectedCollection = false;
		boolean collectedCash = false;
		int cashRewards = 0;
		int gemRewards = 0;
		int expRewards = 0;
		int karmaRewards = 0;
		int foodRewards = 0;
		int streetCredRewards = 0;
		int masteryPoints = 0;
		HashMap<String, Integer> dict = new HashMap<String, Integer>();
		int rewardsCount = 0;

		// Cash, gem, experience, karma and food add up their values. Mastery adds quantities, so
		// it counts entries. Collection entries are counted but not summed.
		for (HashMap<String, Integer> pendingReward : this.pendingRewards) {
			int type = pendingReward.get("type");
			int value = pendingReward.get("value");
			int quantity = pendingReward.get("quantity");
			rewardsCount += 1;

			if (type == RewardType.Cash.flag()) {
				{
					cashRewards += value;
					continue;
				}

			}
			else if (type == RewardType.Gem.flag()) {
				gemRewards += value;
				continue;
			}

			else

			if (type == RewardType.Experience.flag()) {
				expRewards += value;
				continue;
			}
			else if (type == RewardType.Karma.flag()) {
				karmaRewards += value;
				continue;
			}
			else if (type == RewardType.Food.flag()) {
				foodRewards += value;
				continue;
			}
			else if (type == RewardType.Mastery.flag()) {
				masteryPoints += quantity;
				continue;
			}
			else if (type == RewardType.Item.flag()) {
				Item item = Item.loadById(value);
				// The street-cred item is totalled by quantity and does not get its own item
				// entry.
				if (item != null && item.id == GameContext.instance().appConstants.streetCredId) {
					streetCredRewards += quantity;
					continue;
				}

				// Other items add up by id key, so two entries for item 42 give "42" → 2.
				if (dict.get(String.valueOf(value)) == null) {
					dict.put(String.valueOf(value), quantity);
				} else {
					int itemCount = dict.get(String.valueOf(value));
					dict.put(String.valueOf(value), itemCount + quantity);
				}
			}
		}

		if (rewardsCount > 0) {
			// reward amounts, each followed by its drawable id
			ArrayList<Long> array = new ArrayList<Long>();

			// NOTE:
			// Pushing in reward values
			array.add((long) cashRewards);
			array.add(2130837648L);
			array.add((long) gemRewards);
			array.add(2130837851L);
			array.add((long) expRewards);
			array.add(2130837839L);
			array.add((long) karmaRewards);
			array.add(2130838081L);
			array.add((long) foodRewards);
			array.add(2130837849L);
			array.add((long) streetCredRewards);
			// Street cred's drawable is looked up by name, while the other entries use fixed ids.
			array.add((long) ResourceHelper.getDrawable("respect_small"));
			array.add((long) masteryPoints);
			array.add(2130838554L);

			// Each distinct item appends its count and then its image drawable, with 0 when the
			// item fails to load; the order follows the HashMap iteration.
			for (String key : dict.keySet()) {
				Item item = Item.loadById(Integer.parseInt(key));
				array.add((long) dict.get(key));
				if (item != null) {
					array.add((long) ResourceHelper.getDrawable(item.imagePath));
				} else {
					array.add((long) 0);
				}
			}

			CallCenter.getGameActivity().showAnimatedLabel(array, this.pendingRewardsPoint);

			if (collectedCollection) {
				SoundEffect.play("open_treasure_chest");
			} else if (collectedCash) {
				SoundEffect.play("found_cash");
			}
		}

		// cleanup
		this.pendingRewards.clear();
		this.pendingRewardsPoint = zeroVertex;
	}

	public void instantlyCollectAll() {
		this.instantlyCollectAll(RewardType.Cash);
		this.instantlyCollectAll(RewardType.Experience);
		this.instantlyCollectAll(RewardType.Karma);
		this.instantlyCollectAll(RewardType.Food);
		this.instantlyCollectAll(RewardType.Item);
	}

	public void instantlyCollectAll(RewardType rewardType) {
		this.interactiveRewardDriveStar().instantlyCollectAll(rewardType);
	}

	public void cancelAll() {
		this.cancelAll(RewardType.Cash);
		this.cancelAll(RewardType.Experience);
		this.cancelAll(RewardType.Karma);
		this.cancelAll(RewardType.Food);
		this.cancelAll(RewardType.Item);
	}

	public void cancelAll(RewardType rewardType) {
		this.interactiveRewardDriveStar().cancelAll(rewardType);
	}

	public InteractiveRewardDriveStar interactiveRewardDriveStar() {
		// Assumes the view attached to this model is the star made by
		// driveStarInstanceForThisModel.
		return (InteractiveRewardDriveStar) this.associatedView();
	}

	public static int cashRewardPileAmount() {
		GameContext gcontext = GameContext.instance();

		int amount = gcontext.appConstants.cashRewardPileAmount;

		// A configured amount of 0 falls back to 2000.
		if (amount == 0) {
			amount = DEFAULT_CASH_REWARD_PILE_AMOUNT;
		}

		return amount;
	}

	public static float rewardShowingPeriod() {
		GameContext gcontext = GameContext.instance();

		float period = gcontext.appConstants.rewardShowingPeriod;

		// Zero or negative periods fall back to 15000, returned as a float.
		if (period <= 0) {
			period = DEFAULT_REWARD_SHOWING_PERIOD;
		}

		return period;
	}

	// DriveModel
	@Override
	public InteractiveRewardDriveStar driveStarInstanceForThisModel() {
		return new InteractiveRewardDriveStar(this);
	}
}
