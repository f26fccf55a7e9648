package com.mitatia.dragonbreath.constraintgraph;

import com.mitatia.dragonbreath.GlobalSearchControl;

import java.util.Iterator;

/**
 * Keeps the total costs of the conventional constraints of one GlobalSearchControl; constraints
 * call updateGlobalCosts whenever their costs change.
 */
public class CostFunction {
    private GlobalSearchControl myGlobalSearchControl;

    private long myCosts = 0;

    public CostFunction(GlobalSearchControl gsc) {
        myGlobalSearchControl = gsc;
    }

    /**
     * Sums over all nodes, so each call is linear in the size of the graph.
     */
    public void updateGlobalCosts() {
        long sum = 0;
        Iterator it = myGlobalSearchControl.getNodes().iterator();
        while (it.hasNext()) {
            Object node = it.next();
            if (node instanceof ConventionalConstraint)
                sum += ((ConventionalConstraint) node).getCosts();
        }
        myCosts = sum;
    }

    public long getCosts() {
        // The cached total. It changes only when updateGlobalCosts runs.
        return myCosts;
    }
}
