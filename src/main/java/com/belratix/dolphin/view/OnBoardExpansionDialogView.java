/*
 * Shows a dialog offering a board expansion that can be bought with cash or, through a second
 * item, with favor points. The constructor inflates the layout, wires the buttons and then calls
 * init, which loads both items, fills the labels and enables or disables the cash button from the
 * player's level and group size. Each buy button carries its item id as a tag, and buyExpansion
 * reads that tag back, checks the player's balances and then either buys the item or opens an
 * "insufficient" dialog. viewWithExpansion packs the two ids into the two-element array that init
 * expects.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.utilities.DialogManager;

public class OnBoardExpansionDialogView extends DialogView {
    private View buyButton;
    private View buyWithGemsButton;
    private S8AutoResizeTextView coinsLabel;
    private S8AutoResizeTextView description;
    private S8AutoResizeTextView gemsLabel;
    private S8AutoResizeTextView neighborsLabel;
    /**
     * Kept so buyExpansion can pass it to DialogManager when a balance is too low.
     */
    protected Context context;

    public OnBoardExpansionDialogView(Context context, int[] expansionIds) {
        super(context);
        this.context = context;
        // The layout is attached to this view first, because every findViewById below searches
        // inside it.
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.on_board_expansion_dialog_view, this, true);
        this.buyButton = findViewById(R.id.buy_button);
        this.buyButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                buyExpansion(v);
            }
        });
        // The gems button may be missing from the layout, so it is null-checked here and again in
        // init.
        this.buyWithGemsButton = findViewById(R.id.buy_with_gems_button);
        if (this.buyWithGemsButton != null) {
            this.buyWithGemsButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    buyExpansion(v);
                }
            });
        }
        this.coinsLabel = (S8AutoResizeTextView) findViewById(R.id.coins_label);
        this.description = (S8AutoResizeTextView) findViewById(R.id.description_label);
        this.gemsLabel = (S8AutoResizeTextView) findViewById(R.id.gems_label);
        this.neighborsLabel = (S8AutoResizeTextView) findViewById(R.id.neighbors_label);
        ((ImageButton) findViewById(R.id.close_button)).setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                OnBoardExpansionDialogView.this.dismiss();
            }
        });
        // Runs last, because init needs every label and button field assigned above.
        init(expansionIds);
    }

    private void init(int[] expansionIds) {
        // Anything other than exactly two ids leaves the labels as the layout defines them and the
        // button tags unset.
        if (expansionIds != null && expansionIds.length == 2) {
            int expansionId = expansionIds[0];
            int gemsExpansionId = expansionIds[1];
            // buyExpansion reads these tags back, so each button buys the item whose id it
            // carries.
            this.buyButton.setTag(Integer.valueOf(expansionId));
            if (this.buyWithGemsButton != null) {
                this.buyWithGemsButton.setTag(Integer.valueOf(gemsExpansionId));
            }
            Item expansion = Item.loadById(expansionId);
            Item gemsExpansion = Item.loadById(gemsExpansionId);
            // Both reward values use integer division by 120, so rewardValue 600 and rewardValue2
            // 360 fill the format with 5 and 3.
            this.description.setText(getContext().getResources().getString(ResourceHelper.getString("S_BASE_BOARD_EXPAND"), new Object[]{Integer.valueOf(expansion.rewardValue / 120), Integer.valueOf(expansion.rewardValue2 / 120)}));
            int groupSize;
            // A player below the item's minimum level skips the group check and gets the level
            // message in the else branch instead.
            if (expansion.minLevel <= GameContext.instance().userInfo.getLevel()) {
                int neighborsNeeded;
                this.coinsLabel.setVisibility(View.VISIBLE);
                this.buyButton.setVisibility(View.VISIBLE);
                groupSize = 0;
                // A null member list counts as zero members.
                if (GameContext.instance().groupMembers != null) {
                    groupSize = GameContext.instance().groupMembers.size();
                }
                // The check counts the player as one extra member. The shown count does the same,
                // so 5 and 3 give 1.
                if (expansion.minGroupSize > groupSize + 1) {
                    neighborsNeeded = expansion.minGroupSize - groupSize - 1;
                    if (neighborsNeeded == 1) {
                        this.neighborsLabel.setText(getResources().getString(R.string.S_BASE_NEIGHBOR_NEEDED, new Object[]{Integer.valueOf(neighborsNeeded)}));
                    } else {
                        this.neighborsLabel.setText(getResources().getString(R.string.S_BASE_NEIGHBORS_NEEDED, new Object[]{Integer.valueOf(neighborsNeeded)}));
                    }
                    this.neighborsLabel.setVisibility(View.VISIBLE);
                    // The button is disabled and drawn at alpha 127 of 255, so it looks faded. An
                    // ImageView fades its image, while any other view fades its background
                    // drawable.
                    this.buyButton.setEnabled(false);
                    if (this.buyButton instanceof ImageView) {
                        ((ImageView) this.buyButton).setAlpha(127);
                    } else {
                        this.buyButton.getBackground().setAlpha(127);
                    }
                } else {
                    // This branch undoes the faded, disabled state, because the same view may have
                    // been shown disabled before.
                    this.neighborsLabel.setVisibility(View.GONE);
                    this.buyButton.setEnabled(true);
                    if (this.buyButton instanceof ImageView) {
                        ((ImageView) this.buyButton).setAlpha(255);
                    } else {
                        this.buyButton.getBackground().setAlpha(255);
                    }
                }
            } else {
                // In this branch the coins label and buy button keep whatever visibility the
                // layout gave them; only the button is disabled and faded.
                this.neighborsLabel.setText(getResources().getString(R.string.S_BASE_LEVEL_REQUIRED, new Object[]{Integer.valueOf(expansion.minLevel)}));
                this.neighborsLabel.setVisibility(View.VISIBLE);
                this.buyButton.setEnabled(false);
                if (this.buyButton instanceof ImageView) {
                    ((ImageView) this.buyButton).setAlpha(127);
                } else {
                    this.buyButton.getBackground().setAlpha(127);
                }
            }
            // Both price labels are filled whether or not buying is allowed. The cash price comes
            // from the cash item and the favor price from the gems item.
            this.coinsLabel.setText("Expand for " + StringUtil.stringWithAmount(expansion.cost) + "Cash");
            this.gemsLabel.setText("Expand for " + gemsExpansion.favorCost + " " + getContext().getResources().getString(R.string.S_FAVOR_POINTS));
        }
    }

    public static OnBoardExpansionDialogView viewWithExpansion(Context con, int expansionId, int gemsExpansionId) {
        return new OnBoardExpansionDialogView(con, new int[]{expansionId, gemsExpansionId});
    }

    /**
     * Cash is checked before favor points, and a cost of zero or less skips its check. For
     * example, cost 500 with 400 cash opens the insufficient-cash dialog without checking favor
     * points. When both checks pass, the processing state is turned on, the purchase is started
     * and the dialog closes.
     */
    public void buyExpansion(View button) {
        Item expansion = Item.loadById(((Integer) button.getTag()).intValue());
        if (expansion.cost <= 0 || expansion.cost <= GameContext.instance().userInfo.cash) {
            if (expansion.favorCost <= 0 || expansion.favorCost <= GameContext.instance().userInfo.favorAmount) {
                ViewUtil.setProcessing(true);
                MarketActivity.buyItem(expansion.id);
                dismiss();
                return;
            }
            DialogManager.instance().showDialog(this.context, "dialogInsufficientFP");
            return;
        }
        DialogManager.instance().showInsufficientCashDialog(this.context, expansion.id);
    }
}
