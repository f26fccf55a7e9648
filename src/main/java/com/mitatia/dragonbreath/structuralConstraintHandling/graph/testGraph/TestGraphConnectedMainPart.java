/*
 * A movable-subgraph part used as a main part; it stores the application conditions passed to
 * addAC in a hash set, so adding the same condition twice keeps one entry, and its checkFrame does
 * nothing.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.GraphPartFrame;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.MainPartInterface;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraphPart;

import java.util.HashSet;


public class TestGraphConnectedMainPart extends MovableSubgraphPart implements MainPartInterface{

	protected HashSet NACs = new HashSet();

	public TestGraphConnectedMainPart(MovableSubgraph mySubgraph) {
		super(mySubgraph);
	}

	public void addAC(ApplicationCondition nac) {
		NACs.add(nac);
	}

	public void checkFrame(GraphPartFrame frame){}
}
