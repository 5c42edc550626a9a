/*
 * Scans every Java source for ResourceHelper lookups that take a literal name and checks each name
 * resolves to a nonzero id, with 0 meaning not found. Drawable lookups take a file name with
 * extension, or a URL whose last path segment is that name.
 */
package com.belratix.base.util;

import static org.junit.Assert.*;

import com.belratix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Every screen that names its views, layouts, texts and animations: ResourceHelper finds them. */
@RunWith(RobolectricTestRunner.class)
public class ResourceHelperTest {
    @Test
    public void everyNameTheCodeLooksUpResolves() throws IOException {
        // Only calls with a string literal argument match. A call given a variable is not checked.
        Pattern lookup = Pattern.compile("ResourceHelper\\.get(Id|Layout|String|Anim)\\(\"([^\"]+)\"\\)");
        List<String> missing = new ArrayList<String>();
        int count = 0;
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            // The cast to Iterable lets the stream be walked with a for-each loop while
            // try-with-resources still closes it.
            for (Path file : (Iterable<Path>)files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                Matcher m = lookup.matcher(new String(Files.readAllBytes(file), "UTF-8"));
                while (m.find()) {
                    String kind = m.group(1), name = m.group(2);
                    // The captured kind picks the lookup, so each name is checked in its own
                    // resource type.
                    int id = kind.equals("Id") ? ResourceHelper.getId(name) : kind.equals("Layout") ? ResourceHelper.getLayout(name)
                            : kind.equals("String") ? ResourceHelper.getString(name) : ResourceHelper.getAnim(name);
                    count++;
                    if (id == 0) missing.add(kind + " " + name + " in " + file.getFileName());
                }
            }
        }
        // The count guards the scan itself: a wrong source path or a broken pattern would match
        // nothing, yet leave "missing" empty.
        assertTrue(count > 300);
        assertEquals("[]", missing.toString());

        assertEquals(R.layout.bottom_context_menu_item_view, ResourceHelper.getLayout("bottom_context_menu_item_view"));
        assertEquals(R.drawable.avatar_boy, ResourceHelper.getDrawable("avatar_boy.png"));
        // Only the last path segment of the URL counts, so it resolves to the same id as the bare
        // name.
        assertEquals(R.drawable.avatar_boy, ResourceHelper.getDrawable("http://host/content/1020/images/avatar_boy.png"));
        // A name with no drawable resource gives 0, not an exception.
        assertEquals(0, ResourceHelper.getDrawable("item_1001.png"));
        assertEquals(0, ResourceHelper.getId("no_such_view"));
    }
}
