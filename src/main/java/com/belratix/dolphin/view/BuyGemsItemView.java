package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;

/**
 * Shows one gem offer in a list. It is built from the layout named by getLayoutResourceId and
 * filled by setup from a ProductInfo, either as a normal price view or as a sale view showing both
 * prices and a discount percentage. A click on the buy button reaches the caller's listener with
 * this whole row as the source, so the caller can read getProductInfo.
 */
public class BuyGemsItemView extends RelativeLayout
{
	private ImageButton buyButton;
	private S8AutoResizeTextView saleMessageLabel;
	private S8AutoResizeTextView salePercentLabel;
	private S8AutoResizeTextView pointsLabel;
	private S8AutoResizeTextView priceLabel;
	private RelativeLayout saleView;
	private RelativeLayout normalView;
	private ImageView priceSlash;
	
	private S8AutoResizeTextView pointsLabelSale;
	private S8AutoResizeTextView regularPriceLabel;
	private S8AutoResizeTextView salePriceLabel;

	private ProductInfo productInfo;
	
	public BuyGemsItemView(Context context)
	{
		super(context);
		initWithContext(context);
	}
	
	public BuyGemsItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initWithContext(context);
	}

	/**
	 * Called from both constructors. An override of getLayoutResourceId therefore runs before a
	 * subclass's own field initializers. The layout must contain every R.id looked up here, while
	 * price_slash is looked up by name and may be absent.
	 */
	protected void initWithContext(Context context)
	{
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(getLayoutResourceId(), this, true);
		normalView = (RelativeLayout) findViewById(R.id.normal);
		pointsLabel = (S8AutoResizeTextView) findViewById(R.id.points_label);
		priceLabel = (S8AutoResizeTextView) findViewById(R.id.price_label);
		buyButton = (ImageButton) findViewById(R.id.buy_gems_button);
		ViewUtil.addTouchFeedback(buyButton);
		salePercentLabel = (S8AutoResizeTextView) findViewById(R.id.sale_percent_label);
		saleMessageLabel = (S8AutoResizeTextView) findViewById(R.id.sale_message_label);
		
		saleView = (RelativeLayout) findViewById(R.id.sale);
		pointsLabelSale = (S8AutoResizeTextView) findViewById(R.id.points_label_sale);
		regularPriceLabel = (S8AutoResizeTextView) findViewById(R.id.price_label_sale);
		salePriceLabel = (S8AutoResizeTextView) findViewById(R.id.sale_price_label_sale);
		
		priceSlash = (ImageView)findViewById(ResourceHelper.getId("price_slash"));
	}

	public int getLayoutResourceId()
	{
		return R.layout.buy_gems_item_view;
	}
	
	public void setup(ProductInfo productInfo)
	{
		// The stories excluded here keep whatever button image their layout supplies.
		if (!AppBase.PETSHOP_STORY() && !AppBase.DRAGON_STORY())
		{
			buyButton.setImageResource(R.drawable.offers_gems_standard);
		}
		
		String favorName = getContext().getResources().getString(R.string.S_FAVOR_POINTS);
		
		// Any nonzero discount selects the sale view. A discount of 20 shows "20%" alongside the
		// regular and sale prices.
		if (productInfo.discount != 0) {
			if (!AppBase.PETSHOP_STORY() && !AppBase.DRAGON_STORY())
			{
				buyButton.setImageResource(R.drawable.offers_gems_standard_on_sale);
			}
			
			salePercentLabel.setVisibility(View.VISIBLE);
			salePercentLabel.setText(productInfo.discount+"%");
			saleMessageLabel.setVisibility(View.VISIBLE);
			
			normalView.setVisibility(View.GONE);
			saleView.setVisibility(View.VISIBLE);
			
			regularPriceLabel.setText(productInfo.getRegularPrice());
			// Without a slash image, strike the regular price through with a paint flag
			if (priceSlash == null)
			{
				regularPriceLabel.setPaintFlags(salePriceLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			
			salePriceLabel.setText(productInfo.getSalePrice());	
			pointsLabelSale.setText(productInfo.points + " " + favorName);
		}
		else {
			if (!AppBase.PETSHOP_STORY() && !AppBase.DRAGON_STORY())
			{
				buyButton.setImageResource(R.drawable.offers_gems_standard);
			}
			
			// INVISIBLE keeps the sale labels' space in the layout, while the sale sub-view itself
			// is GONE.
			salePercentLabel.setVisibility(View.INVISIBLE);
			saleMessageLabel.setVisibility(View.INVISIBLE);
			
			normalView.setVisibility(View.VISIBLE);
			saleView.setVisibility(View.GONE);
			
			String points = productInfo.points + " " + favorName;
			pointsLabel.setText(points);

			// The normal view shows getSalePrice, not getRegularPrice.
			String priceString = productInfo.getSalePrice();
			priceLabel.setText(priceString);
		}

		// Stored last, so getProductInfo returns the offer that was most recently displayed.
		this.productInfo = productInfo;
	}

	/**
	 * Replaces the row's own click handling: the listener is attached to the buy button only. It
	 * receives this row rather than the button, so one listener can serve every row.
	 */
	public void setOnClickListener(final OnClickListener listener)
	{
		buyButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				listener.onClick(BuyGemsItemView.this);
			}
		});
	}

	public ProductInfo getProductInfo()
	{
		return productInfo;
	}
}
