package com.mitatia.dragonbreath.structuralConstraintHandling.graph;

import com.mitatia.dragonbreath.utilities.Pair;

import java.util.Collection;
import java.util.Iterator;
import java.util.Stack;

/**
 * Search stack of the docking graph: an entry is either a frame alone (Pair of null and the
 * frame), undone when popped, or the grown parts with the frames still to try for a part.
 */
public class GraphPartStack {
    Stack entries = new Stack();

    public void clear() {
        entries.clear();
    }

    /**
     * Marker entry. Popping it means this frame's interpretations are to be undone.
     */
    public void push(GraphPartFrame frame) {
        entries.push(new Pair(null, frame));
    }

    public void push(Collection grownParts, Stack frames) {
        entries.push(new Pair(grownParts, frames));
    }

    public boolean empty() {
        return entries.empty();
    }

    public Pair pop() {
        return (Pair) entries.pop();
    }

    /**
     * Scans the whole stack, bottom to top, including frames not tried yet.
     */
    public boolean containsPart(StructuralConstraintGraphPart part) {
        for (Iterator it = entries.iterator(); it.hasNext(); ) {
            Pair entry = (Pair) it.next();
            if (entry.first == null) {
                if (((GraphPartFrame) entry.second).myGraphPart == part) {
                    return true;
                }
            } else {
                for (Iterator frames = ((Stack) entry.second).iterator(); frames.hasNext(); ) {
                    if (((GraphPartFrame) frames.next()).myGraphPart == part) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
