/*
 * Keeps costs current for one docking-graph match as graph batches arrive, and repairs the graph
 * on request. checkChangedNodes passes each batch to the docking graph, then to the remembered
 * fitting test graph. Costs are recomputed only when that fit no longer holds. repair completes
 * the first invalid test graph, reusing constraints with spare connections or creating nodes
 * through GraphRepairer, then connects the missing edges through the search control and commits.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling;

import com.mitatia.dragonbreath.Registry;
import com.mitatia.dragonbreath.constraintgraph.ConventionalConstraint;
import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.constraintgraph.ObjectConstraint;
import com.mitatia.dragonbreath.graphRepair.GraphRepairer;
import com.mitatia.dragonbreath.graphRepair.RepairPlan;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.PartFrameContainer;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCNode;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.SCIDockingGraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.TestGraph;
import com.mitatia.dragonbreath.utilities.IntValue;
import com.mitatia.dragonbreath.utilities.Pair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.Vector;

/**
 * One match of a structural constraint's docking graph. Its costs are 0 while one of the type's
 * test graphs fits the match, else the smallest match error of the test graphs.
 */
public class StructuralConstraintInstance {
    /**
     * Gives repair its search control (gsc) and debug output (dl).
     */
    StructuralConstraintManagement mySCM;
    StructuralConstraintType myType;
    SCIDockingGraph myDockingGraph;
    /**
     * Instance of the test graph that fits, or null.
     */
    TestGraph myTestGraph = null;
    /**
     * Written only by testCosts.
     */
    long costs;

    public StructuralConstraintInstance(StructuralConstraintManagement scm, StructuralConstraintType type,
            SCIDockingGraph dockingGraph) {
        mySCM = scm;
        myType = type;
        myDockingGraph = dockingGraph;
        // Costs are computed at once, so getCosts is valid from construction.
        testCosts();
    }

    public long getCosts() {
        return costs;
    }

    public boolean isValid() {
        return myDockingGraph.isValid();
    }

    public TestGraph getTestGraph() {
        return myTestGraph;
    }

    void checkChangedNodes(Set addedNodes, Set deletedNodes, Set augmentedNodes,
            Set reducedNodes) {
        myDockingGraph.checkChangedNodes(addedNodes, deletedNodes, augmentedNodes, reducedNodes);
        // With an invalid docking graph, costs and the test graph keep their last values.
        if (!isValid()) {
            return;
        }
        // If the remembered test graph survives the batch, costs stay 0 and the test graphs are
        // not searched again.
        if (myTestGraph != null) {
            myTestGraph.checkChangedNodes(addedNodes, deletedNodes, augmentedNodes, reducedNodes);
            if (myTestGraph.isValid()) {
                return;
            }
        }
        testCosts();
    }

    void testCosts() {
        myTestGraph = myType.getTestGraphs().getOneFittingTestGraph(myDockingGraph.getTypeFrames());
        // Example: when one test graph fits, costs are 0 whatever the others' errors are.
        costs = myTestGraph != null ? 0 : myType.getTestGraphs().getStructuralCosts();
    }

    /**
     * Completes the cheapest test graph: each missing SCNode gets an existing node of its type with
     * room for another connection, or else a new one, connected along the SCNode's edges. The
     * nodes are chosen while the embedding is set; the graph is changed after it is reset.
     */
    public void repair() {
        SortedMap invalidGraphs = myType.getTestGraphs().getInvalidTestGraphs();
        // With nothing invalid there is nothing to complete, so only the costs are refreshed.
        if (invalidGraphs.isEmpty()) {
            testCosts();
            return;
        }
        // firstKey is the smallest key of the sorted map.
        TestGraph cheapest = (TestGraph) invalidGraphs.get(invalidGraphs.firstKey());
        PartFrameContainer frames = myDockingGraph.getTypeFrames();
        frames.setAllFrames();
        cheapest.setBiggestEmbedding();
        Vector missing = cheapest.getUninterpretedNodes();
        HashMap chosen = new HashMap();
        for (Iterator it = missing.iterator(); it.hasNext(); ) {
            SCNode node = (SCNode) it.next();
            // Passing chosen keeps one existing node from being given to two missing SCNodes.
            chosen.put(node, findNodeWithRoom(node.typeID, cheapest, chosen));
            for (Iterator edges = node.getEdges().iterator(); edges.hasNext(); ) {
                SCNode neighbour = (SCNode) ((Pair) edges.next()).first;
                if (!missing.contains(neighbour)) {
                    // Neighbours that are already interpreted have their node recorded now,
                    // because interpretations are reset before any edge is made.
                    chosen.put(neighbour, neighbour.getInterpretation());
                }
            }
        }
        cheapest.resetInterpretations();
        frames.resetAllFrames();
        for (Iterator it = missing.iterator(); it.hasNext(); ) {
            SCNode node = (SCNode) it.next();
            // Null means no reusable node was found, which is always the case for variables. A new
            // node, with its base graph, is created and committed at once.
            if (chosen.get(node) == null) {
                RepairPlan plan = new GraphRepairer(mySCM.gsc).addNode(node.typeID);
                plan.repair();
                chosen.put(node, plan.getCreatedNode());
            }
        }
        for (Iterator it = missing.iterator(); it.hasNext(); ) {
            SCNode node = (SCNode) it.next();
            Node interpretation = (Node) chosen.get(node);
            for (Iterator edges = node.getEdges().iterator(); edges.hasNext(); ) {
                Pair edge = (Pair) edges.next();
                Node neighbour = (Node) chosen.get(edge.first);
                int edgeType = ((IntValue) edge.second).value;
                // The isConnected test keeps an edge from being made twice when it is listed from
                // both of its nodes, or when a reused node already has it.
                if (neighbour != null && !interpretation.isConnected(neighbour, edgeType)) {
                    mySCM.gsc.connect(interpretation, neighbour, edgeType);
                    mySCM.dl.print(1, "\n" + myType.getName() + ": connected " + neighbour.getClass().getSimpleName()
                            + " to " + interpretation.getClass().getSimpleName() + " by edge " + edgeType);
                }
            }
        }
        // Delivers the connects as one more batch.
        mySCM.gsc.commitChanges();
    }

    /**
     * An existing constraint of the type that is not yet used by the test graph and has room for
     * another connection; variables are always made new.
     */
    private Node findNodeWithRoom(int typeID, TestGraph testGraph, HashMap chosen) {
        if (typeID == Registry.VARIABLE) {
            return null;
        }
        // Searches in insertion order, so the earliest-added node with room wins.
        for (Iterator it = mySCM.gsc.findConstraints(typeID).iterator(); it.hasNext(); ) {
            Node node = (Node) it.next();
            // A type id that is neither a variable nor a constraint type makes this cast throw
            // ClassCastException.
            int maximum = node instanceof ObjectConstraint ? ((ObjectConstraint) node).getMaximalConnectionNumber()
                    : ((ConventionalConstraint) node).getMaximalConnectionNumber();
            // Example: a maximum of 3 with 2 connections has room, but 3 connections do not. Nodes
            // already in the test graph or already picked are skipped.
            if (node.getConnectionNumber() < maximum && !testGraph.getInterpretedNodes().containsKey(node)
                    && !chosen.containsValue(node)) {
                return node;
            }
        }
        return null;
    }
}
