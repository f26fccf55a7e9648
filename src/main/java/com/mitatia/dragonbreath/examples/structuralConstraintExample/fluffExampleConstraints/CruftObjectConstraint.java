/*
 * Declares an object constraint of type Cruft. Its base graph, filled by create_graphs, links one
 * variable through a plain edge. It has no extension graphs and allows one connection.
 */
package com.mitatia.dragonbreath.examples.structuralConstraintExample.fluffExampleConstraints;

import com.mitatia.dragonbreath.Registry;
import com.mitatia.dragonbreath.constraintgraph.Embedding;
import com.mitatia.dragonbreath.constraintgraph.ObjectConstraint;

public class CruftObjectConstraint extends ObjectConstraint{
	private final static String TYPE_NAME = new String("Cruft");
	/**
	 * Shared by every instance and empty until create_graphs adds its single node.
	 */
	private final static Embedding BASE_GRAPH = new Embedding(1);
	public Embedding getBaseGraph(){
		return BASE_GRAPH;
	}
	public Embedding getExtensionGraph(int graphID){return null;}
	public int getExtensionGraphNumber(){return 0;}
	public int getMaximalConnectionNumber(){return 1;}
	public String getTypeName(){return TYPE_NAME;}
	public void create_graphs(){
		BASE_GRAPH.addConnectedNode(Registry.VARIABLE,Registry.PLAIN_EDGE,true);
	}
}
