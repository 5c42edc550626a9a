/*
 * Shows one buyable market item and handles the tap that buys or selects it. The base class
 * inflates the layout and binds the item first, and only after that do this class's field
 * initializers find the labels and images, so a field stays null when its id is absent from the
 * layout. setup then fills in the cost, harvest time, experience, income, population or happiness,
 * group size, expiry and sale details, with several branches chosen by the game variant flags on
 * AppBase. A tap must first pass canAffordItem and is then routed to a MarketActivity action by
 * the item's rewardType or width.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.UserItemMastery;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.List;

public class MarketItemView extends MarketItemViewBase {
  protected boolean isGift = false;
  protected boolean hasPopulation = false;
  protected boolean hasHappiness = false;

  // Labels
  protected S8AutoResizeTextView harvestTime = (S8AutoResizeTextView)this.findViewById(R.id.harvest_time);
  protected S8AutoResizeTextView harvestTimeLabel = (S8AutoResizeTextView)this.findViewById(R.id.harvest_time_label);
  protected ImageView harvestTimeClock = (ImageView)this.findViewById(R.id.timer_image);

  protected S8AutoResizeTextView experienceLabel = (S8AutoResizeTextView)this.findViewById(R.id.experience_label);
  protected ImageView experienceImage = (ImageView)this.findViewById(ResourceHelper.getId("experience_image"));

  protected S8AutoResizeTextView extraInfoLabel = (S8AutoResizeTextView)this.findViewById(R.id.extra_info_label);
  protected S8AutoResizeTextView costLabel = (S8AutoResizeTextView)this.findViewById(R.id.cost_label);
  protected S8AutoResizeTextView incomeLabel = (S8AutoResizeTextView)this.findViewById(R.id.income_label);
  protected ImageView costImage = (ImageView)this.findViewById(R.id.cost_image);
  protected S8AutoResizeTextView timeLeftLabel  = (S8AutoResizeTextView)this.findViewById(R.id.time_left_label);
  protected ImageView limitedTimeOverlay = (ImageView)this.findViewById(R.id.limited_time_overlay);
  
  protected ImageView incomeImage = (ImageView)this.findViewById(ResourceHelper.getId("income_image"));
  /**
   * Not assigned in this class; setup treats each of these four as absent while it is null.
   */
  protected ImageView populationImageView;
  protected S8AutoResizeTextView populationLabel;
  
  protected ImageView happinessImageView;
  protected S8AutoResizeTextView happinessLabel;
  protected View costView = this.findViewById(R.id.cost_view);
  protected ImageView saleImageView = (ImageView)this.findViewById(R.id.sale_image_view);
  protected ImageButton constructableInfoButton = (ImageButton)this.findViewById(R.id.constructable_info_button);
  
  protected View messageOverlayView; 
  protected S8AutoResizeTextView messageOverlayLabel; 
  protected ImageView newImageView;
  
  /**
   * When this body runs, super and the field initializers have both finished, so
   * constructableInfoButton has already been looked up and can get its listener.
   */
  public MarketItemView(Context context) {
    super(context);
    if(constructableInfoButton != null) {
      constructableInfoButton.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          constructableInfoButtonPressed();
        }
      });
    }
    
    messageOverlayView = this.findViewById(ResourceHelper.getId("message_overlay_view"));
    messageOverlayLabel = (S8AutoResizeTextView)this.findViewById(ResourceHelper.getId("message_overlay_label"));
    newImageView = (ImageView)this.findViewById(ResourceHelper.getId("new_image_view"));
  }


  @Override
  protected int getLayout() { return R.layout.market_item_view;  }
  
  protected float getLeftPadding() { return 12; }
  
  @Override
  public void setup(Object object) {
    super.setup(object);
   // super.setup sets item to null for anything that is not an Item. In that case the whole body
   // is skipped, and every view keeps whatever an earlier call put there.
   if(item != null) {
    adaptButtonEnabledState();
    if(incomeLabel != null) {
      // Placeholder text only: further down the label is either hidden or its text is replaced
      // with the amount scaled by the mastery multiplier.
      incomeLabel.setText("+" + StringUtil.stringWithAmount(item.income) + " Coins");
    }
    // The harvest slot takes the first case that matches: a timer when the item matures, a palette
    // when it has variations, a build icon when it has parts and the layout has no info button,
    // otherwise nothing.
    if(item.maturity > 0) {
     if(harvestTime != null) { 
        harvestTime.setVisibility(View.VISIBLE);
      }
     if(harvestTimeClock!= null) { 
        harvestTimeClock.setVisibility(View.VISIBLE);
     }
     if(harvestTimeLabel != null) { 
        harvestTimeLabel.setVisibility(View.VISIBLE);
     }
      // Indexes 0 and 1 fill the time text and its label, so the list needs at least two entries
      // whenever maturity is positive.
      List<String> maturityStrings = item.maturityStrings();
      if(harvestTime!= null) { 
        harvestTime.setText(maturityStrings.get(0));
      }
      if(harvestTimeLabel!= null) {
        harvestTimeLabel.setText(maturityStrings.get(1));
      }
      if(harvestTimeClock != null) { 
        harvestTimeClock.setImageResource(R.drawable.thumbnail_timer);
      }
    } else if(item.hasVariations()) {
      
      if(harvestTime != null) { 
        harvestTime.setVisibility(View.INVISIBLE);
      }
      if(harvestTimeClock != null) {
        harvestTimeClock.setVisibility(View.VISIBLE);
      }
      if(harvestTimeLabel != null) {
        harvestTimeLabel.setVisibility(View.INVISIBLE);
      }
      if(harvestTimeClock != null) {
        harvestTimeClock.setImageResource(R.drawable.thumbnail_palette);
      }
      
    } else if(item.parts() != null && !item.parts().isEmpty() && constructableInfoButton == null) {
      if(harvestTime != null) { 
        harvestTime.setVisibility(View.INVISIBLE);
      }
      if(harvestTimeClock != null) {
        harvestTimeClock.setVisibility(View.VISIBLE);
      }
      if(harvestTimeLabel != null) {
        harvestTimeLabel.setVisibility(View.INVISIBLE);
      }
      if(harvestTimeClock != null) {
        harvestTimeClock.setImageResource(R.drawable.thumbnail_build);
      }
    } else {
     if(harvestTime != null) { 
        harvestTime.setVisibility(View.INVISIBLE);
      }
     if(harvestTimeClock != null) {
        harvestTimeClock.setVisibility(View.INVISIBLE);
      }
     if(harvestTimeLabel != null) {
        harvestTimeLabel.setVisibility(View.INVISIBLE);
      }
    }
    
    // Favor cost wins over coin cost. An item with favorCost 5 and cost 1000 shows the gem icon
    // and 5, and the coin cost appears only when favorCost is 0 or less.
    if(item.favorCost > 0) {
     if(costImage!= null) {
        costImage.setImageResource(R.drawable.gem_xsmall);
      }
     if(costLabel != null) {
        costLabel.setText(StringUtil.stringWithAmount(item.favorCost));
      }
    } else {
     if(costImage != null) {
        costImage.setImageResource(R.drawable.coins_xsmall);
      }
     if(costLabel != null) {
        costLabel.setText(StringUtil.stringWithAmount(item.cost));
      }
    }
    
    // Both experience amounts are added. For example, 10 and 5 give "+15 XP", "Bonus +15 XP" for
    // ANIMAL_STORY and "+15" for RPG_STORY.
    if(item.experience + item.harvestExperience > 0) {
      if(experienceLabel != null) {
        experienceLabel.setVisibility(View.VISIBLE);
        if(AppBase.RPG_STORY()) {
          experienceLabel.setText("+" + (item.experience + item.harvestExperience));
        } else if(AppBase.ANIMAL_STORY()) {
          experienceLabel.setText("Bonus +" + (item.experience + item.harvestExperience) + " XP");
        } else {
          experienceLabel.setText("+" + (item.experience + item.harvestExperience) + " XP");
        }
      }
      if(experienceImage != null) {
        experienceImage.setVisibility(View.VISIBLE);
      }
    } else {
      if(experienceLabel != null) {
        experienceLabel.setVisibility(View.INVISIBLE);
      }
      if(experienceImage != null && AppBase.RPG_STORY()) {
        experienceImage.setVisibility(View.INVISIBLE);
      }
    }
     
    // When neither coin income nor food is positive the income views are hidden; an item with food
    // but no income goes on to the branches below.
    if(item.income <= 0 && item.food <= 0) {
      if(incomeLabel != null) { 
        incomeLabel.setVisibility(View.GONE);
      }
      if(incomeImage != null) {
        incomeImage.setVisibility(View.GONE);
      }
    } else {
      if((AppBase.CITY_STORY() || AppBase.EMPIRE_STORY()) && !item.isContract()) {
        // City story doesn't have income for any buildings, for 'contracts', income is job income
        if(incomeLabel != null) {
          incomeLabel.setVisibility(View.GONE);
        }
        if(incomeImage != null) {
          incomeImage.setVisibility(View.GONE);
        }
      } else {
        if(incomeLabel != null) {
          incomeLabel.setVisibility(View.VISIBLE);
        }
        if(incomeImage != null) {
          incomeImage.setVisibility(View.VISIBLE);
        }
        if(AppBase.BAKERY_STORY()) {
          if(incomeLabel != null) {
            // Income is scaled by the item's mastery multiplier and cut toward zero by the cast.
            // For example, multiplier 1.5 and income 25 give 37.5, which is shown as "+37".
            incomeLabel.setText("+" +  StringUtil.stringWithAmount( (long)(UserItemMastery.incomeMultiplier(item.id) * item.income)));
          }
        } else if(AppBase.ZOO_STORY()){
          // Service buildings swap the income and harvest views for the allowed exhibit count
          // taken from item.population. The group-size block below keeps this text visible only
          // while minGroupSize is 1 or less.
          if(item.isServiceBuilding()) {
            if(incomeLabel != null) {
              incomeLabel.setVisibility(View.GONE); 	
            }
            if(incomeImage != null) {
              incomeImage.setVisibility(View.GONE);
            }
            if(harvestTimeLabel != null) {
              harvestTimeLabel.setVisibility(View.GONE);
            }
            if(harvestTime != null) {
              harvestTime.setVisibility(View.GONE);
            }
            if(harvestTimeClock != null) {
              harvestTimeClock.setVisibility(View.GONE);
            }
            if(extraInfoLabel != null) {
              extraInfoLabel.setVisibility(View.VISIBLE);
              extraInfoLabel.setText("+" + StringUtil.stringWithAmount(item.population) + " Animal\nExhibits Allowed");
            }
            
          } else if(item.isCrop() || item.isTree()) {
            // Crops and trees show food with the food icon, and everything else shows coins; both
            // use the same mastery multiplier.
            if(incomeLabel != null) {
              incomeLabel.setText("+" +  StringUtil.stringWithAmount( (long)(UserItemMastery.incomeMultiplier(item.id) * item.food)));
            }
            if(incomeImage != null) {
              incomeImage.setImageResource(R.drawable.food_xsmall);
            }
          } else {
            if(incomeLabel != null) {
              incomeLabel.setText("+" +  StringUtil.stringWithAmount( (long)(UserItemMastery.incomeMultiplier(item.id) * item.income)));
            }
            if(incomeImage != null) {
              incomeImage.setImageResource(R.drawable.coins_xsmall);
            }
          }
          
        } else {
          if(incomeLabel != null) {
            incomeLabel.setText("+" +  StringUtil.stringWithAmount( (long)(UserItemMastery.incomeMultiplier(item.id) * item.income)) + " Coins");
          }
        }
      }
    
      // This runs after the variant branches above and rewrites the text without the " Coins"
      // suffix that the default branch adds.
      if (AppBase.RPG_STORY())
      {
        incomeLabel.setText("+" + StringUtil.stringWithAmount((long) (UserItemMastery.incomeMultiplier(item.id) * item.income)));
      }
      
    }

    // All four population and happiness views are hidden first, so at most one pair is shown
    // below, picked in the order population, then happiness, then energy.
    if(populationLabel != null) {
      populationLabel.setVisibility(View.INVISIBLE);
    }
    if(populationImageView != null) {
      populationImageView.setVisibility(View.INVISIBLE);
    }
    if(happinessLabel != null) {
      happinessLabel.setVisibility(View.INVISIBLE);
    }
    if(happinessImageView != null) {
      happinessImageView.setVisibility(View.INVISIBLE);
    }
    
    if(item.population > 0) {
      if(populationLabel != null) {
        populationLabel.setText(StringUtil.stringWithAmount(item.population));
      }
      if(populationLabel != null) {
        populationLabel.setVisibility(View.VISIBLE);
      }
      if(populationImageView != null) {
        populationImageView.setVisibility(View.VISIBLE);
      }
    } else if(item.happiness > 0) {
      if(happinessLabel != null) {
        happinessLabel.setText(StringUtil.stringWithAmount(item.happiness));
      }
      if(happinessLabel != null) {
        happinessLabel.setVisibility(View.VISIBLE);
      }
      if(happinessImageView != null) {
        happinessImageView.setVisibility(View.VISIBLE);
      }
    } else if(item.energy > 0) {
      // Energy has no views of its own and reuses the population pair; energy 20 shows "+20 Max".
      if(populationLabel != null) {
        populationLabel.setText("+" + item.energy + " Max");
      }
      if(populationLabel != null) {
        populationLabel.setVisibility(View.VISIBLE);
      }
      if(populationImageView != null) {
        populationImageView.setVisibility(View.VISIBLE);
      }
    }

    if(extraInfoLabel != null) {
      // The count leaves out the item itself: minGroupSize 3 gives "2 neighbors required", and 2
      // gives "1 neighbor required".
      if(item.minGroupSize > 1) {
        extraInfoLabel.setVisibility(View.VISIBLE);
        int numberOfRequiredNeighbors = item.minGroupSize - 1;
        extraInfoLabel.setText(numberOfRequiredNeighbors+" "+(numberOfRequiredNeighbors > 1 ? "neighbors" : "neighbor")+" required");
      } else {
        extraInfoLabel.setVisibility(View.GONE);
        // Brings back the exhibit text that the income block set for zoo service buildings, which
        // the line above has just hidden.
        if(AppBase.ZOO_STORY() && item.isServiceBuilding()) {
          extraInfoLabel.setVisibility(View.VISIBLE);
        }
      }
    }
    
    if(newImageView != null) {
      if(item.featured) {
        newImageView.setVisibility(View.VISIBLE);
      } else {
        newImageView.setVisibility(View.INVISIBLE);
      }
    }
    
    
    // Any positive expiryTime marks the item as limited-time, and getTimeLeft supplies the
    // remaining-time text.
    if(item.expiryTime > 0) {
      if(limitedTimeOverlay != null) {
        limitedTimeOverlay.setVisibility(View.VISIBLE);
      }
      if(timeLeftLabel != null) {
        timeLeftLabel.setText(item.getTimeLeft());
        timeLeftLabel.setVisibility(View.VISIBLE);
      }
      
    } else {
      if(limitedTimeOverlay != null) {
        limitedTimeOverlay.setVisibility(View.GONE);
      } 
      if(timeLeftLabel != null) {
        timeLeftLabel.setVisibility(View.GONE);
      }
    }
    
    // canBeOnSale is true here; a subclass can override it to skip the sale lookup and leave the
    // background as it is.
    if(canBeOnSale()) {
      boolean foundMatch = false;
	  GameContext gcontext = GameContext.instance();
      // Linear scan of the sale id list. The first id equal to the item's sets the sale background
      // and badge and ends the loop.
      for(Integer saleCatId : gcontext.saleItems()) {
        if(item.id == saleCatId){
          itemButton.setBackgroundResource(R.drawable.thumbnail_backgr_sale);
          if(saleImageView != null) {
            saleImageView.setVisibility(View.VISIBLE);
          }
          foundMatch = true;
          break;
        }
      }
	    
      // With no match, the background is reset per variant: 0 removes it for PETSHOP_STORY,
      // category 12 gets a drawable looked up by name for CRIME_STORY, DRAGON_STORY leaves it
      // alone, and the rest use getBackgroundImageId.
      if(!foundMatch) {
        if(AppBase.ZOO_STORY()) {
          itemButton.setBackgroundResource(getBackgroundImageId());
        } else if(AppBase.PETSHOP_STORY()) {
          itemButton.setBackgroundResource(0);
 		} else if(AppBase.CRIME_STORY()) {
 		  if(item.category == 12) {
 		    itemButton.setBackgroundResource(ResourceHelper.getDrawable("thumbnail_backgr_equipment"));
 		  } else {
	        itemButton.setBackgroundResource(R.drawable.thumbnail_backgr);
 		  }
        } else if (AppBase.DRAGON_STORY()) {
        	// Dragon story keeps the current background
        } else {
 		  itemButton.setBackgroundResource(getBackgroundImageId());
 		}
 		    	
        if(saleImageView != null) {
          saleImageView.setVisibility(View.INVISIBLE);
        }
      }
    }
    
    if(constructableInfoButton != null) {
      constructableInfoButton.setVisibility(item.isConstructable() ? View.VISIBLE : View.GONE);
    }
   } // if(item != null)
  }
  
  /**
   * ZOO2_STORY uses a drawable found by name at runtime, and every other variant uses the default
   * thumbnail background.
   */
  public int getBackgroundImageId(){
    return AppBase.ZOO2_STORY() ? ResourceHelper.getDrawable("thumbnail_backgr_animal") : R.drawable.thumbnail_backgr;
  }
  
  public boolean canBeOnSale() {
    return true;
  }
  
  /**
   * The message is the string resource formatted with item.name, which fills its first format
   * placeholder.
   */
  public void constructableInfoButtonPressed() {
    ViewUtil.showOverlay(MessageDialogView.getViewWithSuccessMessage(getContext(), String.format(getResources().getString(R.string.S_CONSTRUCTABLE_INFO_MESSAGE), item.name)));
  }
  
  /**
   * The checks run in a fixed order and only the first failure is reported: favor, then cash, then
   * level. With favorCost 10 against favorAmount 4, the favor dialog shows even if cash is also
   * short. A level-locked item that is not unlocked returns false with only a debug log and no
   * dialog.
   */
  public boolean canAffordItem() {
    boolean result = false;
	GameContext gcontext = GameContext.instance();
    
    if(item.favorCost > gcontext.userInfo.favorAmount) {
      DialogManager.instance().showDialog(this.getContext(), "dialogInsufficientFP");
    } else if (item.cost > gcontext.userInfo.cash) {
      DialogManager.instance().showInsufficientCashDialog(this.getContext(), this.item.id);
    } else if (item.minLevel > gcontext.userInfo.getLevel() && !item.isUnlocked()) {
      //should we do something in this case?
      Log.d("Storm8", "Should be unreachable");
    }  else {
      result = true;
    }
    
    return result;
  }
  
  @Override
  protected void itemButtonPressed(View sender) {
    // Nothing happens, not even the tap sound, unless canAffordItem passes; that method shows its
    // own dialog when it fails.
    if(!canAffordItem()) {
      return;
    }
      
    playTapSound();
    // Dispatch goes by rewardType first and then by width. Values 3, 4 and 5 call static
    // MarketActivity actions, 6 goes to the current activity, a zero width buys at once through
    // buyItem, and any other item is selected on the current activity.
    if(item.rewardType == 3) {
      MarketActivity.fertilizerSelected(item.favorCost);
    } else if(item.rewardType == 4) {
      MarketActivity.fertilizeAll();
    } else if(item.rewardType == 6){
      // The configured gather-all item id starts the gather action, and any other item with this
      // reward type is selected as in the default case below.
      if (item.id == GameContext.instance().appConstants.gatherAllAnimalsTreesItemId)
      {
    	  // The current activity is used only if it is a MarketActivity; otherwise the tap is
    	  // dropped after the sound has played.
    	  if(AppBase.instance().currentActivity() instanceof MarketActivity) {
    	        ((MarketActivity) AppBase.instance().currentActivity()).gatherAllAnimalsTrees();
    	  }
      }
      else
      {
    	  if(AppBase.instance().currentActivity() instanceof MarketActivity) {
    		  ((MarketActivity)AppBase.instance().currentActivity()).itemSelected(item.id);
    	  }
      }
    } else if(item.rewardType == 5) {
      MarketActivity.buyCrate(item.id);
    } else if(item.width == 0){
      MarketActivity.buyItem(item.id);
    } else {
      if(AppBase.instance().currentActivity() instanceof MarketActivity) {
        ((MarketActivity)AppBase.instance().currentActivity()).itemSelected(item.id);
      }
    }	  
  }
  
  
  @Override
  public void adaptButtonEnabledState()
  {
    // Tutorial state decides whether the item can be used. A blocked item is disabled and drawn at
    // alpha 128 of 255, and an allowed one is reset to fully opaque, so a later setup with an
    // allowed item undoes the dimming.
    if(TutorialParser.instance().categoryAllowed(item.id)) {
      itemButton.setEnabled(true);
      itemButton.setAlpha(255);
    } else {
      itemButton.setEnabled(false);
      itemButton.setAlpha(128);
    }
  }

}
