/*
 * Keeps track of which other movable subgraph parts share nodes with a part, and through how many
 * nodes. Each shared node is recorded once per part in nodesInIntersections, and intersectingParts
 * counts those nodes per part. Adding and removing nodes therefore keep the per-part count in
 * step, and a part drops out once its last shared node is removed.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph;

import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.utilities.IntValue;
import com.mitatia.dragonbreath.utilities.SetHashtable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class GraphPartIntersections {
    /**
     * Maps each intersecting part to an IntValue that counts the distinct intersection nodes it
     * shares. A part stays a key only until its count falls to zero.
     */
    HashMap intersectingParts = new HashMap();
    /** maps each intersection node to the intersecting parts
     */
    SetHashtable nodesInIntersections = new SetHashtable();

    /**
     * Collects the intersecting parts whose isInterpreted() is false; with no intersections the
     * set is empty.
     */
    Set getUninterpretedParts() {
        Set result = new HashSet();
        for (Iterator it = intersectingParts.keySet().iterator(); it.hasNext(); ) {
            MovableSubgraphPart part = (MovableSubgraphPart) it.next();
            if (!part.isInterpreted()) {
                result.add(part);
            }
        }
        return result;
    }

    void addIntersection(MovableSubgraphPart part, Node intersectionNode) {
        // A node already recorded for this part is ignored, so the count rises once per distinct
        // node; e.g. adding n1, n1, n2 for part P leaves P at 2.
        if (!nodesInIntersections.contains(intersectionNode, part)) {
            IntValue intValue = (IntValue) intersectingParts.get(part);
            if (intValue == null) {
                intValue = new IntValue(1);
                intersectingParts.put(part, intValue);
            } else {
                intValue.value++;
            }
            nodesInIntersections.add(intersectionNode, part);
        }
    }

    void clear() {
        nodesInIntersections.clear();
        intersectingParts.clear();
    }

    boolean hasIntersection() {
        return intersectingParts.size() > 0;
    }

    Iterator intersectingPartsIterator() {
        return intersectingParts.keySet().iterator();
    }

    /**
     * If P shares n1 and n2 (count 2), removing n1 leaves 1 and removing n2 drops P; with no other
     * part left, hasIntersection then returns false.
     */
    void removeIntersection(Node intersectionNode) {
//      decrement the count of every part intersecting at this node, if it is zero delete the entry
        Object intersections = nodesInIntersections.get(intersectionNode);
        // The lookup result is handled both as a Set of parts and as a single part object, and
        // each part found at the node is decremented once.
        if (intersections instanceof Set) {
            for (Iterator itIntersection = ((Set) intersections).iterator(); itIntersection.hasNext(); ) {
                Object intersectingPart = itIntersection.next();
                IntValue frequency = (IntValue) intersectingParts.get(intersectingPart);
                if (frequency != null) {
                    frequency.value--;
                    if (frequency.value == 0) {
                        intersectingParts.remove(intersectingPart);
                    }
                }
            }
        } else {
            IntValue frequency = (IntValue) intersectingParts.get(intersections);
            if (frequency != null) {
                frequency.value--;
                if (frequency.value == 0) {
                    intersectingParts.remove(intersections);
                }
            }
        }
        // The node entry is dropped after the counts are adjusted, so a later addIntersection for
        // the same node and part counts again.
        nodesInIntersections.removeKey(intersectionNode);
    }

    /**
     * Number of distinct intersecting parts, not of intersection nodes.
     */
    int size() {
        return intersectingParts.keySet().size();
    }
}
