package com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.GraphPartFrame;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.PartFrameContainer;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.UnconnectedACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.SCTDockingGraph;

import java.util.Collection;
import java.util.Iterator;

/** handles one unconnected part of an application condition (non negativ) and manage all parts, that this part could be missing 
 */
public class TypeDockingUnconnectedPACPart extends UnconnectedACPart implements
        TypeDockingACPart {
    // main parts, that are missing this part
    protected PartFrameContainer mainPartsMissingThisACPart = new PartFrameContainer();
    
    /**
     * @param ac application condition, this part is from
     */
    public TypeDockingUnconnectedPACPart(ApplicationCondition ac) {
        super(ac);
    }

    public ApplicationCondition getApplicationCondition() {
        return (ApplicationCondition) mySubgraph;
    }

    public void checkWrongMainParts() {
        Collection wrongMainParts = mainPartsMissingThisACPart
                .extractFittingParts(getInnerGraphLinkNodes());
        if (mySCGraph instanceof SCTDockingGraph) {
            ((SCTDockingGraph) mySCGraph).registerImprovedMainPartMatches(wrongMainParts);
        }
    }

    /**
     * Wrong main parts are reported first, then the seed is kept; always returns true so the
     * search goes on.
     */
    public boolean handleMatch() {
        checkWrongMainParts();
//      keep the seed interpretation, so it can be used if seeds lose their interpretation
        registerSeedInterpretation();
        return true;

    }

    public void registerMainPartFrame(GraphPartFrame frame) {
        mainPartsMissingThisACPart.add(frame);
        // The nodes are copied into searchedNodes only when the first missing main part is
        // registered.
        if (searchedNodes.size() == 0) {
            searchedNodes.addNodes(nodes);
        }
    }

    /**
     *  checks the application condition; if it fails, the frame is registered at this part and all intersecting parts
     **/
    public boolean testAC(GraphPartFrame frame) {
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
        // Frames whose graph part is not among the inner link parts are not affected and pass
        // unchanged.
        if (!getInnerGraphLinkParts().contains(frame.myGraphPart)) {
            return true;
        } else {
            return testAC(frame);
        }
    }
}
