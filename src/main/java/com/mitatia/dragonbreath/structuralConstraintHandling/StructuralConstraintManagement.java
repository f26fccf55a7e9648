/*
 * Passes each batch of changed constraint-graph nodes to every constraint type and live instance,
 * then turns the docking matches found by the types into new instances. In checkChangedNodes the
 * order matters: types see the change first, instances that become invalid are dropped, and only
 * then are the new docking graph instances collected. Because of this, instances made from a
 * change are not checked against that same change. Costs are summed over the live instances, and
 * an instance with a cost above zero counts as violated.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling;

import com.mitatia.dragonbreath.GlobalSearchControl;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCGraphFactory;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.SCIDockingGraph;
import com.mitatia.dragonbreath.utilities.DebugLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Joins the structural constraints to the search: it hands every graph change to the types and
 * live instances, makes an instance for every new docking match and keeps their costs.
 */
public class StructuralConstraintManagement implements NodeChangedInterface {
    public static boolean graphSearchSortQueueOn = false;

    public DebugLogger dl = new DebugLogger(true);
    GlobalSearchControl gsc;
    SCGraphFactory myFactory = new SCGraphFactory();
    /**
     * Types made by createType, which are the only ones checkChangedNodes consults.
     */
    Vector myTypes = new Vector();
    /**
     * Live instances; checkChangedNodes removes any whose isValid turns false.
     */
    Vector myInstances = new Vector();

    public void setGlobalSearchControl(GlobalSearchControl gsc) {
        this.gsc = gsc;
    }

    /**
     * The type is registered here, so checkChangedNodes reaches it before addType links its graphs
     * back to this manager.
     */
    public StructuralConstraintType createType(String name) {
        StructuralConstraintType type = new StructuralConstraintType(name, myFactory);
        myTypes.add(type);
        return type;
    }

    /**
     * Called once the type's graphs are built.
     */
    public void addType(StructuralConstraintType type) {
        type.setSCManagement(this);
    }

    public void checkChangedNodes(Set addedNodes, Set deletedNodes, Set augmentedNodes, Set reducedNodes) {
        // Types go first, so their docking graphs can record new matches before the instances are
        // checked.
        for (Iterator it = myTypes.iterator(); it.hasNext(); ) {
            ((StructuralConstraintType) it.next()).checkChangedNodes(addedNodes, deletedNodes, augmentedNodes, reducedNodes);
        }
        // An explicit Iterator is used so that it.remove can drop invalid instances while looping,
        // without a ConcurrentModificationException.
        for (Iterator it = myInstances.iterator(); it.hasNext(); ) {
            StructuralConstraintInstance instance = (StructuralConstraintInstance) it.next();
            instance.checkChangedNodes(addedNodes, deletedNodes, augmentedNodes, reducedNodes);
            if (!instance.isValid()) {
                it.remove();
            }
        }
        for (Iterator it = myTypes.iterator(); it.hasNext(); ) {
            StructuralConstraintType type = (StructuralConstraintType) it.next();
            // Each new docking graph instance is linked to its StructuralConstraintInstance before
            // the instance is stored.
            for (Iterator graphs = type.getDockingGraph().getNewGraphInstances().iterator(); graphs.hasNext(); ) {
                SCIDockingGraph graph = (SCIDockingGraph) graphs.next();
                StructuralConstraintInstance instance = new StructuralConstraintInstance(this, type, graph);
                graph.setInstance(instance);
                myInstances.add(instance);
            }
        }
    }

    /**
     * With no live instances the total is 0.
     */
    public long getCosts() {
        long costs = 0;
        for (Iterator it = myInstances.iterator(); it.hasNext(); ) {
            costs += ((StructuralConstraintInstance) it.next()).getCosts();
        }
        return costs;
    }

    /**
     * Returns the internal Vector itself, so callers see later additions and removals.
     */
    public Collection getInstances() {
        return myInstances;
    }

    /**
     * Builds a fresh Vector on each call; an instance with cost 0 is left out.
     */
    public Collection getViolatedInstances() {
        Vector violated = new Vector();
        for (Iterator it = myInstances.iterator(); it.hasNext(); ) {
            StructuralConstraintInstance instance = (StructuralConstraintInstance) it.next();
            if (instance.getCosts() > 0) {
                violated.add(instance);
            }
        }
        return violated;
    }
}
