/*
 * Type-graph NAC that indexes each match by node. Its own testAC, and instance NACs through
 * registerMatch, store a pair of main-part frame and matched nodes under every node of the match.
 * When nodes are deleted, the pairs touching them are dropped from all their nodes, and the frames
 * go to the SCTDockingGraph as improved matches. Added nodes start new searches, but only for
 * unconnected NAC parts.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type;

import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.GraphPartFrame;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.UnconnectedACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.SCTDockingGraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraphPart;
import com.mitatia.dragonbreath.utilities.Pair;
import com.mitatia.dragonbreath.utilities.SetHashtable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class TypeDockingNAC extends ApplicationCondition {
	//Speichert zu jedem Knoten die Matches der TypeDockingNAC, in denen er vorkommt
	SetHashtable searchedMatches = new SetHashtable();

	public TypeDockingNAC(SCTDockingGraph mainGraph) {
		super(mainGraph);
		mainGraph.addNAC(this);
	}

	public void registerMatch(GraphPartFrame frame, Collection nodes) {
		// All nodes of a match share one Pair instance, which lets removeMatch drop it everywhere.
		// For example, frame F with nodes {a, b} gives a and b each the entry (F, {a, b}).
		Pair pair = new Pair(frame, nodes);
		Iterator iter = nodes.iterator();
		while (iter.hasNext()) {
			Node node = (Node) iter.next();
			searchedMatches.add(node, pair);
		}
	}
    
    @Override
    public boolean testAC(GraphPartFrame frame) {
    	// Interpretations are reset on both outcomes. The NAC holds, returning true, only when not
    	// all parts were found.
    	boolean foundParts = findAllParts(); 
		if(foundParts){
			Set matchedNodes = new HashSet();
			Iterator it = allParts.iterator();
			while(it.hasNext()){
				MovableSubgraphPart part = (MovableSubgraphPart)it.next();
				Set nodeSet = part.getInterpretedNodes().keySet();
				matchedNodes.addAll(nodeSet);
			}
			registerMatch(frame, matchedNodes);
		}
		resetInterpretations();
		return !foundParts;
    }

	@Override
	public boolean testPartAC(GraphPartFrame acGraphPart) {
		// Always false, so this NAC is evaluated only as a whole through testAC.
		return false;
	}

	protected void checkDeletedNodes(Set deletedNodes){
		try{
			Vector affectedGraphFrames = new Vector();
			// If the graph is not an SCTDockingGraph, this cast throws and the match bookkeeping
			// is skipped; the unconnected parts below are still checked.
			SCTDockingGraph container = (SCTDockingGraph)mySCGraph;
			Object pairSet;
			Iterator it = deletedNodes.iterator();
			while(it.hasNext()){
				Node node = (Node) it.next();
				pairSet = searchedMatches.get(node);
				if (pairSet !=null){
					// The key goes first; removeMatch then clears the same pair from the other
					// nodes of the match.
					searchedMatches.removeKey(node); 
					//ein Knoten kann auf ein einzelnes Pärchen oder auf eine Menge von Pärchen verweisen
					if (pairSet instanceof Set){
						Iterator pairIt = ((Set)pairSet).iterator();
						while(pairIt.hasNext()){
							Pair pair = (Pair)pairIt.next();
							removeMatch(pair);
							// A frame can appear more than once here when several removed pairs
							// share it.
							affectedGraphFrames.add(pair.first);
						}
					}else{
						Pair pair = (Pair)pairSet;
						removeMatch(pair);
						affectedGraphFrames.add(pair.first);
					}
				}
			}
			container.registerImprovedMainPartMatches(affectedGraphFrames);
		}catch(ClassCastException e){}
		Iterator partsIt = allParts.iterator();
		while(partsIt.hasNext()){
		    try{
		    	((UnconnectedACPart)partsIt.next()).testForDeletedSeeds(deletedNodes);
		    }catch(ClassCastException e){
		        //nur unverbundene Teile werden geprüft
		    }
		}
	}
	
	protected void checkNewNodes(Set addedNodes) {
		//nur für unverbundene NAC-Teile
		Iterator it = allParts.iterator();
		while(it.hasNext()){
			Object part = it.next();
			// Only TypeDockingUnconnectedNACPart parts search the added nodes; other parts are
			// skipped.
			if(part instanceof TypeDockingUnconnectedNACPart){
				findNewMatchesForPart((TypeDockingUnconnectedNACPart)part, addedNodes);
			}
		}
	}

	private void checkReducedNodes(Set deletedNodes, SetHashtable affectedNodes) {
		// affectedNodes is not consulted; only deletion handling runs.
		checkDeletedNodes(deletedNodes);
	}

	/** entfernt das Pärchen aus den Sets aller Knoten, die im Pärchen enthalten sind */
	private void removeMatch(Pair toBeRemoved) {
		// The pair's second element must be a Set, which both testAC methods that build pairs
		// supply.
		Iterator partNodeIt = ((Set)toBeRemoved.second).iterator();
		//adapt search results:
		while (partNodeIt.hasNext()) {
			Node node = (Node) partNodeIt.next();
			searchedMatches.remove(node, toBeRemoved);
		}
	}
}
