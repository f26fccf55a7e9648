/*
 * Instance-graph NAC that is paired with a type-graph NAC. copyInterpretations must run first: it
 * binds the type NAC, one of that NAC's connected main-part frames and, by position, the
 * unconnected parts. testAC then tries to embed every part. When all parts embed, the union of
 * their interpreted nodes is reported to the type NAC as a match for that frame, and the condition
 * fails.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.instance;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.GraphPartFrame;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.StructuralConstraintGraphPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.DockingGraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type.TypeDockingNAC;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraphPart;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * 'Instance' steht für 'Instanz in einem Graphen'.
 * Gefundene Matches werden an die zugehörige TypeDockingNAC gemeldet.
 */
public class InstanceDockingNAC extends ApplicationCondition {
    GraphPartFrame typeMainPartFrame;
    TypeDockingNAC typeNAC;

    public InstanceDockingNAC(DockingGraph mainGraph) {
        super(mainGraph);
        mainGraph.addNAC(this);
    }
    
    @Override
	public void copyInterpretations(StructuralConstraintGraphPart acpart) {
		// testAC reads both fields set here, so this method has to run before testAC.
		typeNAC = (TypeDockingNAC)acpart;
		typeMainPartFrame = typeNAC.getAnyConnectedMainPartFrame();
		
		Iterator myParts = allParts.iterator();
		Iterator otherParts = ((ApplicationCondition)acpart).allParts.iterator();
		while(myParts.hasNext()){
			if(!otherParts.hasNext()){
				throw new Error("ApplicationConditions should have the same stucture.");
			}
			// Parts are paired by position. If the own part is not an unconnected part, the cast
			// fails before the partner is read, so the catch reads the partner to keep both
			// iterators in step. Connected parts get nothing copied.
			try{
				((InstanceDockingUnconnectedNACPart)myParts.next()).copyInterpretations((StructuralConstraintGraphPart)otherParts.next());
			}catch(ClassCastException e){
				otherParts.next();
			}
		}
	}
    
    public boolean testAC() {
    	boolean allPartsEmbedded=true;
    	
		Iterator partsIt = allParts.iterator();
		// Stops at the first part without an embedding. For example, with parts A and B where A
		// embeds and B does not, nothing is reported and true is returned.
		while(partsIt.hasNext() && allPartsEmbedded){
			allPartsEmbedded = ((MovableSubgraphPart)partsIt.next()).findOneEmbeddingAllParts();
		}

		if(allPartsEmbedded){
			Set matchedNodes = new HashSet();
			Iterator it = allParts.iterator();
			while(it.hasNext()){
				MovableSubgraphPart part = (MovableSubgraphPart)it.next();
				Set nodeSet = part.getInterpretedNodes().keySet();
				matchedNodes.addAll(nodeSet);
			}
			typeNAC.registerMatch(typeMainPartFrame, matchedNodes);
		}
		// A NAC holds when its pattern is absent, hence the negation.
		return !allPartsEmbedded;
    }
}
