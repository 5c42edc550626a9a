/*
 * Parses JSON text from the server into a StormHashMap and merges it into a fresh GameContext,
 * where each "__class" tag selects the model class built from an object. Values are coerced to the
 * field types on merge, and StormHashMap getters coerce again on read. Input that is not a
 * top-level object parses to null.
 */
package com.belratix.base;

import static org.junit.Assert.*;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.model.UserItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The JSON text of every server answer becomes the game's model objects. */
@RunWith(RobolectricTestRunner.class)
public class JsonParserYajlTest {
    @Test
    public void loginAnswerMergesIntoGameContextAsModelObjects() {
        // One answer covers each kind of coercion: "45" to int, 1 to boolean, 2 to float, a number
        // beyond int range, a fraction held as an int, a list mixing "7" and 8, and a "__class"
        // that names no class.
        String json = "{\"systemDataVersion\":7,"
                + "\"appConstants\":{\"__class\":\"AppConstants\",\"changeEventSyncInterval\":\"45\",\"isTutorialDisabled\":1,"
                + "\"avatarStepSize\":2,\"karmaRatingSchedule\":[0,10]},"
                + "\"userInfo\":{\"__class\":\"UserInfo\",\"cash\":5000000000,\"favorAmount\":12.9,\"name\":null,\"unlockedItemIds\":[\"7\",8]},"
                + "\"items\":{\"2001\":{\"__class\":\"Item\",\"id\":2001,\"name\":\"Fire Habitat\",\"info\":{\"info\":\"Hot\"}}},"
                + "\"storedItems\":{\"5003\":{\"__class\":\"UserItem\",\"itemId\":5003,\"count\":\"2\"}},"
                + "\"mandatoryNotices\":[{\"__class\":\"AnnouncementNotice\",\"text\":\"News\",\"hasButton\":\"true\"}],"
                + "\"schedules\":{\"odd\":{\"__class\":\"NoSuchClass\",\"a\":1}}}";
        GameContext context = new GameContext();
        context.mergeChanges(JsonParserYajl.instance().parse(json));

        // The number 7 is read back as the string "7".
        assertEquals("7", context.systemDataVersion);
        assertEquals(45, context.appConstants.changeEventSyncInterval);
        assertTrue(context.appConstants.isTutorialDisabled);
        assertEquals(2.0f, context.appConstants.avatarStepSize, 0);
        assertEquals(Arrays.asList(0, 10), context.appConstants.karmaRatingSchedule);
        // Keys the answer leaves out keep their defaults.
        assertEquals(0, context.appConstants.loginTimeout);
        // The answer carries no clientTime, yet the merge leaves it positive.
        assertTrue(context.userInfo.clientTime > 0);

        // 5000000000 is above the int maximum of 2147483647, so cash keeps it only as a long.
        assertEquals(5000000000L, context.userInfo.cash);
        // 12.9 becomes 12: the fraction is dropped, not rounded.
        assertEquals(12, context.userInfo.favorAmount);
        assertNull(context.userInfo.name);
        // The string "7" and the number 8 both come back as Integers.
        assertEquals(Arrays.asList(7, 8), context.userInfo.unlockedItemIds);

        Item item = context.items.get(2001);
        assertEquals("Fire Habitat", item.name);
        assertEquals("Hot", item.info.getString("info"));
        // The string "2" is read into an int count.
        assertEquals(2, ((UserItem)context.storedItems.get("5003")).count);
        MandatoryNotice notice = (MandatoryNotice)context.mandatoryNotices.get(0);
        // The tag picks the AnnouncementNotice subclass, and the string "true" sets the boolean.
        assertTrue(notice instanceof AnnouncementNotice);
        assertTrue(notice.hasButton);
        assertEquals("News", notice.text);
        // An unknown class stays a map, its tag dropped.
        StormHashMap odd = context.schedules.getDictionary("odd");
        assertEquals(1, odd.getInt("a"));
        assertFalse(odd.containsKey("__class"));
    }

    @Test
    public void answerValuesReadAsTheirCallersReadThem() {
        // Getters convert on read: a string can read as a number or boolean, a number can read as
        // a string.
        StormHashMap result = JsonParserYajl.instance().parse(
                "{\"a\":\"2.7\",\"b\":\"true\",\"c\":0,\"d\":null,\"e\":12,\"f\":[1],\"g\":{\"h\":\"1\"}}");
        // getInt of "2.7" drops the fraction, giving 2.
        assertEquals(2, result.getInt("a"));
        assertEquals(2.7f, result.getFloat("a"), 1e-6);
        assertTrue(result.getBoolean("b"));
        assertTrue(result.getDictionary("g").getBoolean("h"));
        assertFalse(result.getBoolean("c"));
        assertNull(result.getString("d"));
        assertNull(result.getString("missing"));
        // A null value reads as 0 through getInt and as null through getString.
        assertEquals(0, result.getInt("d"));
        assertEquals("12", result.getString("e"));
        // Asking for the wrong container type gives null rather than throwing.
        assertNull(result.getDictionary("f"));
        assertNull(result.getArray("g"));
        assertEquals(Arrays.asList(1), result.getArray("f"));

        // HTML text and a top-level array both parse to null.
        assertNull(JsonParserYajl.instance().parse("<html>503</html>"));
        assertNull(JsonParserYajl.instance().parse("[1, 2]"));
    }
}
