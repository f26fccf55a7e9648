/*
 * Indexes the graph's nodes by type id and keeps four pending sets of changed nodes: added,
 * deleted, augmented and reduced. Every edit goes through addNode, removeNode, connect, disconnect
 * or setVariable_internal, which keep both ends of an edge in step and sort the touched node into
 * one pending set. search commits before its loop and after every step, so each random choice sees
 * costs that match the graph. Global costs are the cost function's cached sum plus the
 * structural-constraint management's costs.
 */
package com.mitatia.dragonbreath;

import com.mitatia.dragonbreath.constraintgraph.ConnectionReference;
import com.mitatia.dragonbreath.constraintgraph.ConventionalConstraint;
import com.mitatia.dragonbreath.constraintgraph.CostFunction;
import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.constraintgraph.Variable;
import com.mitatia.dragonbreath.structuralConstraintHandling.StructuralConstraintInstance;
import com.mitatia.dragonbreath.structuralConstraintHandling.StructuralConstraintManagement;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Vector;

/**
 * Owns the constraint graph and runs the local search on it. Every change to the graph is passed
 * on to the constraints at once and collected for the structural-constraint management, which
 * gets it with commitChanges.
 */
public class GlobalSearchControl {
    /**
     * Picks the candidate and the cost in search. With the seeded constructor and the linked sets,
     * the same seed and the same build order repeat a run choice for choice.
     */
    public Random random;

    // Linked sets throughout, so a seeded search visits nodes in the same order on every run.
    private LinkedHashSet myNodes = new LinkedHashSet();

    /** type id -> LinkedHashSet of the nodes of that type */
    private HashMap myNodesByType = new HashMap();

    /**
     * One instance shared by every conventional constraint added here, through each entry of its
     * costFunctionReference array. Its sum is cached, so getCosts is only as current as the last
     * updateGlobalCosts.
     */
    private CostFunction myCostFunction = new CostFunction(this);

    /**
     * Stays null until setSCManagement. While it is null, commitChanges drops each batch, and
     * search and getGlobalCosts see conventional costs only.
     */
    private StructuralConstraintManagement myStructuralConstraintManagement = null;

    /**
     * A node removed again in the same batch is taken out of this set and reported only as
     * deleted.
     */
    private LinkedHashSet myAddedNodes = new LinkedHashSet();

    /**
     * recordChange checks this set, so later edits touching a removed node never list it as
     * augmented or reduced.
     */
    private LinkedHashSet myDeletedNodes = new LinkedHashSet();

    /**
     * Filled only by connect, for both ends of the new edge.
     */
    private LinkedHashSet myAugmentedNodes = new LinkedHashSet();

    /**
     * Filled by disconnect for both ends, and by setVariable_internal for the variable whose value
     * was set.
     */
    private LinkedHashSet myReducedNodes = new LinkedHashSet();

    public GlobalSearchControl() {
        random = new Random();
    }

    public GlobalSearchControl(long seed) {
        random = new Random(seed);
    }

    /**
     * The link runs both ways. Changes made before this call stay pending and reach the management
     * at the next commitChanges.
     */
    public void setSCManagement(StructuralConstraintManagement scm) {
        myStructuralConstraintManagement = scm;
        scm.setGlobalSearchControl(this);
    }

    public StructuralConstraintManagement getSCManagement() {
        return myStructuralConstraintManagement;
    }

    /**
     * Returns the live set, not a copy. Adding or removing nodes while iterating it throws
     * ConcurrentModificationException.
     */
    public Collection getNodes() {
        return myNodes;
    }

    /** A new set of all nodes of the type. */
    public HashSet findConstraints(int typeID) {
        // The cast holds because every stored set is a LinkedHashSet. The copy lets callers edit
        // the graph while iterating, and it keeps insertion order. Any type id works, including
        // Registry.VARIABLE.
        HashSet ofType = (HashSet) myNodesByType.get(Integer.valueOf(typeID));
        if (ofType == null)
            return new LinkedHashSet();
        return new LinkedHashSet(ofType);
    }

