/*
 * StringUtil keeps its texts in public static String fields, and its helpers format seconds as
 * remaining times, ages, clock times and cash amounts.
 */
package com.belratix.base.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The timer and age texts of the screens: App.initStringUtil gives every StringUtil name its text. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {
    @Test
    public void everyNameResolvesAndTheTimeTextsReadRight() throws Exception {
        // Static String fields are read by reflection with get(null). No value may begin with
        // "S_BASE_".
        for (Field field : StringUtil.class.getFields()) {
            if (field.getType() == String.class) {
                String text = (String)field.get(null);
                assertFalse(field.getName() + " = " + text, text.startsWith("S_BASE_"));
            }
        }
        // 7260 s is 2 h 1 min 0 s. Zero seconds are left out, and singular and plural words follow
        // each count.
        assertEquals("2 hours 1 min left", StringUtil.shortTimeRemainingString(7260));
        assertEquals("1 hour left", StringUtil.shortTimeRemainingString(3600));
        assertEquals("5 mins 30 secs left", StringUtil.shortTimeRemainingString(330));
        assertEquals("2 days left", StringUtil.shortTimeRemainingString(2 * StringUtil.DAY));
        // A fraction of a second still shows as "1 sec".
        assertEquals("1 sec left", StringUtil.shortTimeRemainingString(0.2));
        assertEquals("A second ago", StringUtil.friendlyStringForTimeInterval(0));
        // 61 s reads as two minutes, so partial minutes round up here.
        assertEquals("2 minutes ago", StringUtil.friendlyStringForTimeInterval(61));
        assertEquals("1 day ago", StringUtil.friendlyStringForTimeInterval(StringUtil.DAY));
        assertEquals("1h 2m", StringUtil.shortFriendlyStringForTimeInterval(3725));
        // 3725 s is 1 h 2 min 5 s, each shown as two digits.
        assertEquals("01:02:05", StringUtil.stringWithTimeFormat(3725));
        // Past one day the format switches to days, and DAY + 1 s rounds up to "2 days".
        assertEquals("2 days", StringUtil.stringWithTimeFormat(StringUtil.DAY + 1));
        assertEquals("1 day", StringUtil.stringWithTimeFormat(StringUtil.DAY));
        // 1234567890 gives 1.234, not 1.235: extra digits are cut off, not rounded.
        assertEquals("1.234 billion", StringUtil.friendlyStringForCash(1234567890L));
    }
}
