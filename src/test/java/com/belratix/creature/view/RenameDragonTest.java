/*
 * Opens the details screen of citizen 2 and tries two refused names and then one accepted name in
 * the rename dialog. It checks the name in memory after each try and, after a save, on the server.
 */
package com.belratix.creature.view;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Renaming a dragon from its details screen; names too short or too long are refused. */
@RunWith(RobolectricTestRunner.class)
public class RenameDragonTest {
    @Test
    public void renamingKeepsANameOfAllowedLength() throws Exception {
        Play.press(Play.details(2), R.id.change_name_button);
        ChangeCitizenNameDialogView dialog = Play.overlay(ChangeCitizenNameDialogView.class);
        EditText field = dialog.findViewById(ResourceHelper.getId("name_field"));
        assertEquals("Fern", field.getText().toString());

        // One letter and thirteen letters are both refused; each refusal shows a message dialog
        // and keeps "Fern", and that dialog is dismissed so the next press lands on the rename
        // dialog again.
        for (String refused : new String[] {"F", "Fernandoliver"}) {
            field.setText(refused);
            Play.press(dialog, R.id.okay_button);
            assertTrue(refused, ViewUtil.showingOverlay(MessageDialogView.class));
            assertEquals("Fern", Play.citizen(2).name);
            Play.overlay(MessageDialogView.class).dismiss();
        }

        // Ten characters, including a comma and a space, are accepted, and the rename dialog
        // closes.
        field.setText("Sprout, Jr");
        Play.press(dialog, R.id.okay_button);
        assertFalse(ViewUtil.showingOverlay(ChangeCitizenNameDialogView.class));
        assertEquals("Sprout, Jr", Play.citizen(2).name);
        Play.save();
        assertEquals("Sprout, Jr", Play.serverCitizen(2).getString("name"));
    }
}
