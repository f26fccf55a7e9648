/*
 * Declares an object constraint named A. Its base graph links two variables, one through a cruft
 * edge and one through a fluff edge. It has no extension graphs and at most two connections.
 */
package com.mitatia.dragonbreath.examples.structuralConstraintExample.fluffExampleConstraints;

import com.mitatia.dragonbreath.Registry;
import com.mitatia.dragonbreath.constraintgraph.Embedding;
import com.mitatia.dragonbreath.constraintgraph.ObjectConstraint;

public class FluffFactoryAObjectConstraint extends ObjectConstraint{
	private final static String TYPE_NAME = new String("A");
	private final static Embedding BASE_GRAPH = new Embedding(2);
	public Embedding getBaseGraph(){
		return BASE_GRAPH;
	}
	public Embedding getExtensionGraph(int graphID){return null;}
	public int getExtensionGraphNumber(){return 0;}
	public int getMaximalConnectionNumber(){return 2;}
	public String getTypeName(){return TYPE_NAME;}
	/**
	 * Adds the cruft node first, then the fluff node, to the two-node base embedding that all
	 * instances share.
	 */
	public void create_graphs(){
		BASE_GRAPH.addConnectedNode(Registry.VARIABLE,RegistryConstants.CRUFT_EDGE,true);
		BASE_GRAPH.addConnectedNode(Registry.VARIABLE,RegistryConstants.FLUFF_EDGE,true);
	}
}
