package com.belratix.dolphin.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.controllers.helpers.MessageSources;
import com.belratix.dolphin.model.ReceivedGiftItem;
import com.belratix.dolphin.view.ReceivedGiftRowView;

import java.util.ArrayList;
import java.util.List;

/**
 * The message center: received gifts, neighbor invites, part requests and the news of the
 * neighbors' visits (water events), in the sections of MessageCenterActivityAdapter. Gifts,
 * invites and requests count as unread until they are answered, news until the player has seen
 * the message center after it came.
 */
public class MessageCenterActivityBase extends S8Activity implements ReceivedGiftRowView.PageSource {
    private static final MessageSources messageSources = new MessageSources();
    // Preference holding the game time the message center was last left.
    private static final String READ_TIME = "messageCenterReadTime";

    public int onBackEnterAnimation;
    public int onBackExitAnimation;

    protected MessageCenterActivityAdapter adapter;

    public static MessageSources messageSources() {
        return messageSources;
    }

    /**
     * Fills the sections from the game context: gifts, part requests and news from the last news
     * feed, invites from the last login or social reply.
     */
    public static void fetchAll() {
        StormHashMap news = news();
        fill(messageSources.receivedGifts, news.getArray("receivedGifts"));
        fill(messageSources.partRequests, news.getArray("partRequests"));
        fill(messageSources.waterEvents, news.getArray("content"));
        fill(messageSources.groupInvites, GameContext.instance().groupInvites);
    }

    private static void fill(ArrayList<Object> section, List<?> messages) {
        section.clear();
        if (messages != null) {
            section.addAll(messages);
        }
    }

    private static StormHashMap news() {
        StormHashMap news = GameContext.instance().news;
        return news != null ? news : StormHashMap.EMPTY_MAP;
    }

    /**
     * Counted from the game context rather than the sections, which only change when the list
     * showing them is told.
     */
    public static int unreadNewsCount() {
        StormHashMap news = news();
        List<?> invites = GameContext.instance().groupInvites;
        int count = unreadGiftNewsCount() + news.getArray("partRequests", new ArrayList<Object>()).size()
                + (invites != null ? invites.size() : 0);
        long readTime = RootAppBase.preferences().getLong(READ_TIME, 0);
        for (Object event : news.getArray("content", new ArrayList<Object>())) {
            if (((StormHashMap) event).getInt("createdTime") > readTime) {
                count++;
            }
        }
        return count;
    }

    /**
     * The gifts not yet accepted.
     */
    public static int unreadGiftNewsCount() {
        int count = 0;
        for (Object gift : news().getArray("receivedGifts", new ArrayList<Object>())) {
            if (!((ReceivedGiftItem) gift).hasAcceptedGift) {
                count++;
            }
        }
        return count;
    }

    public static boolean hasNewMessages() {
        return unreadNewsCount() > 0;
    }

    public int newMessagesCount() {
        return unreadNewsCount();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.message_center_activity);
        adapter = new MessageCenterActivityAdapter(this);
        ((ListView) findViewById(R.id.table_view)).setAdapter(adapter);
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissed(v);
            }
        });
        refresh();
        // The news feed brings the gifts, requests and news of now.
        StormApi.instance().getNewsFeed(new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap result) {
                refresh();
            }
        });
    }

    @Override
    protected void onPause() {
        RootAppBase.preferences().edit().putLong(READ_TIME, GameContext.instance().now()).commit();
        super.onPause();
    }

    @Override
    public void refresh() {
        fetchAll();
        adapter.notifyDataSetChanged();
    }

    /**
     * Only battle games have sections past the news (attacks, protection, hit list); the others
     * have no such rows.
     */
    protected View getViewExtra(int section, int row, View convertView, ViewGroup parent, MessageSources sources) {
        return null;
    }

    /**
     * Pages opened from a row (storage, gifting back) return here.
     */
    public String pageNameToReturn(View sender, ReceivedGiftRowView.ActionType actionType) {
        return "MessageCenterActivity";
    }

    public void dismissed(View sender) {
        AppBase.jumpToPage("GameActivity", onBackEnterAnimation, onBackExitAnimation, AppBase.menuSlideInSound);
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtil.handleBackPressed()) {
            dismissed(null);
        }
    }
}
