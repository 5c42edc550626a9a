/*
 * Fills the player's profile panel with creature-game figures: building counts against their level
 * limits, the creature count, an experience bar, and star and karma ratings. The constructor looks
 * up the views and wires the social rating button. refresh recomputes all of it only for the
 * profile id "me"; for any other id it does nothing, not even the parent's refresh. The other
 * methods open dialogs, and dealloc drops the view references before the parent's cleanup.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ProfileDetailsView;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.creature.model.CreatureBoardManager;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.ProfileDetailsViewBase;

public class CreatureProfileDetailsView extends ProfileDetailsViewBase
{
  protected S8AutoResizeTextView animalAttractionsLabel;
  protected RatingBigStarView starRatingView;
  protected RatingBigKarmaView karmaRatingView;
  protected View experienceBarView;
  protected View experienceBarBackgr;
  protected S8AutoResizeButton socialRatingButton;
  protected S8AutoResizeTextView dragonsCountLabel;
  protected S8AutoResizeTextView farmsCountLabel;
  protected S8AutoResizeTextView evoTemplesCountLabel;
  protected S8AutoResizeTextView breedingDensCountLabel;

  /**
   * Static factory that builds a ProfileDetailsView for the id, with the application instance as
   * its context.
   */
  public static Object viewWithProfileId(String profileId)
  {
    return new ProfileDetailsView(AppBase.instance(), profileId);
  }

  public CreatureProfileDetailsView(Context context, String profileId)
  {
    super(context, profileId);

    this.animalAttractionsLabel = ((S8AutoResizeTextView)findViewById(R.id.animalAttractionsLabel));
    this.starRatingView = ((RatingBigStarView)findViewById(R.id.star_rating_view));
    this.karmaRatingView = ((RatingBigKarmaView)findViewById(R.id.karma_rating_view));
    this.experienceBarView = findViewById(R.id.experience_bar_view);
    this.experienceBarBackgr = findViewById(R.id.experience_bar_backgr);
    this.socialRatingButton = ((S8AutoResizeButton)findViewById(R.id.social_rating_button));

    ViewUtil.addTouchFeedback(this.socialRatingButton);

    // The click listener is attached only when the layout holds the button.
    if (this.socialRatingButton != null) {
      this.socialRatingButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          CreatureProfileDetailsView.this.showSocialRatings();
        }
      });
    }
    // Stored in the parent's field; refresh gives it a minimum size.
    this.scrollView = findViewById(R.id.scroll_view);

    this.dragonsCountLabel = ((S8AutoResizeTextView)findViewById(R.id.dragons_count_label));
    this.farmsCountLabel = ((S8AutoResizeTextView)findViewById(R.id.farms_count_label));
    this.evoTemplesCountLabel = ((S8AutoResizeTextView)findViewById(R.id.evo_temples_count_label));
    this.breedingDensCountLabel = ((S8AutoResizeTextView)findViewById(R.id.breeding_dens_count_label));
  }

  /**
   * Writes "quantity/limit" with no spaces, so 2 of 4 reads "2/4"; query names the item predicate
   * to count and resourceString the limit key.
   */
  protected void setCountLabel(TextView textView, String query, String resourceString)
  {
    CreatureBoardManager manager = CreatureBoardManager.instance();
    int quantity = manager.numItems(query);
    int limit = manager.limitAtCurrentLevel(resourceString);

    StringBuffer buff = new StringBuffer();

    buff.append(quantity);
    buff.append("/");
    buff.append(limit);

    textView.setText(buff.toString());
  }

  public void refresh()
  {
    if ("me".equals(this.profileId)) {
      super.refresh();

      UserInfo user = GameContext.instance().userInfo;

      // Shows groupSize minus one, so a group size of 5 reads 4.
      this.neighborLabel.setText(Integer.toString(user.groupSize - 1));

      Resources res = getResources();

      // The habitat count goes into the animal attractions label.
      setCountLabel(this.animalAttractionsLabel, "isHabitat", res.getString(R.string.habitat_limit));
      setCountLabel(this.farmsCountLabel, "isFarm", res.getString(R.string.farm_limit));
      setCountLabel(this.evoTemplesCountLabel, "isMetamorphosisCave", res.getString(R.string.metamorphosis_cave_limit));
      setCountLabel(this.breedingDensCountLabel, "isBreedingCave", res.getString(R.string.breeding_cave_limit));

      // The creature count is the number of citizens on the current board.
      this.dragonsCountLabel.setText(String.valueOf(Board.currentBoard().citizens.size()));

      // Experience bar width is the progress within the current level
      if (user.getLevel() >= 2)
      {
        // The level's span runs from schedule entry level−2 to level−1: at level 3 with entries
        // 100 and 250, 175 display experience and a 200-pixel background give (175−100)/150×200 =
        // 100 pixels.
        int minExperience = (Integer)GameContext.instance().levelSchedule.get(user.getLevel() - 2);

        int maxExperience = (Integer)GameContext.instance().levelSchedule.get(user.getLevel() - 1);

        // A display value below the start of the level is reset to the real experience, so the bar
        // width cannot go negative.
        if (user.displayExperience < minExperience)
          user.setDisplayExperience(user.experience);
        RelativeLayout.LayoutParams expFrame = (RelativeLayout.LayoutParams)this.experienceBarView.getLayoutParams();
        RelativeLayout.LayoutParams expBackgrFrame = (RelativeLayout.LayoutParams)this.experienceBarBackgr.getLayoutParams();
        expFrame.width = ((int)((float)(user.displayExperience - minExperience) / (maxExperience - minExperience) * expBackgrFrame.width));

        this.experienceBarView.setLayoutParams(expFrame);
      } else {
        // Below level 2 the span starts at 0, and level 1 reads schedule entry 0 as its end.
        int maxExperience = (Integer)GameContext.instance().levelSchedule.get(user.getLevel() - 1);

        RelativeLayout.LayoutParams expFrame = (RelativeLayout.LayoutParams)this.experienceBarView.getLayoutParams();
        RelativeLayout.LayoutParams expBackgrFrame = (RelativeLayout.LayoutParams)this.experienceBarBackgr.getLayoutParams();

        // The float cast keeps the fraction from being cut to 0 before it is scaled to the
        // background width.
        expFrame.width = ((int)((float)user.displayExperience / maxExperience * expBackgrFrame.width));

        this.experienceBarView.setLayoutParams(expFrame);
      }
      this.experienceLabel.setText(getResources().getString(R.string.S_BASE_LABEL_XP_OBJ, new Object[] { Integer.valueOf(user.experience) }));

      if (this.scrollView != null) {
        this.scrollView.setMinimumWidth(400);
        this.scrollView.setMinimumHeight(270);
      }
      this.starRatingView.setRatingWithInt(user.happiness);

      // The raw karma amount is turned into a level by KarmaHelper before it is shown.
      this.karmaRatingView.setRating(KarmaHelper.getKarmaLevel(user.karmaAmount));
    }
  }

  public void animalAttractionsInfoButtonPressed()
  {
    MessageDialogView dialog = MessageDialogView.getView(getContext(), R.drawable.header_success, getContext().getString(R.string.S_BASE_ANIMAL_ATTRACTION_INSTRUCTION), null, 0, null);

    dialog.show();
  }

  public void chooseAvatarButtonPressed()
  {
    ChangeZooKeeperDialogView dialog = ChangeZooKeeperDialogView.dialog(getContext());
    ViewUtil.showOverlay(dialog);
  }

  public void showZooRatings()
  {
    // The ratings dialog opens only on the home board; anywhere else the call does nothing.
    if (GameContext.instance().isCurrentBoardHome()) {
      BoardManager infoSrc = BoardManager.instance();
      CreatureRatingDialogView dialog = new CreatureRatingDialogView(getContext());
      dialog.initWithRatings(infoSrc.paramRatingStars);
      dialog.show();
    }
  }

  public void showSocialRatings() {
    SocialRatingDialogView dialog = SocialRatingDialogView.viewWithRating(getContext(), KarmaHelper.getKarmaLevel(GameContext.instance().userInfo.karmaAmount));
    dialog.show();
  }

  public void dealloc()
  {
    // The subclass's own view references are cleared first, then the parent runs its own cleanup.
    this.starRatingView = null;
    this.karmaRatingView = null;
    this.experienceBarView = null;
    this.experienceBarBackgr = null;
    this.animalAttractionsLabel = null;
    this.dragonsCountLabel = null;
    this.farmsCountLabel = null;
    this.evoTemplesCountLabel = null;
    this.breedingDensCountLabel = null;

    super.dealloc();
  }
}