    /**
     * If the node is already present the sets do not change, but a conventional constraint still
     * gets new cost arrays and its costs initialized again.
     */
    public void addNode(Node node) {
        myNodes.add(node);
        Integer type = Integer.valueOf(node.typeID);
        HashSet ofType = (HashSet) myNodesByType.get(type);
        if (ofType == null) {
            ofType = new LinkedHashSet();
            myNodesByType.put(type, ofType);
        }
        ofType.add(node);
        // Both arrays are allocated and slot i is set before initializeCostType(i) runs, so that
        // call can use index i of either array.
        if (node instanceof ConventionalConstraint) {
            ConventionalConstraint constraint = (ConventionalConstraint) node;
            constraint.gsc = this;
            int numberOfCosts = constraint.getNumberOfCosts();
            constraint.costs = new long[numberOfCosts];
            constraint.costFunctionReference = new CostFunction[numberOfCosts];
            for (int i = 0; i < numberOfCosts; i++) {
                constraint.costFunctionReference[i] = myCostFunction;
                constraint.initializeCostType(i);
            }
        }
        // Recorded as added even though it has no edges yet. recordChange then keeps its later
        // connects in this batch out of the augmented set.
        myAddedNodes.add(node);
    }

    public void removeNode(Node node) {
        // Each disconnect removes the first element, which is cr itself, so the loop ends. Going
        // through disconnect also updates the other end, the reduced set and the constraint
        // callbacks.
        while (!node.connections.isEmpty()) {
            ConnectionReference cr = (ConnectionReference) node.connections.firstElement();
            disconnect(node, cr.node, cr.edgeID);
        }
        myNodes.remove(node);
        HashSet ofType = (HashSet) myNodesByType.get(Integer.valueOf(node.typeID));
        if (ofType != null)
            ofType.remove(node);
        // Drops it from the other pending sets, so a node added and removed in one batch is
        // reported only as deleted.
        myAddedNodes.remove(node);
        myAugmentedNodes.remove(node);
        myReducedNodes.remove(node);
        myDeletedNodes.add(node);
        // Its costs must leave the cached sum once it is out of myNodes.
        if (node instanceof ConventionalConstraint)
            myCostFunction.updateGlobalCosts();
    }

    /**
     * Nothing stops duplicates: calling this twice gives two parallel edges with the same id, and
     * each disconnect removes one of them.
     */
    public void connect(Node a, Node b, int edgeID) {
        a.connections.add(new ConnectionReference(b, edgeID));
        b.connections.add(new ConnectionReference(a, edgeID));
        recordChange(a, myAugmentedNodes);
        recordChange(b, myAugmentedNodes);
        // Both connection lists are updated before the callback, so connectNode already sees the
        // edge. Only constraint–variable pairs notify; other pairs, including edges to object
        // constraints, do not.
        if (a instanceof ConventionalConstraint && b instanceof Variable)
            ((ConventionalConstraint) a).connectNode(new ConnectionReference(b, edgeID), new ConnectionReference(a, edgeID));
        else if (b instanceof ConventionalConstraint && a instanceof Variable)
            ((ConventionalConstraint) b).connectNode(new ConnectionReference(a, edgeID), new ConnectionReference(b, edgeID));
    }

    /** Removes one edge of the type between a and b; does nothing if there is none. */
    public void disconnect(Node a, Node b, int edgeID) {
        // If a holds no such edge, nothing changes and nothing is recorded. The second call relies
        // on b mirroring a's edge.
        if (!removeConnection(a, b, edgeID))
            return;
        removeConnection(b, a, edgeID);
        recordChange(a, myReducedNodes);
        recordChange(b, myReducedNodes);
        if (a instanceof ConventionalConstraint && b instanceof Variable)
            ((ConventionalConstraint) a).disconnectNode(new ConnectionReference(b, edgeID), new ConnectionReference(a, edgeID));
        else if (b instanceof ConventionalConstraint && a instanceof Variable)
            ((ConventionalConstraint) b).disconnectNode(new ConnectionReference(a, edgeID), new ConnectionReference(b, edgeID));
    }

