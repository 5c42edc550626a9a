package com.belratix.dolphin;

import android.provider.Settings;

import com.belratix.app.AppConfig;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.model.UserInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's calls to its server (the protocol is StormApiBase's). Every call also carries who
 * asks (udid, the device; userId, the player once logged in) and the change events recorded
 * since the last call, so the server applies the player's actions before it answers, and the
 * balances it answers with include them.
 */
public class StormApi extends StormApiBase {
    private static final StormApi instance = new StormApi();

    /**
     * The text of the last login answer and its systemDataVersion, until AppBase has written them
     * to the offline cache.
     */
    public String cachedJsonString;
    public String cachedSystemDataVersion;

    private String udid = AppConfig.EMULATOR_UDID;

    public static StormApi instance() {
        return instance;
    }

    @Override
    protected void addSessionParameters(Map<String, String> params) {
        GameContext context = GameContext.instance();
        params.put("udid", udid);
        params.put("userId", String.valueOf(context.userInfo == null ? 0 : context.userInfo.id));
        params.put("changeEvents", context.getChangeEvents());
    }

    @Override
    protected void received(String callName, String text, StormHashMap result) {
        if (callName.equals("login")) {
            cachedJsonString = text;
            cachedSystemDataVersion = result.getString("systemDataVersion");
        }
    }

    /**
     * Once the game has loaded, its controller sees each answer the game context takes: before
     * (preUpdateGameData, whose first call starts a tutorial the login asked for) and after
     * (postUpdateGameData, which shows a board the answer replaced).
     */
    @Override
    protected void deliver(StormHashMap result, StormApiRequestDelegate requestDelegate) {
        boolean update = RootAppBase.hasLoaded && callSucceeded(result);
        if (update) {
            GameController.instance().preUpdateGameData(result);
        }
        super.deliver(result, requestDelegate);
        if (update) {
            GameController.instance().postUpdateGameData(result);
        }
    }

