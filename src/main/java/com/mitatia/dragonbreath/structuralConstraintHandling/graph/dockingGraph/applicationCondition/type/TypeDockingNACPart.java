/*
 * Its test and its part test both succeed only when no embedding of all its parts exists. Frames
 * passed to registerMainPartFrame are kept, except null.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.GraphPartFrame;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.PartFrameContainer;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraphPart;

/**
 * Type-graph NAC part; it records main-part frames that lacked it, and its test holds where the
 * search finds no embedding.
 */
public class TypeDockingNACPart extends MovableSubgraphPart 
	implements TypeDockingACPart {
	protected PartFrameContainer mainPartsMissingThisACPart = new PartFrameContainer();

	public TypeDockingNACPart(ApplicationCondition acpart){
        super(acpart);
    }

	@Override
	public ApplicationCondition getApplicationCondition() {
		return (ApplicationCondition)mySubgraph;
	}
	
    public void registerMainPartFrame(GraphPartFrame pf){
        if(pf != null){
            mainPartsMissingThisACPart.add(pf);
        }
    }

	public boolean testAC(GraphPartFrame acGraphPart) {
		// True when findOneEmbeddingAllParts fails; the frame argument is ignored.
		return !findOneEmbeddingAllParts();
	}

	public boolean testPartAC(GraphPartFrame acGraphPart) {
		return testAC(acGraphPart);
	}
}
