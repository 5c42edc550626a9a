package com.belratix.base.util;

import android.content.Context;

import com.android.vending.billing.MarketBillingService;
import com.belratix.app.AppConfig;
import com.belratix.base.StormApiBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;

/**
 * In-app purchases of gem packages through the market's billing service. The market charges the
 * player; its receipt then goes to the game server, which credits the gems and answers with the
 * result the buyer's Delegate is given.
 */
public class StoreManager implements MarketBillingService.PurchaseObserver
{
    public interface Delegate
    {
        /**
         * The market took the request; the purchase is under way.
         */
        public void processTransaction();
        public void processTransactionResponse(StormHashMap result);
        public void transactionCanceled(boolean isUserCanceled);
    }

    private static StoreManager instance;

    private MarketBillingService billing;
    private boolean billingSupported;
    private boolean hasProductsOnSale;
    private Delegate delegate;

    public static synchronized StoreManager instance()
    {
        if (instance == null) {
            instance = new StoreManager();
        }
        return instance;
    }

    /**
     * Binds to the billing service with the game screen's context.
     */
    public void setContext(Context context)
    {
        if (billing != null) {
            billing.close();
        }
        billing = new MarketBillingService(context);
    }

    /**
     * Asks the billing service whether it can sell, once the game is set up.
     */
    public void ping(Context context)
    {
        if (billing == null) {
            setContext(context);
        }
        billingSupported = billing.isBillingSupported();
    }

    public boolean isIAPSupported()
    {
        return AppConfig.ENABLE_IAP && billingSupported;
    }

    public boolean hasProductsOnSale()
    {
        return hasProductsOnSale;
    }

    public void setHasProductsOnSale(boolean hasProductsOnSale)
    {
        this.hasProductsOnSale = hasProductsOnSale;
    }

    /**
     * False when no purchase was started; otherwise delegate hears how it ends.
     */
    public boolean buyItem(String productId, int quantity, Delegate delegate)
    {
        if (!isIAPSupported() || !billing.requestPurchase(productId, quantity, this)) {
            return false;
        }
        this.delegate = delegate;
        delegate.processTransaction();
        return true;
    }

    public void onPurchased(String productId, String signedData, String signature)
    {
        final Delegate buyer = delegate;
        StormApiBase.instance().verifyPurchase(signedData, signature, new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap result) {
                buyer.processTransactionResponse(result);
            }
        });
    }

    public void onPurchaseFailed(String productId, int responseCode)
    {
        delegate.transactionCanceled(responseCode == MarketBillingService.RESULT_USER_CANCELED);
    }

    /**
     * Unbinds from the billing service when the game exits.
     */
    public void close()
    {
        if (billing != null) {
            billing.close();
            billing = null;
        }
    }
}
