/*
 * Unit tests for three utilities: a table holding several values per key, integer wrappers used as
 * sorted map keys, and a debug logger filtered by level. The logger test swaps System.out for a
 * buffer so it can compare exactly what was printed.
 */
package com.mitatia.dragonbreath.utilities;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;

public class UtilitiesTest {
    @Test
    public void setHashtableGivesSingleValueOrSetAndDropsEmptyKeys() {
        SetHashtable table = new SetHashtable();
        table.add("k", "a");
        assertEquals("a", table.get("k"));
        table.add("k", "b");
        assertTrue(table.contains("k", "b"));
        // Once a key holds two values, get returns a Set instead of a single value.
        assertEquals(2, ((Set) table.get("k")).size());
        table.remove("k", "a");
        assertEquals("b", table.get("k"));
        table.remove("k", "b");
        // Removing the last value drops the key entirely, so get returns null.
        assertNull(table.get("k"));
        assertFalse(table.contains("k", "b"));
        table.add("x", "a");
        table.removeKey("x");
        assertNull(table.get("x"));
    }

    @Test
    public void intValuesAreOrderedTreeMapKeys() {
        TreeMap map = new TreeMap();
        map.put(new IntValue(5), "five");
        map.put(new IntValue(2), "two");
        // Equal IntValues compare as the same key, so this replaces the entry and the size stays
        // 2.
        map.put(new IntValue(2), "other two");
        assertEquals(2, map.size());
        assertEquals(2, ((IntValue) map.firstKey()).value);
        assertEquals("other two", map.get(new IntValue(2)));
    }

    @Test
    public void debugLoggerPrintsOnlyLevelsSwitchedOn() {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            DebugLogger off = new DebugLogger(true);
            off.print(1, "never");
            // Built with false, this logger is expected to print nothing even after a level is
            // switched on.
            DebugLogger locked = new DebugLogger(false);
            locked.switchOn(3);
            locked.print(1, "locked");
            DebugLogger on = new DebugLogger(true);
            on.switchOn(2);
            on.print(1, "a");
            on.print(2, 7);
            on.print(3, "hidden");
        } finally {
            // Restored in finally so a failing print cannot leave later tests writing into the
            // buffer.
            System.setOut(out);
        }
        // After switching on level 2, levels 1 and 2 print with no separator, giving "a" then "7",
        // while level 3 is filtered out.
        assertEquals("a7", captured.toString());
    }
}
