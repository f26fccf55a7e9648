/*
 * Implements an application-condition part with no links to main parts. It collects the main-part
 * frames registered as lacking it, and tests itself by finding one embedding of all parts
 * regardless of the frame it is given.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.GraphPartFrame;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.PartFrameContainer;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.UnconnectedMovableSubgraphPart;

abstract public class UnconnectedACPart extends UnconnectedMovableSubgraphPart
        implements ApplicationConditionPart {
    /**
     * Filled by registerMainPartFrame; null frames are skipped.
     */
    protected PartFrameContainer mainPartsMissingThisACPart = new PartFrameContainer();

    public UnconnectedACPart(ApplicationCondition myAC) {
        super(myAC);
    }

    public ApplicationCondition getApplicationCondition() {
        // The cast holds because the constructor passes the ApplicationCondition on as the
        // subgraph.
        return (ApplicationCondition) mySubgraph;
    }

    public void registerMainPartFrame(GraphPartFrame newGraphFrame) {
        if (newGraphFrame != null) mainPartsMissingThisACPart.add(newGraphFrame);
    }

    public boolean testAC(GraphPartFrame mainPartFrame) {
        return findOneEmbeddingAllParts();
    }

    /**
     * For an unconnected part, the part test is the same as the full test.
     */
    public boolean testPartAC(GraphPartFrame aPF) {
        return testAC(aPF);
    }


}
