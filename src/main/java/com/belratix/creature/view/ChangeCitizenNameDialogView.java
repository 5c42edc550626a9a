/*
 * Shows a dialog that lets the player rename one citizen of the current board, prefilled with the
 * citizen's current name. The okay button and the keyboard's done action both run setCitizenName.
 * That method checks the length against limits from the app constants, shows each kind of error at
 * most once per dialog, and on success passes the name to the board manager and dismisses. dismiss
 * hides the keyboard and releases the view fields.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;

public class ChangeCitizenNameDialogView extends DialogView {
  /**
   * Once set, the matching error dialog is not shown again for this instance, so a repeated
   * invalid attempt does nothing visible.
   */
  boolean errorMessage1Shown = false;
  boolean errorMessage2Shown = false;
  
  protected S8AutoResizeTextView freeView;
  protected S8AutoResizeButton closeButton;
  protected S8AutoResizeButton okayButton;
  protected EditText nameField;
  /**
   * The citizens map is keyed by this id's string form, so id 42 is looked up as "42".
   */
  protected int citizenId;
  
  public ChangeCitizenNameDialogView(Context context, final int citizenId) {
    super(context);
    
    LayoutInflater inflater = S8LayoutInflater.getInflater(this.getContext());
    inflater.inflate(getLayout(), this, true);
    
    nameField = (EditText) findViewById(ResourceHelper.getId("name_field"));
    okayButton = (S8AutoResizeButton) findViewById(ResourceHelper.getId("okay_button"));
    closeButton = (S8AutoResizeButton) findViewById(ResourceHelper.getId("close_button"));
    freeView = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("free_view"));
    
    nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the done action is consumed; returning false leaves every other action to default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          setCitizenName();
          handled = true;
        }
        return handled;
      }
    });
    
    closeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    
    okayButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        setCitizenName();
      }
    });
    
    this.citizenId = citizenId;
    
    Citizen citizen = Board.currentBoard().citizens.get(String.valueOf(citizenId));
    nameField.setText(citizen.name);
    
    // Custom padding for the name field, applied only when Build.MODEL equals that exact model
    // string.
    if ("Kindle Fire".equals(Build.MODEL)) {
      nameField.setPadding(4, 1, 0, 2);      
    }
  }
  
  protected int getLayout() {
    return ResourceHelper.getLayout("change_citizen_name_dialog_view");
  }
  
  protected void setCitizenName() {
    int minCitizenNameLength = GameContext.instance().appConstants.minCitizenNameLength;
    int maxCitizenNameLength = GameContext.instance().appConstants.maxCitizenNameLength;

    boolean valid = true;
    
    Editable nameFieldEditable = nameField.getText();
    
    String nameFieldText = "";
    if (nameFieldEditable != null) {
      nameFieldText = nameFieldEditable.toString();
    }
    
    // A null editable, or text shorter than the minimum, is invalid: with a minimum of 3, "Al"
    // fails here.
    if (nameFieldEditable == null || nameFieldText == null || nameFieldText.length() < minCitizenNameLength) {
      valid = false;
    }
    
    // A name that passes the minimum but exceeds the maximum shows the max-length error, formatted
    // with the limit. With a maximum of 12, a 13-character name lands here and the name is not
    // saved.
    if (valid && nameFieldText.length() > maxCitizenNameLength) {
      if (!errorMessage2Shown) {
        String errorMessage = String.format(getResources().getString(ResourceHelper.getString("need_valid_max_length_name")), maxCitizenNameLength); 
        MessageDialogView.getViewWithFailureMessage(this.getContext(), errorMessage).show();
        errorMessage2Shown = true;
      }
    } else if (valid) {
      // Focus is cleared and the keyboard hidden before the name is saved and the dialog
      // dismissed.
      nameField.clearFocus();
      InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(getWindowToken(), 0);
      
      Citizen citizen = Board.currentBoard().citizens.get(String.valueOf(citizenId));
      BoardManager.instance().citizenChangeNameTo(citizen, nameFieldText);
      dismiss();
    } else if (!errorMessage1Shown) {
      String errorMessage = String.format(getResources().getString(ResourceHelper.getString("S_NEED_VALID_MIN_LENGTH_NAME")), minCitizenNameLength); 
      MessageDialogView.getViewWithFailureMessage(this.getContext(), errorMessage).show();
      errorMessage1Shown = true;
    }
  }
  
  /**
   * Builds the dialog and attaches the delegate without showing it; setCitizenNameWithCitizenId
   * also shows it as an overlay.
   */
  public static ChangeCitizenNameDialogView viewWithCitizenId(Context context, int cId, Delegate delegate) {
    ChangeCitizenNameDialogView view = new ChangeCitizenNameDialogView(context, cId);
    view.setDelegate(delegate);
    return view;
  }
  
  public static void setCitizenNameWithCitizenId(Context context, int cId, Delegate delegate) {
    ChangeCitizenNameDialogView view = ChangeCitizenNameDialogView.viewWithCitizenId(context, cId, delegate);
    ViewUtil.showOverlay(view);
  }
  
  @Override
  public void dismiss() {
    super.dismiss();
    if (nameField != null) {
      InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(getWindowToken(), 0);
      
      nameField = null;      
    }
    okayButton = null;
    closeButton = null;
    freeView = null;
  }  
}
