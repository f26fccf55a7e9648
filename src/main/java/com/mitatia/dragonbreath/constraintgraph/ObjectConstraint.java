package com.mitatia.dragonbreath.constraintgraph;

/**
 * A constraint without costs that stands for an object: its base graph lists the variables the
 * object is made of.
 */
public abstract class ObjectConstraint extends Node {
    /**
     * GraphRepairer creates and connects one new node for each entry of this graph.
     */
    public abstract Embedding getBaseGraph();

    public abstract Embedding getExtensionGraph(int extensionGraphID);

    public abstract int getExtensionGraphNumber();

    /**
     * A node has room for another edge while getConnectionNumber() is below this.
     */
    public abstract int getMaximalConnectionNumber();

    public abstract String getTypeName();

    /** Fills the class's static graphs; Registry calls it once per class. */
    public abstract void create_graphs();
}