    /**
     * Removes only the first match, so one of two parallel edges stays.
     */
    private boolean removeConnection(Node from, Node to, int edgeID) {
        Iterator it = from.connections.iterator();
        while (it.hasNext()) {
            ConnectionReference cr = (ConnectionReference) it.next();
            if (cr.node == to && cr.edgeID == edgeID) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** Sets the value, clipped to the variable's bounds, and tells the connected constraints. */
    public void setVariable_internal(Variable variable, double value) {
        // oldValue is read before the write and passed to update. Example: bounds [0, 10] and
        // value 15 store 10, and each connected constraint gets update with the old value.
        double oldValue = variable.value();
        variable.setValue_internal(Math.max(variable.lowerBound, Math.min(variable.upperBound, value)));
        recordChange(variable, myReducedNodes);
        // Runs once per edge, so a constraint joined by two edges is told twice, once for each
        // edge id.
        for (int i = 0; i < variable.connections.size(); i++) {
            ConnectionReference cr = (ConnectionReference) variable.connections.elementAt(i);
            if (cr.node instanceof ConventionalConstraint)
                ((ConventionalConstraint) cr.node).update(oldValue, new ConnectionReference(variable, cr.edgeID), new ConnectionReference(cr.node, cr.edgeID));
        }
    }

    /** Nodes added or deleted in this batch are reported only as such. */
    private void recordChange(Node node, LinkedHashSet changed) {
        if (!myAddedNodes.contains(node) && !myDeletedNodes.contains(node))
            changed.add(node);
    }

    /**
     * Hands the changes collected since the last call to the structural-constraint management, as
     * (added, deleted, augmented, reduced), and starts a new batch.
     */
    public void commitChanges() {
        // The old sets are kept in locals so they can still be handed over after the fields are
        // replaced.
        LinkedHashSet added = myAddedNodes;
        LinkedHashSet deleted = myDeletedNodes;
        LinkedHashSet augmented = myAugmentedNodes;
        LinkedHashSet reduced = myReducedNodes;
        // Fresh sets before the call, so changes made while the management works fall into the
        // next batch.
        myAddedNodes = new LinkedHashSet();
        myDeletedNodes = new LinkedHashSet();
        myAugmentedNodes = new LinkedHashSet();
        myReducedNodes = new LinkedHashSet();
        if (myStructuralConstraintManagement != null)
            myStructuralConstraintManagement.checkChangedNodes(added, deleted, augmented, reduced);
    }

    /**
     * Uses the cached conventional sum and does not recompute it.
     */
    public long getGlobalCosts() {
        long costs = myCostFunction.getCosts();
        if (myStructuralConstraintManagement != null)
            costs += myStructuralConstraintManagement.getCosts();
        return costs;
    }

    /**
     * Repairs one randomly chosen violated constraint per step until no costs are left or
     * maxSteps steps are done. Returns whether all costs are gone.
     */
    public boolean search(int maxSteps) {
        // Delivers changes made since the last commit, so structural costs are current before the
        // first test.
        commitChanges();
        int steps = 0;
        while (getGlobalCosts() > 0 && steps < maxSteps) {
            // Rebuilt every step because each repair changes what is violated. Violated
            // conventional constraints and violated structural instances are equally likely to be
            // picked.
            Vector candidates = new Vector();
            Iterator it = myNodes.iterator();
            while (it.hasNext()) {
                Object node = it.next();
                if (node instanceof ConventionalConstraint && ((ConventionalConstraint) node).getCosts() > 0)
                    candidates.add(node);
            }
            if (myStructuralConstraintManagement != null)
                candidates.addAll(myStructuralConstraintManagement.getViolatedInstances());
            // Stops early if costs stay above zero but nothing is listed as violated, for example
            // when the cached sum is stale.
            if (candidates.isEmpty())
                break;
            Object chosen = candidates.elementAt(random.nextInt(candidates.size()));
            if (chosen instanceof ConventionalConstraint)
                improveOneCost((ConventionalConstraint) chosen);
            else
                ((StructuralConstraintInstance) chosen).repair();
            // Delivers the repair's edits so the next cost test includes their structural effect.
            commitChanges();
            steps++;
        }
        return getGlobalCosts() == 0;
    }

    /**
     * Needs at least one positive entry in costs. If there is none, violated is empty and
     * nextInt(0) throws IllegalArgumentException.
     */
    private void improveOneCost(ConventionalConstraint constraint) {
        Vector violated = new Vector();
        for (int i = 0; i < constraint.costs.length; i++) {
            if (constraint.costs[i] > 0)
                violated.add(Integer.valueOf(i));
        }
        // Example: costs {0, 3, 5} give violated [1, 2], and each of them is picked with
        // probability 1/2, whatever its size.
        int costID = ((Integer) violated.elementAt(random.nextInt(violated.size()))).intValue();
        constraint.improveCosts(costID);
    }
}
