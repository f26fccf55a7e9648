/*
 * Instance-graph PAC that rechecks its parts against two node sets. A part whose current embedding
 * uses one of the nodes is reset and searched again. A part that finds no new embedding reports a
 * missing match to its type-graph partner, and the check fails.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.instance;

import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.DockingGraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraphPart;

import java.util.Iterator;
import java.util.Set;

/**
 * 'Instance' steht für 'Instanz in einem Graphen'.
 */
public class InstanceDockingPAC extends ApplicationCondition {

	public InstanceDockingPAC(DockingGraph mainGraph) {
		super(mainGraph);
		mainGraph.addPAC(this);
	}
	
    public boolean checkAC(Set nodes1, Set nodes2) {
    	boolean allFine = true;
		Iterator it = allParts.iterator();
		MovableSubgraphPart nextPart;
		while(it.hasNext() && allFine){
			nextPart = (MovableSubgraphPart)it.next();
			// Short-circuit: nodes2 is checked only when nodes1 passed, and the first failing part
			// ends the loop.
			allFine = checkPart(nextPart, nodes1) 
				   && checkPart(nextPart, nodes2);
		}
		return allFine;
    }
    
    private boolean checkPart(MovableSubgraphPart part, Set nodes){
        Node nextNode;
    	boolean allFine = true;
		Iterator it = nodes.iterator();
        while(it.hasNext() && allFine){
			nextNode = (Node)it.next();
	        // Nodes outside the part's current interpretation leave it untouched, so an empty set
	        // or an unaffected part returns true; after a reset, later nodes are tested against
	        // the new embedding.
	        if(part.partContainsInterpretation(nextNode)){
	            part.resetInterpretations();
	            // Reporting a failed re-search requires the part to be an InstanceDockingPACPart.
	            if(!part.findOneEmbeddingAllParts()){
	                //kein neues Embedding gefunden: fehlenden Match melden
	                ((InstanceDockingPACPart)part).registerMissingMatch();
	                allFine = false;
	            }
	        }
        }
        return allFine;
    }
}
