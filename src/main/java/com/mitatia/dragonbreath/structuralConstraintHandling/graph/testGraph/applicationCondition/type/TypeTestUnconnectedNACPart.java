package com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.applicationCondition.type;

import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.structuralConstraintHandling.NodeChangedInterface;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCNode;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.UnconnectedACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraphPart;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TypeTestUnconnectedNACPart extends UnconnectedACPart implements NodeChangedInterface {

	/**
	 * Enthält während einer Überprüfung die neu eingefügten Knoten,
	 * welche bereits als Seeds für die Suche verwendet wurden.
	 */
	HashSet allreadyCheckedNewNodes = new HashSet();
	
	/**
	 * Ist während der Einbettungssuche ausgehend von neuen Knoten gesetzt.
	 */
	boolean searchWithoutChecked = false;

	public TypeTestUnconnectedNACPart(ApplicationCondition myACGraph) {
		super(myACGraph);
	}

	
    public SCNode addNode(int itemID, boolean isSeed) {
    	SCNode node = super.addNode(itemID, isSeed);
    	if (!isSeed)
    		searchedNodes.addNode(node);
    	return node;
    }

    /**
     * Order matters: added nodes first, then seeds removed for deleted nodes, then augmented nodes
     * rechecked as if new.
     */
    public void checkChangedNodes(Set addedNodes, Set deletedNodes, Set augmentedNodes, Set reducedNodes) {
    	checkNewNodes(addedNodes);
    	testForDeletedSeeds(deletedNodes);
    	checkNewNodes(augmentedNodes);
    }
	
    protected void checkNewNodes(Set newNodes) {
		// Knoten zuerst nach Häufigkeit sortieren
		sortNodesByFrequency(newNodes);
    	
		// Each new node is tried as every compatible seed, and every embedding from it is
		// registered, not just the first.
		Iterator iter = newNodes.iterator();
		while (iter.hasNext()) {
			Node newNode = (Node)iter.next();
			
			// Nun muessen alle passenden Seeds ermittelt werden.
			Iterator seedIter = getSearchedNodes(newNode).iterator();
			while (seedIter.hasNext()) {
				SCNode seed = (SCNode)seedIter.next();
				boolean setInterpretationResult = seed.setInterpretation(newNode);
				if (setInterpretationResult) {
					boolean firstEmbeddingFound = findOnePartEmbeddingWithoutCheckedNodes(seed);
					if (firstEmbeddingFound) {
						
						// gefundene Einbettung als gueltig registrieren
						registerSeedInterpretation();
						
						// alle weiteren gueltigen Einbettungen erkennen und registrieren
						while (findNextPartEmbeddingWithoutCheckedNodes(seed)) {
							registerSeedInterpretation();
						}
					}
				} 
			}
			// Recorded after its own search, so later searches from other new nodes skip it and
			// the same embedding is not registered twice; e.g. two new nodes A then B: B's search
			// ignores A.
			allreadyCheckedNewNodes.add(newNode);
		}
		
		// Protokoll der ueberprueften neuen Knoten loeschen
		allreadyCheckedNewNodes.clear();		
    }

    protected boolean findOnePartEmbeddingWithoutCheckedNodes(SCNode seed) {
    	MovableSubgraphPart part = (MovableSubgraphPart)seed.myGraphPart;
    	// The flag is set only for this single search and reset right after, so ordinary searches
    	// still see every node.
    	searchWithoutChecked = true;
    	boolean result = part.findOneEmbedding(seed);
    	searchWithoutChecked = false;
    	return result;
    }

    private boolean findNextPartEmbeddingWithoutCheckedNodes(SCNode seed) {
    	MovableSubgraphPart part = (MovableSubgraphPart)seed.myGraphPart;
    	// Same flag handling as the first search, keeping continued enumeration limited to
    	// unchecked nodes.
    	searchWithoutChecked = true;
    	boolean result = part.findNextEmbedding();
    	searchWithoutChecked = false;
    	return result;
    }
    


@Override
public boolean handleMatch() {
	// Always false: matches here are handled through registered seed interpretations.
	return false;
}

    /**
     * New nodes already checked in this notification are taken as used while searchWithoutChecked
     * is set.
     */
    public boolean tryInterpretation(Node n, SCNode sCN) {
      if (searchWithoutChecked && allreadyCheckedNewNodes.contains(n)) return true;
      return super.tryInterpretation(n, sCN);
    }
}
