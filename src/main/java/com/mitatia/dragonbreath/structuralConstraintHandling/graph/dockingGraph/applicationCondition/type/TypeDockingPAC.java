/*
 * Type-graph PAC that holds only if every part passes. Parts are tested in order, stopping at the
 * first failure. Parts tested before the failing one have their interpretations reset, so no
 * partial embedding remains. Every part must be a MovableSubgraphPart for the casts here.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.GraphPartFrame;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationConditionPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.SCTDockingGraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraphPart;

import java.util.Iterator;

public class TypeDockingPAC extends ApplicationCondition {

	public TypeDockingPAC(SCTDockingGraph mainGraph) {
		super(mainGraph);
		mainGraph.addPAC(this);
	}
    
    @Override
    public boolean testAC(GraphPartFrame acGraphPart){
		boolean found = true;
		Iterator it = allParts.iterator();
		ApplicationConditionPart nextPart = null;
		while(it.hasNext() && found){
		    nextPart = (ApplicationConditionPart)it.next();
		    found = nextPart.testAC(acGraphPart);
		    // firstMissingPart is an inherited field set on every pass, so after a failure it
		    // names the failing part. For example, with parts P1, P2 and P3 where P2 fails, only
		    // P1 is reset.
		    firstMissingPart = (MovableSubgraphPart)nextPart;
		}
		// When all parts pass, their interpretations are kept.
		if(!found){//irgendein Part wurde nicht gefunden
			Iterator allPartsIt = allParts.iterator();
			while(allPartsIt.hasNext()){
				MovableSubgraphPart part = (MovableSubgraphPart)allPartsIt.next();
				if(part == firstMissingPart){
					break;
				}
				part.resetInterpretations();
			}
		}
		return found;
    }
    
    @Override
    public boolean testPartAC(GraphPartFrame acGraphPart){
		dl.print(3, "\ntestPartAC ");
    	boolean found = true;
    	// This local shadows the inherited field and is set only when a part fails.
    	ApplicationConditionPart firstMissingPart = null;
		Iterator it = allParts.iterator();
		while(it.hasNext() && found){
		    ApplicationConditionPart nextPart = (ApplicationConditionPart)it.next();
		    found = nextPart.testPartAC(acGraphPart);
			if(!found){ //irgendein Part wurde nicht gefunden
				firstMissingPart = nextPart;
			}
		}
		// This loop also runs on success. firstMissingPart then stays null, so every part is
		// reset.
		Iterator allPartsIt = allParts.iterator();
		while(allPartsIt.hasNext()){
			MovableSubgraphPart part = (MovableSubgraphPart)allPartsIt.next();
			if(part == firstMissingPart){
				break;
			}
			part.resetInterpretations();
		}
		return found;
    }

}