    /**
     * The player of this device (its ANDROID_ID; an emulator without one uses EMULATOR_UDID). The
     * system data version of the offline cache goes along: when it is the server's, the answer
     * leaves out the items, categories and quests, and the cache gives them.
     */
    public void login(AppBase app, StormApiRequestDelegate requestDelegate) {
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            udid = androidId;
        }
        call("login", params("systemDataVersion", RootAppBase.preferences().getString("systemDataVersion", "")), requestDelegate);
    }

    /**
     * Nothing but the session: the change events are what this call is for.
     */
    @Override
    public void applyChanges(StormApiRequestDelegate requestDelegate) {
        call("applyChanges", params(), requestDelegate);
    }

    public void setDeviceToken(String deviceToken, StormApiRequestDelegate requestDelegate) {
        call("setDeviceToken", params("deviceToken", deviceToken), requestDelegate);
    }

    /**
     * The neighbor's board and profile (foreignBoard, foreignProfileInfo) and the bonus of the
     * visit (neighborVisitBonus).
     */
    public void getBoardForProfileId(String profileId, StormApiRequestDelegate requestDelegate) {
        call("getBoardForProfileId", params("profileId", profileId), requestDelegate);
    }

    public void setUserAvatar(String avatar, StormApiRequestDelegate requestDelegate) {
        call("setUserAvatar", params("avatar", avatar), requestDelegate);
    }

    public void setUserName(String name, StormApiRequestDelegate requestDelegate) {
        call("setUserName", params("name", name), requestDelegate);
    }

    public void setAccountName(String accountName, StormApiRequestDelegate requestDelegate) {
        call("setAccountName", params("accountName", accountName), requestDelegate);
    }

    /**
     * The offer wall of the view that asks, kept as offersHtml.
     */
    public void getOffersWithDelegate(StormApiRequestDelegate requestDelegate, String viewName) {
        call("getOffers", params("viewName", viewName), requestDelegate);
    }

    public void getHelp(StormApiRequestDelegate requestDelegate) {
        call("getHelp", params(), requestDelegate);
    }

    public void getComments(String profileId, StormApiRequestDelegate requestDelegate) {
        call("getComments", params("profileId", profileId), requestDelegate);
    }

    public void postComment(String text, String profileId, StormApiRequestDelegate requestDelegate) {
        call("postComment", params("text", text, "profileId", profileId), requestDelegate);
    }

    public void deleteComment(String commentId, StormApiRequestDelegate requestDelegate) {
        call("deleteComment", params("commentId", commentId), requestDelegate);
    }

    /**
     * The gifts, part requests and news of now, kept as news.
     */
    public void getNewsFeed(StormApiRequestDelegate requestDelegate) {
        call("getNewsFeed", params(), requestDelegate);
    }

    public void ignoreGift(String giftId, StormApiRequestDelegate requestDelegate) {
        call("ignoreGift", params("giftId", giftId), requestDelegate);
    }

    public void sendGift(int itemId, ArrayList<String> profileIds, StormApiRequestDelegate requestDelegate) {
        call("sendGift", params("itemId", String.valueOf(itemId), "profileIds", join(profileIds)), requestDelegate);
    }

    public void requestPart(int itemId, ArrayList<String> profileIds, StormApiRequestDelegate requestDelegate) {
        call("requestPart", params("itemId", String.valueOf(itemId), "profileIds", join(profileIds)), requestDelegate);
    }

    /**
     * Gives the part a neighbor asked for in the news story storyId.
     */
    public void sendPart(String storyId, StormApiRequestDelegate requestDelegate) {
        call("sendPart", params("storyId", storyId), requestDelegate);
    }

    public void ignorePartRequest(String storyId, StormApiRequestDelegate requestDelegate) {
        call("ignorePartRequest", params("storyId", storyId), requestDelegate);
    }

    /**
     * The neighbors and invitations (groupMembers, groupInvites).
     */
    public void getNeighbors(StormApiRequestDelegate requestDelegate) {
        call("getNeighbors", params(), requestDelegate);
    }

    public void getSuggestedNeighbors(StormApiRequestDelegate requestDelegate) {
        call("getSuggestedNeighbors", params(), requestDelegate);
    }

    public void getKarmaList(StormApiRequestDelegate requestDelegate) {
        call("getKarmaList", params(), requestDelegate);
    }

    public void inviteNeighbor(String accountName, StormApiRequestDelegate requestDelegate) {
        call("inviteNeighbor", params("accountName", accountName), requestDelegate);
    }

    public void acceptNeighborInvite(String profileId, StormApiRequestDelegate requestDelegate) {
        call("acceptNeighborInvite", params("profileId", profileId), requestDelegate);
    }

    public void rejectNeighborInvite(String profileId, StormApiRequestDelegate requestDelegate) {
        call("rejectNeighborInvite", params("profileId", profileId), requestDelegate);
    }

    public void removeNeighbor(String profileId, StormApiRequestDelegate requestDelegate) {
        call("removeNeighbor", params("profileId", profileId), requestDelegate);
    }

    public void buyItem(int itemId, StormApiRequestDelegate requestDelegate) {
        buyItem(itemId, 1, requestDelegate);
    }

    /**
     * Items bought outright (no place on the board: coins, food, expansions...), paid by the
     * server.
     */
    public void buyItem(int itemId, int quantity, StormApiRequestDelegate requestDelegate) {
        call("buyItem", params("itemId", String.valueOf(itemId), "quantity", String.valueOf(quantity)), withBalances(requestDelegate));
    }

    /**
     * Coins for favorAmount gems, at the rate of the player's level.
     */
    public void buyCash(int favorAmount, StormApiRequestDelegate requestDelegate) {
        call("buyCash", params("favorAmount", String.valueOf(favorAmount)), withBalances(requestDelegate));
    }

    /**
     * A crate: the server picks what is in it and puts that into storage.
     */
    public void buyCrate(int itemId, StormApiRequestDelegate requestDelegate) {
        call("buyCrate", params("itemId", String.valueOf(itemId)), withBalances(requestDelegate));
    }

    /**
     * Breeds two citizens in the breeding cave at x,z; the answer names the child's item
     * (childItemId) and the server's time the breeding starts (now), with x, z and itemId back.
     */
    public void breedCitizen(int parent1Id, int parent2Id, int x, int z, int itemId, int now, StormApiRequestDelegate requestDelegate) {
        call("breedCitizen", params("parent1Id", String.valueOf(parent1Id), "parent2Id", String.valueOf(parent2Id),
                "x", String.valueOf(x), "z", String.valueOf(z), "itemId", String.valueOf(itemId), "now", String.valueOf(now)), requestDelegate);
    }

    /**
     * A purchase's answer carries the player's balances after it (cash, favorAmount, food). They
     * are taken, as the save answer's are (AppBase.receiveSaveFarmStateResponse), only while no
     * change event waits to be sent.
     */
    private static StormApiRequestDelegate withBalances(final StormApiRequestDelegate requestDelegate) {
        return new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap result) {
                GameContext context = GameContext.instance();
                if (callSucceeded(result) && result.getBoolean("success") && !context.hasChangeEvents()) {
                    UserInfo userInfo = context.userInfo;
                    userInfo.cash = result.getLong("cash");
                    userInfo.favorAmount = result.getInt("favorAmount");
                    userInfo.food = result.getInt("food");
                }
                requestDelegate.apiCalledWithResult(result);
            }
        };
    }

    private static Map<String, String> params(String... namesAndValues) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    private static String join(ArrayList<String> values) {
        StringBuilder text = new StringBuilder();
        for (String value : values) {
            if (text.length() > 0) text.append(',');
            text.append(value);
        }
        return text.toString();
    }
}
