package com.belratix.dolphin;

import static org.junit.Assert.*;

import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.ConnectionErrorDialogView;
import com.misavik.dragon28.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A login whose system data version the offline cache holds takes items, categories and quests from the cache. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {
    @Test
    public void secondLoginTakesTheSystemDataFromTheCache() throws Exception {
        GameHost.start();
        assertEquals("1", AppBase.preferences().getString("systemDataVersion", ""));
        final GameContext context = GameContext.instance();
        int items = context.items.size();
        // As in a new run of the app: none of the system data is in memory.
        context.items = null;
        context.categorySlots = null;
        context.quests = null;
        context.cachedItems = null;
        context.cachedCategorySlots = null;
        context.cachedQuests = null;

        AppBase.instance().login();
        GameHost.waitFor(() -> context.items != null || ViewUtil.showingOverlay(ConnectionErrorDialogView.class));
        assertFalse(ViewUtil.showingOverlay(ConnectionErrorDialogView.class));
        assertEquals(items, context.items.size());
        assertEquals("Fire Habitat", context.items.get(2001).name);
        assertNotNull(context.categorySlots);
        assertNotNull(context.quests);
    }
}
