/*
 * Feeds one citizen and renames another, checks that three change events are queued with the
 * version raised to match, then sends them in one save and compares the server's answer and stored
 * record with the local user info.
 */
package com.belratix.dolphin.model;

import static org.junit.Assert.*;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The change events of every board job: recorded, sent in one batch and applied by the server. */
@RunWith(RobolectricTestRunner.class)
public class ChangeEventsTest {
    @Test
    public void boardActionsReachTheServerInOneBatchAndItsAnswersAgree() throws Exception {
        GameHost.start();
        GameContext context = GameContext.instance();
        UserInfo user = context.userInfo;
        Citizen ember = BoardManager.instance().findCitizen(1);
        Citizen fern = BoardManager.instance().findCitizen(2);
        // Each recorded event raises this version by one.
        int version = user.changeEventVersion;
        assertTrue(BoardManager.instance().feedCitizen(ember));
        // The comma, semicolon, accented letter and ampersand test that the name survives encoding
        // in the batch.
        assertTrue(BoardManager.instance().citizenChangeNameTo(fern, "Fern, 2nd; é&"));
        // Feeding also counts for the quest "Hungry dragons": FeedCitizen, UpdateQuestTask, CitizenNameChange.
        assertEquals(3, context.getNumberOfChangeEvents());
        assertEquals(version + 3, user.changeEventVersion);

        long cash = user.cash;
        int gems = user.favorAmount;
        // Sends every queued event at once; afterwards the queue is empty and serializes as an
        // empty string.
        StormHashMap answer = Play.save();
        assertFalse(context.hasChangeEvents());
        assertEquals("", context.getChangeEvents());
        assertTrue(answer.getBoolean("success"));
        // The server's totals after applying the batch match the client's.
        assertEquals(cash, answer.getLong("cash"));
        assertEquals(gems, answer.getInt("favorAmount"));

        JSONObject record = Play.record();
        JSONObject userInfo = record.getJSONObject("userInfo");
        assertEquals(user.food, userInfo.getInt("food"));
        assertEquals(version + 3, userInfo.getInt("changeEventVersion"));
        // Quest 2, task 2, counted once by the feeding.
        assertEquals(1, userInfo.getJSONObject("questRecords").getJSONObject("2").getJSONObject("progress").getInt("2"));
        // The board stores its citizens as a JSON string, parsed again here; index 0 is the fed
        // citizen and index 1 the renamed one.
        JSONArray citizens = new JSONArray(record.getJSONObject("board").getString("serializedCitizens"));
        assertEquals(ember.experience, citizens.getJSONObject(0).getInt("experience"));
        assertEquals("Fern, 2nd; é&", citizens.getJSONObject(1).getString("name"));
    }
}
