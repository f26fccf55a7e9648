/*
 * Base for docking graphs, which must supply a BigInteger hash code. mark and unmark apply to
 * every Node key of interpretedNodes as one batch, so marking and unmarking cover the same nodes
 * as long as the map has not changed between the two calls.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph;

import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.StructuralConstraintGraph;

import java.math.BigInteger;
import java.util.Iterator;

/**
 * Superclass for all DockingGraphs
 */
public abstract class DockingGraph
        extends StructuralConstraintGraph {
    public abstract BigInteger getHashCode();

    public void mark() {
        for (Iterator it = interpretedNodes.keySet().iterator(); it.hasNext(); ) {
            Node myMarkedNode = (Node) it.next();
            myMarkedNode.mark();

        }
    }

    public void unmark() {
        for (Iterator it = interpretedNodes.keySet().iterator(); it.hasNext(); ) {
            Node myMarkedNode = (Node) it.next();
            myMarkedNode.unmark();
        }
    }

}
