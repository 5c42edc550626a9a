package com.belratix.dolphin.utilities;

import android.content.Context;
import android.util.Log;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.view.CrateInfoView;
import com.belratix.dolphin.view.CrateResultView;
import com.belratix.dolphin.view.RedeemDialogView;

/**
 * Opens the game's dialogs: the named ones the code asks for ("dialogInsufficientFP"...), the one
 * a server result carries, and the offer to buy missing coins with gems. It also carries out the
 * actions of dialog buttons and quest tasks (handleAction), after the game's delegate has had its
 * turn.
 */
public class DialogManager implements MessageDialogView.MessageDialogDelegate
{
    /**
     * The game screen's own actions; true when the action was taken.
     */
    public interface Delegate
    {
        public boolean handleAction(String action);
    }

    /**
     * Named dialogs: name, text, button text (string resource names) and the button's action.
     */
    private static final String[][] NAMED_DIALOGS = {
        { "dialogInsufficientFP", "S_NO_ENOUGH_FAVOR_POINT", "S_BUY_FAVOR_POINT", "showFPStore" },
        { "dialogInsufficientCash", "S_XIB_YOU_NEED_COINS", "S_XIB_CASH_STORE_BUY_COINS", "showCashStore" },
        { "dialogInsufficientNeighbors", "S_BASE_NEIGHBORS_REQUIRED", "S_XIB_INVITE", "inviteNeighbor" },
        { "dialogOutOfSync", "S_OUT_OF_SYNC", "S_XIB_TRY_AGAIN", "relogin" },
    };

    private static DialogManager instance;

    protected Delegate delegate;

    public static DialogManager instance()
    {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public void setDelegate(Delegate delegate)
    {
        this.delegate = delegate;
    }

    public void showDialog(Context context, String name)
    {
        for (String[] dialog : NAMED_DIALOGS) {
            if (dialog[0].equals(name)) {
                MessageDialogView.getView(context, "header_failure.png", context.getString(ResourceHelper.getString(dialog[1])),
                        context.getString(ResourceHelper.getString(dialog[2])), null, dialog[3]).show();
                return;
            }
        }
        Log.d("Storm8", "DialogManager: no dialog named " + name);
    }

    /**
     * Shows the dialog a server result carries under "dialog", if any. Its "type" picks the view:
     * "crateInfo", "crateResult" or "redeem" are filled from the same dictionary, a "name" opens
     * that named dialog, and anything else is a message dialog (headerImage, description,
     * buttonText, buttonImage, action).
     */
    public void showDialog(Context context, StormHashMap result)
    {
        StormHashMap dialog = result.getDictionary("dialog");
        if (dialog == null) {
            return;
        }
        String type = dialog.getString("type");
        if ("crateInfo".equals(type)) {
            CrateInfoView.getView(context, dialog).show();
        } else if ("crateResult".equals(type)) {
            CrateResultView.getView(context, dialog).show();
        } else if ("redeem".equals(type)) {
            RedeemDialogView.getView(context, dialog).show();
        } else if (dialog.getString("name") != null) {
            showDialog(context, dialog.getString("name"));
        } else {
            MessageDialogView.getView(context, dialog).show();
        }
    }

    /**
     * For an item the player lacks coins for: the offer to buy the missing coins with gems.
     */
    public void showInsufficientCashDialog(Context context, int itemId)
    {
        Item item = Item.loadById(itemId);
        showInsufficientCash(context, item == null ? 0 : item.cost - GameContext.instance().userInfo.cash);
    }

    /**
     * Offers the whole gems that cover missingCash at the level's rate of coins per gem: 250
     * missing at 100 a gem offers 300 coins for 3 gems. Without a rate (or a known shortfall) the
     * plain "not enough coins" dialog leads to the coin store instead.
     */
    void showInsufficientCash(Context context, long missingCash)
    {
        int coinsPerGem = GameContext.instance().userInfo.cashRedemptionBasisAtCurrentLevel();
        if (missingCash <= 0 || coinsPerGem <= 0) {
            showDialog(context, "dialogInsufficientCash");
            return;
        }
        long gems = (missingCash + coinsPerGem - 1) / coinsPerGem;
        StormHashMap dialog = new StormHashMap();
        dialog.put("headerImage", "header_failure.png");
        dialog.put("description", context.getString(R.string.S_XIB_WANT_TO_BUY_COINS));
        dialog.put("cashNeeded", StringUtil.stringWithAmount(missingCash));
        dialog.put("cashToBePurchased", StringUtil.stringWithAmount(gems * coinsPerGem));
        dialog.put("favorsNeeded", String.valueOf(gems));
        dialog.put("action", "buyCash:" + gems);
        RedeemDialogView.getView(context, dialog).show();
    }

    /**
     * Actions the game understands, after the delegate:
     * "showMarket:category[,subcategory[,i,itemId]]" opens the market there (on the item's page),
     * "buyCash:gems" buys coins with that many gems, "showFPStore" and "showCashStore" open the gem
     * and coin stores, "inviteNeighbor" the invite page, "relogin" reloads the game from the
     * server. False for anything else.
     */
    public boolean handleAction(Context context, String action)
    {
        if (delegate != null && delegate.handleAction(action)) {
            return true;
        }
        if (action.startsWith("showMarket:")) {
            String[] args = action.substring("showMarket:".length()).split(",");
            CallCenter.set("MarketActivity", "currentCategory", Integer.parseInt(args[0]));
            CallCenter.set("MarketActivity", "currentSubcategory", args.length > 1 ? Integer.parseInt(args[1]) : 0);
            CallCenter.set("MarketActivity", "currentPage", 0);
            if (args.length > 3 && "i".equals(args[2])) {
                S8ActivityBase.registerOnCreateCallBack("MarketActivity", "goToPageForItemId", int.class, Integer.parseInt(args[3]));
            }
            AppBase.jumpToPage("MarketActivity", R.anim.slide_up, 0, 0);
        } else if (action.startsWith("buyCash:")) {
            MarketActivityBase.buyCash(Integer.parseInt(action.substring("buyCash:".length())));
        } else if (action.equals("showFPStore")) {
            CallCenter.getGameActivity().goToFPStore();
        } else if (action.equals("showCashStore")) {
            CallCenter.getGameActivity().goToCashStore();
        } else if (action.equals("inviteNeighbor")) {
            AppBase.jumpToPage("InviteActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuSlideInSound);
        } else if (action.equals("relogin")) {
            AppBase.instance().login();
        } else {
            return false;
        }
        return true;
    }
}
