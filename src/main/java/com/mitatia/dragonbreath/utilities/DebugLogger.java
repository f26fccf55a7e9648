/*
 * Every print method goes through the same level check and writes to standard output without
 * adding line breaks, so callers put their own into the text.
 */
package com.mitatia.dragonbreath.utilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Prints debug output of the levels 1..n once switched on with switchOn(n); a logger created with
 * false can never be switched on.
 */
public class DebugLogger {
    private boolean myMayBeSwitchedOn;

    private int myLevel = 0;

    public DebugLogger(boolean mayBeSwitchedOn) {
        myMayBeSwitchedOn = mayBeSwitchedOn;
    }

    /**
     * A later call replaces the level, so switchOn(0) silences the logger again.
     */
    public void switchOn(int level) {
        if (myMayBeSwitchedOn)
            myLevel = level;
    }

    /**
     * myLevel starts at 0, so nothing prints before switchOn; after switchOn(2) levels 1 and 2
     * print, 3 does not, and level 0 never does.
     */
    private boolean prints(int level) {
        return level >= 1 && level <= myLevel;
    }

    public void print(int level, String text) {
        if (prints(level))
            System.out.print(text);
    }

    public void print(int level, int number) {
        if (prints(level))
            System.out.print(number);
    }

    public void printNodeList(int level, Collection nodes) {
        if (!prints(level))
            return;
        Iterator it = nodes.iterator();
        while (it.hasNext()) {
            System.out.print(it.next() + " ");
        }
    }

    /**
     * Writes each entry as key->value plus a space, in the map's iteration order.
     */
    public void printNodeList(int level, Map nodes) {
        if (!prints(level))
            return;
        Iterator it = nodes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            System.out.print(entry.getKey() + "->" + entry.getValue() + " ");
        }
    }
}
