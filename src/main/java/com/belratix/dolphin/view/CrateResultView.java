/*
 * Shows what a crate yielded and offers to buy the same crate again. getView builds the view, and
 * its constructor inflates the layout and wires both buttons. getView then calls init with the
 * result map, which fills the labels, item image and rarity badge and stores crateId. The buy
 * button closes the dialog and passes that crateId to MarketActivity.buyCrate.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class CrateResultView extends DialogView {
	protected ImageView crateImageView;
	protected S8AutoResizeTextView descriptionLabel;
	protected S8ImageView itemImageView;
	protected S8AutoResizeTextView nameLabel;
	/**
	 * Set by init and read by acceptAgainPressed, so init must run before the buy button is used.
	 */
	protected int crateId;
	protected S8ImageView openedCrateImageView;
	protected S8AutoResizeTextView titleLabel;
	
	public CrateResultView(Context context) {
		super(context);

        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(getLayout(), this, true);

		crateImageView = (ImageView) findViewById(R.id.crate_image_view);
		descriptionLabel = (S8AutoResizeTextView) findViewById(R.id.description_label);
		itemImageView = (S8ImageView) findViewById(R.id.item_image_view);
		nameLabel = (S8AutoResizeTextView) findViewById(R.id.name_label);
		
		findViewById(R.id.buy_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				acceptAgainPressed();
			}
		});
		
		((ImageView)findViewById(R.id.close_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
	
	protected int getLayout() {
		return R.layout.crate_result_view;
	}
	
	protected void acceptAgainPressed() {
		dismiss();
		MarketActivity.buyCrate(crateId);
	}

	public static CrateResultView getView(Context context, StormHashMap result) {
		CrateResultView crv = new CrateResultView(context);
        crv.init(result);
        return crv;
	}	
	
	@Override
	public void init(StormHashMap result) {
		// These two fields are not looked up in this constructor, so each one is filled only when
		// it is non-null.
		if (openedCrateImageView != null) {
			openedCrateImageView.setImageUrl(ImageUtilExtensions.itemImageUrlWithFileName(result.getString("crateImageUrl")));
		}
		if (titleLabel != null) {
			titleLabel.setText(result.getString("titleText"));
		}
		descriptionLabel.setText(result.getString("descriptionText"));
		
        // When no Item matches itemId, the name label and item image keep whatever the layout gave
        // them.
        Item item = Item.loadById(result.getInt("itemId"));
        if (item != null) {
        nameLabel.setText(item.name);
        
        // Auto Text sizing
        float scale = this.getResources().getDisplayMetrics().density;
        final Paint paint = new Paint();  
        final int starting_size = 14;
        float size_limit = 100 * scale;
        // Steps the size down from 14 until the measured width, multiplied by density, fits the
        // 100 dp limit; at size 6 the test always passes, so sizes 5 and 4 are never reached.
        // Example: at density 2.0 the limit is 200, so a name that measures 90 at size 12 (180
        // after scaling) stops at 12 if sizes 14 and 13 both scaled above 200.
        for (int tst = starting_size; tst >= 4; tst--) {	
        		paint.setTextSize(tst);
        		float text_width = paint.measureText(item.name) * scale;
        		
        		if ((text_width <= size_limit) || (tst <= 6))
        		{
        			nameLabel.setTextSize(tst);
        			break;
        		}	
        }    
        
		itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
        }
        crateId = result.getInt("crateId");

        // Rarities 1 to 4 each pick their own badge; any other value falls back to the rarity 1
        // badge.
        int rarity = result.getInt("rarity");
        switch (rarity) {
            case 1:
                crateImageView.setImageResource(R.drawable.crate_rarity_badge_1);	
                break;
            case 2:
                crateImageView.setImageResource(R.drawable.crate_rarity_badge_2);
                break;
            case 3:
                crateImageView.setImageResource(R.drawable.crate_rarity_badge_3);
                break;
            case 4:
                crateImageView.setImageResource(R.drawable.crate_rarity_badge_4);
                break;
            default:
                crateImageView.setImageResource(R.drawable.crate_rarity_badge_1);
                break;
        }
	}
}
