/*
 * Shows the gem-purchase dialog. It builds one BuyGemsItemView per product, lays the views out in
 * two columns of up to three, and sends a tapped item to StoreManager for in-app billing. Products
 * come from the market product list in GameContext. When IAP is off or that list is empty, they
 * come from the server's point packages instead, sorted by point amount. Layout takes one of two
 * paths depending on whether the inflated layout has column containers, and in both a TimerView
 * can show the sale countdown. As the StoreManager delegate, the view turns the shared processing
 * indicator on and off around a purchase and shows the result or a failure dialog.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belratix.app.AppConfig;
import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class BuyGemsView extends DialogView implements StoreManager.Delegate {
    private RelativeLayout buyGemsLayout;
    private TimerView timerView;
    /**
     * Filled by initGemViews in product order and searched by buyGems(int).
     */
    private BuyGemsItemView[] buyGemsViews;
    private LinearLayout column1;
    private LinearLayout column2;
    private RelativeLayout webViewHolder;

    /**
     * Items 0 to 2 go in the first column and later ones in the second.
     */
    private static final int ITEMS_PER_COLUMN = 3;

    public BuyGemsView(Context context) {
        super(context);
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        // getLayoutResourceId runs while this constructor runs, so an override executes before any
        // subclass field is initialised and must not depend on one.
        inflater.inflate(getLayoutResourceId(), this, true);
        buyGemsLayout = (RelativeLayout) findViewById(R.id.buy_gems_layout);
        webViewHolder = (RelativeLayout) findViewById(R.id.webview_holder);
        timerView = (TimerView) findViewById(R.id.timer_view);
        column1 = (LinearLayout) findViewById(ResourceHelper.getId("column01"));
        column2 = (LinearLayout) findViewById(ResourceHelper.getId("column02"));

        // Each of these lookups is null-checked or branched on, because the layout chosen by
        // getLayoutResourceId may omit these views.
        if (webViewHolder != null) {
            webViewHolder.setVisibility(View.GONE);
        }

        View buttonView = findViewById(R.id.close_button);

        if (buttonView != null) {
            buttonView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        initGemViews();

    }

    public int getLayoutResourceId() {
        return R.layout.buy_gems_view;
    }

    /**
     * Factory hook so a subclass can supply its own item view type; both layout paths create their
     * items through it.
     */
    protected BuyGemsItemView getNewBuyGemsItemsView() {
        return new BuyGemsItemView(getContext());
    }

    public void initGemViews() {

        ArrayList<ProductInfo> products = GameContext.instance().androidMarketProductInfos;
        boolean hasSale = false;
        if ((!AppConfig.ENABLE_IAP) || (products == null || products.isEmpty())) {
            // Fall back to the point packages sent by the server, ordered by point amount
            products = new ArrayList<ProductInfo>();
            StormHashMap points = GameContext.instance().androidPointPackages;
            // With no point packages there is nothing to show, so the dialog stays empty and
            // buyGemsViews is not assigned.
            if ((points == null) || (points.keySet() == null))
                return;
            Object[] keyset = points.keySet().toArray();
            // Keys are point amounts held as strings, so they are compared numerically: keys
            // "500", "100", "1000" sort to 100, 500, 1000, where a string sort would put "1000"
            // before "500".
            Arrays.sort(keyset, new Comparator<Object>(){
                @Override
                public int compare(Object o1, Object o2) {
                    int first = Integer.parseInt(o1.toString());
                    int second = Integer.parseInt(o2.toString());
                    return first - second;
                }
            });

            for (int i = 0; i < keyset.length; i++) {
                ProductInfo pi = new ProductInfo();
                pi.points = Integer.parseInt(keyset[i].toString());
                // The price is looked up under the same key string the points came from.
                pi.price = points.getFloat(keyset[i].toString());
                products.add(pi);
            }
        }

        buyGemsViews = new BuyGemsItemView[products.size()];
        float scale = getResources().getDisplayMetrics().density;

        int idx = 0;
        // No column containers in the layout, so each item is placed at absolute margins inside
        // buyGemsLayout.
        if (column1 == null && column2 == null) {
            for (ProductInfo pi : products) {
                BuyGemsItemView gemsView = getNewBuyGemsItemsView();
                buyGemsViews[idx] = gemsView;


                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (218 * scale), (int) (gemsView.getHeight() * scale));
                // i picks the column and j the row. For idx 4, i = 1 and j = 1, giving margins of
                // 10 + 240 = 250 and 65 + 72 = 137 dp, or 500 and 274 px at density 2.
                int i = (idx >= ITEMS_PER_COLUMN) ? 1 : 0;
                int j = idx % ITEMS_PER_COLUMN;

                params.leftMargin = (int) (((10) + (240 * i)) * scale);
                params.topMargin = (int) (((65) + (72 * j)) * scale);

                buyGemsLayout.addView(gemsView, params);

                gemsView.setup(pi);
                gemsView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        buyGems((BuyGemsItemView) v);
                    }
                });

                idx++;
            }

            if (timerView != null) {
                // In this path the timer depends only on a sale end time still in the future and
                // fewer than six items, not on any product discount.
                if (GameContext.instance().appConstants.saleEndTime > GameContext.instance().now() && buyGemsViews.length < 6) {
                    timerView.setVisibility(View.VISIBLE);
                    timerView.setExpiredTime(GameContext.instance().appConstants.saleEndTime);
                } else {
                    timerView.setVisibility(View.INVISIBLE);
                }
            }
            return;
        }

        // Column path: items go into column1 until it holds three, then into column2, and any
        // product with a discount marks a sale.
        for (ProductInfo pi : products) {
            BuyGemsItemView gemsView = getNewBuyGemsItemsView();
            buyGemsViews[idx] = gemsView;

            if (idx < ITEMS_PER_COLUMN)
                column1.addView(gemsView);
            else {
                column2.addView(gemsView);
            }


            gemsView.setup(pi);
            gemsView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    buyGems((BuyGemsItemView) v);
                }
            });

            idx++;

            if (pi.discount > 0) {
                hasSale = true;
            }
        }

        // The field now refers to a new TimerView, which is appended to column2 below the items.
        timerView = new TimerView(getContext());

        if (timerView != null) {
            // Shown only when some product has a discount, there are fewer than six items and the
            // sale end time is still ahead; INVISIBLE keeps the timer's space in the column.
            if (hasSale && buyGemsViews.length < 6 && GameContext.instance().appConstants.saleEndTime > GameContext.instance().now()) {
                timerView.setVisibility(View.VISIBLE);
                timerView.setExpiredTime(GameContext.instance().appConstants.saleEndTime);
            } else {
                timerView.setVisibility(View.INVISIBLE);
            }
        }

        column2.addView(timerView);
    }

    /**
     * Scans the views in order and buys the first one whose product has exactly the given point
     * amount; if none matches, nothing happens.
     */
    public void buyGems(int points) {
        for (int i = 0; i < buyGemsViews.length; i++) {
            BuyGemsItemView curBuyGemsItemView = buyGemsViews[i];
            int curPoints = curBuyGemsItemView.getProductInfo().points;
            if (points == curPoints) {
                buyGems(curBuyGemsItemView);
                break;
            }
        }
    }

    public void buyGems(BuyGemsItemView buyGemsView) {
        AppBase.instance().playTapSound();

        // Purchases need the market product list, so the fallback point packages built by
        // initGemViews cannot be bought and this failure dialog appears instead.
        if ((GameContext.instance().androidMarketProductInfos == null) || (GameContext.instance().androidMarketProductInfos.isEmpty()) || (!StoreManager.instance().isIAPSupported())) {
            MessageDialogView.getViewWithFailureMessage(getContext(),"Your device does not support in-app purchases.").show();
            return;
        }

        String productIdentifier = buyGemsView.getProductInfo().id;

        // This view is passed as the delegate, so StoreManager reports progress through
        // processTransaction and the callbacks below. A false return means no transaction started,
        // so the indicator is cleared here.
        if (!StoreManager.instance().buyItem(productIdentifier, 1, this)) {
            ViewUtil.setProcessing(false);
        }
    }

    public void processTransaction() {
        ViewUtil.setProcessing(true);
    }

    /**
     * Clears the indicator and lets DialogManager show the outcome from the result map. If
     * MarketActivity is in front, it is also refreshed so it redraws with the new state.
     */
    public void processTransactionResponse(StormHashMap result){
        ViewUtil.setProcessing(false);
        DialogManager.instance().showDialog(getContext(), result);
        if (AppBase.instance().currentActivity() instanceof MarketActivity) {
            ((MarketActivity) AppBase.instance().currentActivity()).refresh();
        }
    }

    public void transactionCanceled(boolean isUserCanceled) {
        ViewUtil.setProcessing(false);
        // A cancel by the user closes silently; any other cancel shows a retry message.
        if (!isUserCanceled) {
            MessageDialogView.getView(getContext(), "header_failure.png", "Purchase failed. Please try again.", null, null, null).show();
        }
    }

    public void dismiss() {
        // Stops the timer the field refers to before the dialog closes.
        if (timerView != null)
            timerView.cleanup();
        super.dismiss();
    }
}
