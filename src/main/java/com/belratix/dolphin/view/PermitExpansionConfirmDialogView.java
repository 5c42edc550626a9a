/*
 * Shows the cost of a block expansion and lets the player buy it, buy the missing permits or ask
 * neighbors for permits. The constructor inflates the layout, wires the buttons, reads the
 * expansion's cost map once into the required* fields and then calls refresh. refresh compares
 * those fixed requirements with the player's current permits and currency, and toggles the
 * needed/ready indicator pairs and the expand button to match. buyPermits calls refresh again
 * after a purchase, so the expand button becomes enabled once enough permits are held.
 * buyExpansion and askFriends hand off to other managers or pages and dismiss the dialog.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.PurchaseManager;

import java.util.HashMap;

public class PermitExpansionConfirmDialogView extends DialogView
{
    protected S8AutoResizeTextView currencyCostLabel;           //Block expansion cost
    protected ImageView currencyCostImage;                      //Currency image
    protected S8AutoResizeTextView numberOfPermitLabel;            //Number of permits label
    /**
     * Each needed/ready pair is switched as opposites in refresh, so one view of each pair is
     * visible at a time.
     */
    protected View coinsNeededView;
    protected View coinsReadyView;
    protected View permitsNeededView;
    protected View permitsReadyView;

    protected S8AutoResizeButton askFriendsButton;
    protected S8AutoResizeButton buyAllButton;
    protected S8AutoResizeButton expandButton;
    protected S8AutoResizeButton cancelButton;
    protected S8AutoResizeButton closeButton;

    private Context context;
	/**
	 * Passed to the purchase checks, BoardManager.addExpansion and the follow-up reward or
	 * fertilize dialogs.
	 */
	private int expansionId;
    /**
     * The required* values are set once in initWithBlockExpansion and are only read afterwards.
     */
    private int requiredPermits;
    private int requiredFavorCost;
    private int requiredCost;
    private int requiredGroupSize;
    private int requiredMaturity;
	
    /**
     * Protected, so other code builds the dialog through getViewWithBlockExpansion.
     */
    protected PermitExpansionConfirmDialogView(Context context, int blockExpansionId)
    {
        super(context);
        this.context = context;
        this.expansionId = blockExpansionId;
        initWithBlockExpansion(blockExpansionId);

    }
    protected void initWithBlockExpansion(int blockExpansionId)
    {
        LayoutInflater inflater = S8LayoutInflater.getInflater(this.getContext());
        // The layout is attached to this view, which is what lets the findViewById calls below
        // find its children.
        inflater.inflate(ResourceHelper.getLayout("permit_expansion_confirm_dialog_view"), this, true);

        currencyCostLabel = (S8AutoResizeTextView)this.findViewById(ResourceHelper.getId("currency_cost_label"));
        currencyCostImage = (ImageView)this.findViewById(ResourceHelper.getId("currency_cost_image"));
        numberOfPermitLabel = (S8AutoResizeTextView)this.findViewById(ResourceHelper.getId("number_of_permit_label"));

        this.coinsNeededView = this.findViewById(ResourceHelper.getId("coins_needed_view"));
        this.coinsReadyView = this.findViewById(ResourceHelper.getId("coins_ready_view"));
        this.permitsNeededView = this.findViewById(ResourceHelper.getId("permits_needed_view"));
        this.permitsReadyView = this.findViewById(ResourceHelper.getId("permits_ready_view"));

        //Buttons
        this.askFriendsButton = (S8AutoResizeButton)findViewById(ResourceHelper.getId("ask_friends_button"));
        this.buyAllButton = (S8AutoResizeButton)findViewById(ResourceHelper.getId("buy_all_button"));
        this.expandButton = (S8AutoResizeButton)findViewById(ResourceHelper.getId("expand_button"));
        this.cancelButton = (S8AutoResizeButton)findViewById(ResourceHelper.getId("cancel_button"));
        this.closeButton = (S8AutoResizeButton)findViewById(ResourceHelper.getId("close_button"));

        this.askFriendsButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                askFriends();
            }
        });
        this.buyAllButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                buyPermits();
            }
        });
        this.expandButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                buyExpansion();
            }
        });
        // Cancel and close both only dismiss the dialog.
        this.cancelButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                closeButtonClicked();
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                closeButtonClicked();
            }
        });

        //Add expansion cost;
        HashMap<String, Integer> expansionCostDict = Board.currentBoard().addBlockExpansionCost(blockExpansionId);
        // Each of the five keys must be present in the map, because unboxing a missing entry into
        // an int throws NullPointerException.
        this.requiredPermits = expansionCostDict.get("numPermits");
        this.requiredFavorCost = expansionCostDict.get("favorCost");
        this.requiredCost = expansionCostDict.get("cost");
        this.requiredGroupSize = expansionCostDict.get("groupSize");
        this.requiredMaturity = expansionCostDict.get("maturity");

        //Refresh view.
        this.refresh();
    }

    /**
     * Rebuilds all indicator states from GameContext on each call, so it can be repeated after any
     * change in items or currency.
     */
    public void refresh()
    {
        GameContext gc = GameContext.instance();

        //Parts
        int ownedPermits = 0;
        // When there are no stored items the player counts as holding zero permits.
        if (gc.storedItems() != null) {
            UserItem userItem = gc.storedItems().get(String.valueOf(gc.appConstants.expansionPermitId));
            if (userItem != null) {
                ownedPermits = userItem.count;
            }
        }

        // With 2 owned and 5 required, the label reads "2/5".
        numberOfPermitLabel.setText(ownedPermits + "/" + requiredPermits);

        //Buttons states
        int requiredNumPermits = this.requiredPermits - ownedPermits;
        if (requiredNumPermits > 0) {
            permitsNeededView.setVisibility(View.VISIBLE);
            permitsReadyView.setVisibility(View.INVISIBLE);
        } else {
            permitsNeededView.setVisibility(View.INVISIBLE);
            permitsReadyView.setVisibility(View.VISIBLE);
        }

        int partId = gc.appConstants.expansionPermitId;
        Item part = Item.loadById(partId);
        if (part != null) {
            // The button text is the favor price of the missing permits, for example favorCost 10
            // × 3 missing = "30"; if the item cannot be loaded, the button keeps the text it
            // already has.
            buyAllButton.setText(String.valueOf(part.favorCost * requiredNumPermits));
        }

        //Cash needed;
        UserInfo userInfo = gc.userInfo;
        // A positive favor cost shows the gem icon and amount; otherwise the coin cost is shown.
        if (requiredFavorCost > 0)
        {
            currencyCostImage.setImageResource(ImageUtil.getResourceIdByName("gem_small.png"));
            currencyCostLabel.setText(StringUtil.stringWithAmount(requiredFavorCost));
        } else {
            currencyCostImage.setImageResource(ImageUtil.getResourceIdByName("coins_small.png"));
            currencyCostLabel.setText(StringUtil.stringWithAmount(requiredCost));
        }
        
        // Both balances must cover their requirement, and a requirement of zero always passes.
        if ((userInfo.favorAmount >= requiredFavorCost) && userInfo.cash >= requiredCost)
        {
            coinsReadyView.setVisibility(View.VISIBLE);
            coinsNeededView.setVisibility(View.INVISIBLE);
        }
        else {
            coinsReadyView.setVisibility(View.INVISIBLE);
            coinsNeededView.setVisibility(View.VISIBLE);
        }

        // Expand is enabled only from the permit indicator; the currency indicator does not affect
        // it, and alpha 50 dims the disabled button.
        if (permitsReadyView.getVisibility() == View.VISIBLE) {
            expandButton.setEnabled(true);
            expandButton.getBackground().setAlpha(255);
        } else {
            expandButton.setEnabled(false);
            expandButton.getBackground().setAlpha(50);
        }

    }

    //Build
    public static PermitExpansionConfirmDialogView getViewWithBlockExpansion(Context context, int blockExpansionId)
    {
        PermitExpansionConfirmDialogView interfaceView = new PermitExpansionConfirmDialogView(context, blockExpansionId);
        return interfaceView;
    }

    /**
     * The group size check runs first, then favor, then cash, and the first failure stops the
     * purchase; only the group size case shows a dialog here.
     */
    public void buyExpansion()
    {
        UserInfo userInfo = GameContext.instance().userInfo;
        if (userInfo.groupSize < requiredGroupSize) {
            DialogManager.instance().showDialog(context, "dialogInsufficientNeighbors");
            return;
        } else if (!PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_EXPANSION, this.requiredFavorCost, PurchaseManager.CurrencyType.FAVORPOINTS, expansionId)) {
            return;
        } else if (!PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_EXPANSION, this.requiredCost, PurchaseManager.CurrencyType.CASH, expansionId)) {
            return;
        }

        // Tells addExpansion to charge favor points whenever the expansion has a favor cost.
        boolean withFavor;
        if (requiredFavorCost > 0) {
            withFavor = true;
        } else {
            withFavor = false;
        }

        // A non-null result from addExpansion counts as success; only then does the sound play and
        // the dialog close.
        if (BoardManager.instance().addExpansion(expansionId, withFavor) != null) {
            //Play sound;
            SoundEffect.play("construction");

            //Close dialog;
            this.dismiss();


            // The follow-up dialogs and leaving move mode happen only when the game activity's
            // mode equals 27.
            if (CallCenter.getGameActivity().mode == 27) {
                boolean needShowInstantCompleteDialog;
                // A positive maturity requirement means a follow-up is wanted after the expansion
                // is built.
                if (requiredMaturity > 0) {
                    needShowInstantCompleteDialog = true;
                } else {
                    needShowInstantCompleteDialog = false;
                }

                Expansion expansion = (Expansion)GameContext.instance().expansions.get(String.valueOf(expansionId));
                // An expansion with a reward always opens the reward dialog and passes the flag on
                // to it; otherwise the fertilize dialog opens only when the flag is set.
                if (expansion != null && expansion.hasReward()) {
                    ExpansionRewardDialogView dialog = ExpansionRewardDialogView.viewWithId(context, expansionId, needShowInstantCompleteDialog);
                    dialog.show();
                } else if (needShowInstantCompleteDialog) {
                    FertilizeBlockExpansionDialogView dialog = FertilizeBlockExpansionDialogView.getViewWithId(context, expansionId, false);
                    dialog.show();
                }

                CallCenter.getGameActivity().exitMoveMode();
            }
        }
    }

    /**
     * Buys exactly the number of missing permits with favor points and cash, records the purchase,
     * then refreshes.
     */
    public void buyPermits()
    {
        int partId = GameContext.instance().appConstants.expansionPermitId;
        // A permit id of 0 means there is nothing to buy.
        if (partId == 0) {
            return;
        }

        int ownedPermits = 0;
        GameContext gc = GameContext.instance();
        // Unlike refresh, this lookup does not check storedItems for null.
        UserItem userItem = gc.storedItems().get(String.valueOf(gc.appConstants.expansionPermitId));
        if (userItem != null) {
            ownedPermits = userItem.count;
        }

        // With 5 required and 2 owned, 3 are bought; if enough are already held, nothing happens.
        int neededPermits = requiredPermits - ownedPermits;
        if (neededPermits <= 0) {
            return;
        }

        UserInfo userInfo = GameContext.instance().userInfo;
        Item part = Item.loadById(partId);
        if (part == null) {
            return;
        }
        // The totals scale the per-item price, so a favorCost of 10 and a cost of 100 for 3
        // permits need 30 favor points and 300 cash.
        int totalFpCost = part.favorCost * neededPermits;
        if (userInfo.favorAmount < totalFpCost) {
            DialogManager.instance().showDialog(context, "dialogInsufficientFP");
            return;
        }
        int totalCashCost = ((int)part.cost) * neededPermits;
        if (userInfo.cash < totalCashCost) {
            DialogManager.instance().showDialog(context, "dialogInsufficientCash");
            return;
        }

        // If either PurchaseManager check fails, the dialog closes without buying anything.
        if (!PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_EXPANSION_PERMITS, totalFpCost, PurchaseManager.CurrencyType.FAVORPOINTS, partId, neededPermits)) {
            this.dismiss();
        } else if (!PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_EXPANSION_PERMITS, totalCashCost, PurchaseManager.CurrencyType.CASH, partId, neededPermits)) {
            this.dismiss();
        } else {
            // On success the order is: record the change event, update quests, store the items,
            // adjust both balances, then refresh the display.
            ChangeEvent.BuyPart changeEvent = new ChangeEvent.BuyPart();
            changeEvent.time = GameContext.instance().now();
            changeEvent.itemId = part.id;
            changeEvent.quantity = neededPermits;
            GameContext.instance().addChangeEvent(changeEvent);

            QuestManager.instance().gainItem(part, neededPermits);					
            QuestManager.instance().spendCash((int)part.cost * neededPermits, part);

            BoardManager.instance().storeItem(part.id, neededPermits);

            userInfo.adjustFavorAmount(totalFpCost);
            userInfo.adjustCashAmount(totalCashCost);

            // After the purchase the owned count meets the requirement, so refresh shows the ready
            // view and enables expand.
            this.refresh();
        }
    }

    public void askFriends()
    {
        // With no group members the dialog closes and the invite action runs instead of a permit
        // request.
        if (GameContext.instance().groupMembers == null || GameContext.instance().groupMembers.size() == 0) {
            this.dismiss();
            DialogManager.instance().handleAction(this.context, "inviteNeighbor");
            return;
        }

        int partId = GameContext.instance().appConstants.expansionPermitId;
        if (partId != 0) {
            // The PartRequestActivity parameters must be set before the jump so that page can read
            // them; when the permit id is 0, nothing happens and the dialog stays open.
            CallCenter.set("PartRequestActivity", "itemId", partId);
            CallCenter.set("PartRequestActivity", "onClosePageName", "GameActivity");
            CallCenter.set("PartRequestActivity", "onCloseEnterAnimation", R.anim.slide_up);
            CallCenter.set("PartRequestActivity", "onCloseExitAnimation", R.anim.slide_down);
            AppBase.jumpToPage("PartRequestActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);

            this.dismiss();
        }
    }

    public void closeButtonClicked()
    {
        this.dismiss();
    }
}
