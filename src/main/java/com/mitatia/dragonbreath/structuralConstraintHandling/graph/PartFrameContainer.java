/*
 * A HashSet of GraphPartFrame objects, with bulk operations on them. Frames can be pulled out by
 * the nodes they interpret, and all of them can be put on or taken off their parts at once.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * A set of frames of one or more parts.
 */
public class PartFrameContainer extends HashSet {

    /**
     * The copy lets callers iterate while the set itself changes.
     */
    public Collection getAll() {
        return new Vector(this);
    }

    /**
     * Removes and returns the frames whose interpretations contain all the given nodes.
     */
    public Collection extractFittingParts(Set nodes) {
        Vector fitting = new Vector();
        for (Iterator it = iterator(); it.hasNext(); ) {
            GraphPartFrame frame = (GraphPartFrame) it.next();
            // containsAll on an empty set is true, so an empty nodes set matches, and extracts,
            // every frame.
            if (frame.containsInterpretations(nodes)) {
                fitting.add(frame);
                // Removing through the iterator keeps the loop over the set valid.
                it.remove();
            }
        }
        return fitting;
    }

    public boolean existFittingParts(Set nodes) {
        for (Iterator it = iterator(); it.hasNext(); ) {
            if (((GraphPartFrame) it.next()).containsInterpretations(nodes)) {
                return true;
            }
        }
        return false;
    }

    public void setAllFrames() {
        // A conflicting frame returns false and leaves its part unchanged; the loop goes on with
        // the other frames.
        for (Iterator it = iterator(); it.hasNext(); ) {
            ((GraphPartFrame) it.next()).setInterpretations();
        }
    }

    public void resetAllFrames() {
        for (Iterator it = iterator(); it.hasNext(); ) {
            ((GraphPartFrame) it.next()).resetInterpretations();
        }
    }
}
