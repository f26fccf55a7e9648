package com.mitatia.dragonbreath.constraintgraph;

import com.mitatia.dragonbreath.GlobalSearchControl;

/**
 * A constraint with costs that the search lowers through improveCosts. GlobalSearchControl sets
 * gsc, costs and costFunctionReference when the constraint is added.
 */
public abstract class ConventionalConstraint extends Node {
    /**
     * One entry per cost type, indices 0 to getNumberOfCosts() - 1. The array is null until
     * GlobalSearchControl.addNode allocates it.
     */
    public long[] costs;

    /**
     * Parallel to costs. Every entry is the control's single cost function.
     */
    public CostFunction[] costFunctionReference;

    public GlobalSearchControl gsc;

    public abstract Embedding getBaseGraph();

    public abstract Embedding getExtensionGraph(int extensionGraphID);

    public abstract int getExtensionGraphNumber();

    public abstract int getMaximalConnectionNumber();

    public abstract String getTypeName();

    /** Fills the class's static graphs; Registry calls it once per class. */
    public abstract void create_graphs();

    public abstract String getCostName(int costID);

    /**
     * The search treats a result above 0 as violated.
     */
    public abstract long getCosts();

    /**
     * Read once, in addNode, to size costs and costFunctionReference.
     */
    public abstract int getNumberOfCosts();

    /**
     * Called after an edge to a variable was made: thisOne names the variable and the edge type,
     * other this constraint and the edge type.
     */
    public abstract void connectNode(ConnectionReference thisOne, ConnectionReference other);

    /** Called after an edge to a variable was removed; arguments as in connectNode. */
    public abstract void disconnectNode(ConnectionReference thisOne, ConnectionReference other);

    /**
     * The search calls this only with a costID whose entry in costs is positive.
     */
    public abstract void improveCosts(int costID);

    /**
     * Called by addNode for each index, after the arrays exist and before any edge is made.
     */
    public abstract void initializeCostType(int costID);

    /** Called after the variable in thisOne changed its value from oldValue. */
    public abstract void update(double oldValue, ConnectionReference thisOne, ConnectionReference other);
}
