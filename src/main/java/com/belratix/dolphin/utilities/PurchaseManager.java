package com.belratix.dolphin.utilities;

import android.util.Log;

import com.belratix.app.model.GameContext;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.UserInfo;

/**
 * The in-game currency check every purchase goes through: coins (cash) or gems (favor points).
 * A purchase the player can't afford is refused and the player is shown the way to the missing
 * currency: for gems the "not enough gems" dialog that leads to the gem store, for coins the offer
 * to buy the missing coins with gems (or the coin store when no exchange rate is known).
 */
public class PurchaseManager
{
    /**
     * What is being bought, as each caller reports it.
     */
    public enum PurchaseType
    {
        BUY_MARKET_ITEM, BUY_MARKET_VIEW, BUY_ANIMAL_MARKET, BUY_CASH, BUY_EXPANSION, BUY_BLOCK_EXPANSION,
        BUY_EXPANSION_PERMITS, UPGRADE_BUILDING, UPGRADE_HABITAT, BREED_ANIMAL, REMOVE_FOLIAGE,
        COMPLETE_BUILDING, COMPLETE_FACTORY_CONTRACT, COMPLETE_BREEDING_OR_RESTORE, SKIP_TASK
    }

    public enum CurrencyType
    {
        CASH, FAVORPOINTS
    }

    private static PurchaseManager instance;

    public static PurchaseManager instance()
    {
        if (instance == null) {
            instance = new PurchaseManager();
        }
        return instance;
    }

    public boolean checkIfUserCanAfford(PurchaseType purchaseType, long cost, CurrencyType currencyType, Object id)
    {
        return checkIfUserCanAfford(purchaseType, cost, currencyType, id, 1);
    }

    /**
     * cost is the whole price in the one currency, quantity already included; a cost of 0 or less
     * is always affordable, and a balance equal to the cost is enough. Only the currency is
     * charged against; the purchase type, id (an item, expansion or part id, or for a skipped quest
     * task its quest id and task type) and quantity only name the purchase.
     */
    public boolean checkIfUserCanAfford(PurchaseType purchaseType, long cost, CurrencyType currencyType, Object id, int quantity)
    {
        UserInfo userInfo = GameContext.instance().userInfo;
        long balance = currencyType == CurrencyType.CASH ? userInfo.cash : userInfo.favorAmount;
        if (cost <= balance) {
            return true;
        }

        Log.d("Storm8", "PurchaseManager: " + purchaseType + " " + id + " x" + quantity + " costs " + cost + " " + currencyType + ", have " + balance);
        if (currencyType == CurrencyType.CASH) {
            DialogManager.instance().showInsufficientCash(AppBase.instance().currentActivity(), cost - balance);
        } else {
            DialogManager.instance().showDialog(AppBase.instance().currentActivity(), "dialogInsufficientFP");
        }
        return false;
    }
}
