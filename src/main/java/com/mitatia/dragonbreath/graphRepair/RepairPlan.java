package com.mitatia.dragonbreath.graphRepair;

import com.mitatia.dragonbreath.constraintgraph.Node;

/**
 * A change of the graph made by GraphRepairer; nothing happens before repair() is called.
 */
public abstract class RepairPlan {
    /**
     * May change the graph and commit the changes.
     */
    public abstract void repair();

    /** The node an add plan created, null before repair() and for other plans. */
    public Node getCreatedNode() {
        return null;
    }
}
