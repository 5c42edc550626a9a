/*
 * Keeps a non-negative whole amount that the user builds with on-screen digit keys and a delete
 * key, shows it in a text field and reports each key-driven change to registered listeners. Each
 * key press shifts the amount one decimal place, or two for a key whose tag is 10 or more. Presses
 * that would pass maxAllowed are refused, and delete drops the last digit. setAmount and reset
 * change the amount without notifying listeners.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.S8AutoResizeTextView;

import java.util.ArrayList;
import java.util.List;

public class KeypadView extends FrameLayout
{
	protected S8AutoResizeTextView amountTextField;
	public long amount;
	/**
	 * Upper bound of 100,000,000,000,000; a key press that would exceed it is ignored.
	 */
	public long maxAllowed = 100000000000000L;
	
	/**
	 * Listeners are called in the order they were added, and one added twice is called twice.
	 */
	protected List<KeypadValueChangedListener> valueChangeListeners = new ArrayList<KeypadValueChangedListener>();
	
	public interface KeypadValueChangedListener
	{
		public void onValueChanged(long value);
	}
	
	public KeypadView(Context context)
	{
		super(context);
		init();
	}

	public KeypadView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public void addValueChangeListener(KeypadValueChangedListener listener)
	{
		valueChangeListeners.add(listener);
	}
	
	protected void notifyValueChangeListener()
	{
		for(KeypadValueChangedListener listener : valueChangeListeners)
		{
			listener.onValueChanged(amount);
		}
	}

	protected void init()
	{
		LayoutInflater li = S8LayoutInflater.getInflater(this.getContext());
		li.inflate(ResourceHelper.getLayout("keypad_view"), this, true);
		amountTextField = (S8AutoResizeTextView) findViewById(R.id.amount_text_field);
		
		// All eleven keys share one listener, which reads each key's value from its view tag.
		int[] keys = { ResourceHelper.getId("button0"), ResourceHelper.getId("button1"), 
				ResourceHelper.getId("button2"), ResourceHelper.getId("button3"), 
				ResourceHelper.getId("button4"), ResourceHelper.getId("button5"), 
				ResourceHelper.getId("button6"), ResourceHelper.getId("button7"), 
				ResourceHelper.getId("button8"), ResourceHelper.getId("button9"), 
				ResourceHelper.getId("button00") };
    
		OnClickListener numKeyPressListener = new OnClickListener() {
			public void onClick(View v) 
			{
				numberButtonPressed(v);
			}
		};
		for (int key : keys) 
		{
			findViewById(key).setOnClickListener(numKeyPressListener);
		}
		
		findViewById(R.id.delete_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				deleteButtonPressed(v);
			}
		});
	}
  
	public void setAmount(long newAmount)
	{
		// Negative values become 0; the text is updated, but listeners are not told.
		amount = (newAmount<0)?0:newAmount;
		amountTextField.setText(StringUtil.stringWithAmount(amount));
	}
	
	public void numberButtonPressed(View button)
	{
		// The tag must parse as an integer, or Integer.valueOf throws.
		int digit = Integer.valueOf(button.getTag().toString());
		// At zero, a 0 key or a key tagged 10 or more is ignored, so no leading zeros appear;
		// digits 1 to 9 still start the number.
		if (!(amount <= 0 && (digit <= 0 || digit >= 10)))
		{
			// For example, amount 12 with digit 5 gives 125, and with a tag of 10 or more gives
			// 1200.
			long nextAmount = amount * 10;
			if (digit < 10) // a tag of 10 or more appends a second zero instead of a digit
			{
				nextAmount += digit;
			}
			else
			{
				nextAmount *= 10;
			}
			// 10,000,000,000,000 followed by a 0 gives exactly maxAllowed and is accepted, while
			// the next 0 is rejected; the sign test also catches long wraparound.
			if (nextAmount <= maxAllowed && nextAmount >= 0) // no overflow
			{
				amount = nextAmount;
				amountTextField.setText(StringUtil.stringWithAmount(amount));
				notifyValueChangeListener();
			}
		}
	}
	
	public void deleteButtonPressed(View button)
	{
		// Integer division drops the last digit: 125 becomes 12, and 0 stays 0.
		amount /= 10;
		amountTextField.setText(StringUtil.stringWithAmount(amount));
		notifyValueChangeListener();
	}
	
	public void reset()
	{
		amount = 0;
		// Sets the text directly and notifies no listener.
		amountTextField.setText("0");
	}
}
