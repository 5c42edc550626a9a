package com.belratix.app.activity;

import android.view.ViewGroup;

import com.belratix.app.R;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ItemModifyView;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8ImageButton;
import com.belratix.creature.activity.CreatureGameActivity;
import com.belratix.dolphin.view.GameAppListView;

/**
 * The game screen of this app and its launcher: the title screen, then the board with its HUD
 * (main_activity). GameActivityBase and CreatureGameActivity hold its behaviour.
 */
public class GameActivity extends CreatureGameActivity {
    @Override
    protected void onCreate() {
        // Registered first: the base starts the login, whose handling reaches the game activity
        // through CallCenter, and the app takes it as the background activity from here.
        CallCenter.registerGameActivity(this);
        super.onCreate();
    }

    /**
     * Adds the layer of the other games (game_activity_misavik): the button and the list it opens,
     * which hideTitleScreen lays over the HUD.
     */
    @Override
    protected void initializeContentView() {
        super.initializeContentView();
        misaVikContentView = (ViewGroup) getLayoutInflater().inflate(R.layout.game_activity_misavik, null);
        misaVikButton = (S8ImageButton) misaVikContentView.findViewById(R.id.misavik_button);
        misaVikView = (GameAppListView) misaVikContentView.findViewById(R.id.game_app_list);
        misaVikView.setup(GameContext.instance().availableGameApps);
    }

    /**
     * The move panel's confirm (ItemMoveViewBase) is handled as this game confirms a move; the
     * placing strategy is no longer used.
     */
    @Override
    public void confirmMove(Cell cell) {
        confirmMove(cell, null);
    }

    /**
     * The game screen takes the title screen's place once the login has been handled (initialize):
     * the dialogs shown meanwhile, such as the offer to revive the crops, stay over it.
     */
    @Override
    public void hideTitleScreen() {
        super.hideTitleScreen();
        ViewUtil.showOverlaysAgain(this);
    }

    /** The move menu hides store for a cell that the modify view can't store, as sell is hidden. */
    @Override
    public void moveItem(Cell cell) {
        super.moveItem(cell);
        ItemModifyView modifyView = ItemModifyView.instance();
        modifyView.update(cell);
        if (!modifyView.canStoreCell()) {
            ContextMenu.menu().hideMenuItem("store");
        }
    }

    /**
     * Storing, from the modify-menu while the item is moved: an item the modify view can't store
     * is refused; any other goes back where it was taken up, then into storage, and the move ends.
     */
    @Override
    public void storeCell(Cell cell) {
        ItemModifyView modifyView = ItemModifyView.instance();
        modifyView.update(cell);
        if (modifyView.canStoreCell()) {
            Cursor.instance().cancelMovingCell();
            super.storeCell(cell);
            exitEditMode(null);
        }
    }
}
