/*
 * Tests whether an application condition, which is a movable subgraph attached to the main parts
 * of a structural constraint graph, can be embedded. testAC finds all parts and then resets
 * interpretations, so a test leaves no embedding behind. A connected main part is looked up once
 * through the condition's own parts, falls back to the graph's main part, and is then cached.
 * getHashCodeString turns the current node interpretations into one digit string.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition;

import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.structuralConstraintHandling.StructuralConstraintInstance;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.GraphPartFrame;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.PartFrameContainer;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCNode;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.StructuralConstraintGraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.StructuralConstraintGraphPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraphPart;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A MovableSubgraph with interPartLinks.
 */
public class ApplicationCondition
        extends MovableSubgraph {
    /**
     * Returned by numberOfConnectedMainParts(). Nothing in this class assigns it, so it stays 0
     * unless other code sets it.
     */
    public int numberOfConnectedMainParts;
    /**
     * indicates which MainParts are not fulfilling the AC.
     */
    PartFrameContainer mainPartsMissingAnACPart = new PartFrameContainer();
    StructuralConstraintInstance myInstance;
    /**
     * Lazy cache for getAnyConnectedMainPartFrame. Once set it is never recomputed, even if the
     * parts' connections change.
     */
    private StructuralConstraintGraphPart aConnectedMainPart;

    public ApplicationCondition(StructuralConstraintGraph mySCG) {
        super(mySCG);
    }

    public GraphPartFrame getAnyConnectedMainPartFrame() {
        // Parts are scanned in iterator order until one reports a connected graph part. If none
        // does, the graph's own main part is used. If that is also null, the return statement
        // dereferences null and throws NullPointerException.
        if (aConnectedMainPart == null) {
            StructuralConstraintGraphPart aPotentialConnectedMainPart = null;
            Iterator allPartsIt = allParts.iterator();
            while ((allPartsIt.hasNext() && aPotentialConnectedMainPart == null))
                aPotentialConnectedMainPart = ((MovableSubgraphPart) allPartsIt.next()).getOneConnectedGraphPart();
            if (aPotentialConnectedMainPart == null) aPotentialConnectedMainPart = mySCGraph.getOneMainPart();
            aConnectedMainPart = aPotentialConnectedMainPart;
        }
        return aConnectedMainPart.getInnerGraphFrame();
    }

    /**
     * @return String: concatenation of hashCodes of all Nodes, which are
     * interpreted by AT-Nodes.
     */
    public String getHashCodeString() {
        // Digits are appended with no separator. For example, interpretations with hash codes 12
        // and 345 give "12345". Inner link nodes come first, then inter-graph link nodes, each
        // group in its set's iteration order.
        String retValue = new String();

        Iterator innersIt = getInnerGraphLinkNodesIterator();
        while (innersIt.hasNext()) {
            SCNode aPotentialInner = (SCNode) innersIt.next();
            Node interpretation = aPotentialInner.getInterpretation();
            // Every inner link node must be interpreted when this is called, otherwise an Error is
            // thrown.
            if (interpretation == null) throw new Error(
                    "The graph contained a node without interpretation!");
            retValue = retValue.concat(String.valueOf(interpretation.hashCode()));
        }
        // The cast requires interGraphLinks to be a HashSet at runtime. Any other Set type throws
        // ClassCastException.
        HashSet outerNodes = (HashSet) interGraphLinks;

        for (Iterator iter = outerNodes.iterator(); iter.hasNext(); ) {
            SCNode aPotentialOuter = (SCNode) iter.next();
            Node interpretation = aPotentialOuter.getInterpretation();
            if (interpretation == null) throw new Error(
                    "The graph contained a node without interpretation!");
            retValue = retValue.concat(String.valueOf(interpretation.hashCode()));
        }

        return retValue;

    }

    public Set getInnerGraphLinkNodes() {
        return null;
    }

    /**
     * Concrete conditions must override this; the base version always throws.
     */
    public boolean handleMatch() {
        throw new Error(
                "handleMatch should be implemented in concrete ApplicationCondition");
    }

    public boolean testAC() {
        return testAC(getAnyConnectedMainPartFrame());
    }

    public boolean testAC(GraphPartFrame aPF) {
        // The result is saved before resetInterpretations, so the caller gets the search outcome
        // while the condition's nodes are left uninterpreted.
        boolean result = findAllParts();
        resetInterpretations();
        return result;

    }

    /**
     * The base implementation accepts every frame.
     */
    public boolean testPartAC(GraphPartFrame aPF) {
        return true;
    }

    int numberOfConnectedMainParts() {
        return numberOfConnectedMainParts;
    }
}
