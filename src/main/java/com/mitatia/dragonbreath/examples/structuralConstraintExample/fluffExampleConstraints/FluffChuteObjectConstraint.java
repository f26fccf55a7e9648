package com.mitatia.dragonbreath.examples.structuralConstraintExample.fluffExampleConstraints;

import com.mitatia.dragonbreath.Registry;
import com.mitatia.dragonbreath.constraintgraph.Embedding;
import com.mitatia.dragonbreath.constraintgraph.ObjectConstraint;

/**
 * Object constraint with two base variables, a cruft edge and a fluff edge, up to two connections
 * and no extension graphs.
 */
public class FluffChuteObjectConstraint extends ObjectConstraint{
	private final static String TYPE_NAME = new String("Chute");
	private final static Embedding BASE_GRAPH = new Embedding(2);
	public Embedding getBaseGraph(){
		return BASE_GRAPH;
	}
	public Embedding getExtensionGraph(int graphID){return null;}
	public int getExtensionGraphNumber(){return 0;}
	public int getMaximalConnectionNumber(){return 2;}
	public String getTypeName(){return TYPE_NAME;}
	public void create_graphs(){
		// The order of the two nodes fixes their position in the base graph; it matches the
		// factory constraints.
		BASE_GRAPH.addConnectedNode(Registry.VARIABLE, RegistryConstants.CRUFT_EDGE,true);
		BASE_GRAPH.addConnectedNode(Registry.VARIABLE, RegistryConstants.FLUFF_EDGE,true);
	}
}
