package com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type;

import com.mitatia.dragonbreath.constraintgraph.NodeType;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.GraphPartFrame;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.PartFrameContainer;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.SCTDockingGraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraphPart;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** handles one part of an application condition (non negativ) and manage all parts, that this part could be missing 
 */
public class TypeDockingPartPACPart extends MovableSubgraphPart implements
        TypeDockingACPart {
    // main parts, that are missing this part
    protected PartFrameContainer mainPartsMissingThisACPart = new PartFrameContainer();

    /**
     * @param ac application condition, this part is from
     */
    public TypeDockingPartPACPart(ApplicationCondition ac) {
        super(ac);
    }

    public ApplicationCondition getApplicationCondition() {
        return (ApplicationCondition) mySubgraph;
    }
    
    public Set getSearchedNodes(NodeType typeID) {
//      returns the searched nodes only while main parts are missing this part, otherwise no nodes
        Set result;
        // Searched nodes are only handed out while some main part is still missing this part; once
        // none is left, the cache is cleared so the same nodes are not searched again and again.
        if (searchedNodes.size() > 0) {
//          searchedNodes are container for nodes, that triggered searching for rightInterpretations
//          if no main part is found, that is missing this AC, then there is no need to search
//          these nodes again and again
            if (mainPartsMissingThisACPart.size() > 0) {
                result = searchedNodes.getNodes(typeID);
            } else {
                searchedNodes.clear();
                result = new HashSet(0);
            }

        } else {
            result = new HashSet(0);
        }
        return result;
    }

    public void checkWrongMainParts() {
//      check all main parts, that missed this part
        Collection wrongMainParts = mainPartsMissingThisACPart
                .extractFittingParts(getInnerGraphLinkNodes());
        // Improved matches can only be reported to a docking graph; with any other graph the
        // extracted frames are dropped.
        if (mySCGraph instanceof SCTDockingGraph) {
            ((SCTDockingGraph) mySCGraph).registerImprovedMainPartMatches(wrongMainParts);
        }
    }

    /**
     * Returns true only while main parts are still missing this part, which makes the caller keep
     * looking for further embeddings.
     */
    public boolean handleMatch() {
        checkWrongMainParts();
        return mainPartsMissingThisACPart.size() > 0;
    }

    public void registerMainPartFrame(GraphPartFrame frame) {
        mainPartsMissingThisACPart.add(frame);
        // The nodes are copied into searchedNodes only once, when the first missing main part is
        // registered; later frames reuse that set.
        if (searchedNodes.size() == 0) {
            searchedNodes.addNodes(nodes);
        }
    }

    /**
     *  checks the application condition; if it fails, the frame is registered at this part and all intersecting parts
     **/
    public boolean testAC(GraphPartFrame frame) {
        // On failure the frame is registered both here and at every intersecting part, so any of
        // them can report it when a later match turns up.
        boolean result = findOneEmbeddingAllParts();
        if (!result) {
            registerMainPartFrame(frame);
            for (Iterator it = this.getIntersectingPartsIterator(); it.hasNext(); ) {
                TypeDockingACPart typeDockingACPart = ((TypeDockingACPart) it.next());
                typeDockingACPart.registerMainPartFrame(frame);
            }
        }
        return result;
    }

    public boolean testPartAC(GraphPartFrame frame) {
        // A frame whose graph part has no inner link to this part cannot be affected by it, so the
        // condition counts as fulfilled.
        if (!innerGraphLinks.containsKey(frame.myGraphPart)) {
            return true;
        } else {
            return testAC(frame);
        }
    }
}
