package com.mitatia.dragonbreath.structuralConstraintHandling.graph;

import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.structuralConstraintHandling.NodeChangedInterface;
import com.mitatia.dragonbreath.structuralConstraintHandling.StructuralConstraintManagement;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Base of docking and test graphs: its parts and application conditions, and which SCNode uses
 * which node. A node is used by one SCNode only, except by SCNodes linked to each other.
 */
public abstract class StructuralConstraintGraph implements NodeChangedInterface {
    /**
     * Maps each interpreting Node to the SCNode using it, so every node has at most one entry at
     * graph level.
     */
    public Map interpretedNodes = new HashMap();
    public Collection NACs = new Vector();
    public Collection PACs = new Vector();
    public Vector mainParts = new Vector();
    public StructuralConstraintManagement mySCM;

    public StructuralConstraintGraph() {
    }

    public void addInterpretation(Node interpretation, SCNode node) {
        // The first SCNode to claim a node keeps the entry. Later claims are ignored, so a linked
        // SCNode only gets the entry through removeInterpretation.
        if (!interpretedNodes.containsKey(interpretation)) {
            interpretedNodes.put(interpretation, node);
        }
    }

    /**
     * A linked SCNode that still holds the node takes the entry over.
     */
    public void removeInterpretation(Node interpretation, SCNode node) {
        // Only the SCNode holding the entry can release it. A removal by any other SCNode leaves
        // the map unchanged.
        if (interpretedNodes.get(interpretation) == node) {
            interpretedNodes.remove(interpretation);
            for (Iterator it = node.innerGraphLinks.iterator(); it.hasNext(); ) {
                SCNode linked = (SCNode) it.next();
                if (linked.interpretation == interpretation) {
                    // The first linked SCNode with the same interpretation takes over. Without
                    // this, the node would look free although it is still in use.
                    interpretedNodes.put(interpretation, linked);
                    return;
                }
            }
        }
    }

    /**
     * True when the node is already used by another SCNode of this graph.
     */
    public boolean tryInterpretation(Node interpretation, SCNode node) {
        SCNode user = (SCNode) interpretedNodes.get(interpretation);
        // A node held by the asking SCNode itself, or by one linked to it, counts as free.
        return user != null && user != node && !user.isLinkedTo(node);
    }

    public StructuralConstraintGraphPart getOneMainPart() {
        // Null when the graph has no main part.
        return mainParts.isEmpty() ? null : (StructuralConstraintGraphPart) mainParts.firstElement();
    }

    public void addNAC(ApplicationCondition nac) {
        NACs.add(nac);
    }

    public void addPAC(ApplicationCondition pac) {
        PACs.add(pac);
    }

    /**
     * Takes the interpretations of a graph with the same structure, pairing main parts and
     * application conditions by position.
     */
    public void copyInterpretations(StructuralConstraintGraph graph) {
        copyPairwise(mainParts, graph.mainParts);
        copyPairwise(NACs, graph.NACs);
        copyPairwise(PACs, graph.PACs);
    }

    private void copyPairwise(Collection parts, Collection copiedParts) {
        Iterator copied = copiedParts.iterator();
        // Pairs the elements by iteration order. The copied collection needs at least as many
        // elements as this one, or next() throws NoSuchElementException.
        for (Iterator it = parts.iterator(); it.hasNext(); ) {
            ((StructuralConstraintGraphPart) it.next()).copyInterpretations(
                    (StructuralConstraintGraphPart) copied.next());
        }
    }
}
