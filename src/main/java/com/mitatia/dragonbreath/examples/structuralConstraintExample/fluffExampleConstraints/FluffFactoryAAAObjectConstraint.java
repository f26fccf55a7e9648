/*
 * Declares an object constraint named AAA. Its base graph links three variables, through a
 * constant edge, a cruft edge and a fluff edge. It has no extension graphs and at most three
 * connections.
 */
package com.mitatia.dragonbreath.examples.structuralConstraintExample.fluffExampleConstraints;

import com.mitatia.dragonbreath.Registry;
import com.mitatia.dragonbreath.constraintgraph.Embedding;
import com.mitatia.dragonbreath.constraintgraph.ObjectConstraint;

public class FluffFactoryAAAObjectConstraint extends ObjectConstraint{
  private final static String TYPE_NAME = new String("AAA");
  private final static Embedding BASE_GRAPH = new Embedding(3);
  private final static Embedding  EXTENSION_GRAPH = new Embedding(1);

  public Embedding getBaseGraph(){
    return BASE_GRAPH;
  }
  public Embedding getExtensionGraph(int graphID){
    return null;
  }
  public int getExtensionGraphNumber(){
    return 0;
  }
  public int getMaximalConnectionNumber(){
    return 3;
  }
  public String getTypeName(){
    return TYPE_NAME;
  }
  /**
   * The three calls fill the shared three-node base embedding in the order constant, cruft, fluff.
   */
  public void create_graphs(){
    BASE_GRAPH.addConnectedNode(Registry.VARIABLE,Registry.CONSTANT_EDGE,true);
    BASE_GRAPH.addConnectedNode(Registry.VARIABLE,RegistryConstants.CRUFT_EDGE,true);
    BASE_GRAPH.addConnectedNode(Registry.VARIABLE, RegistryConstants.FLUFF_EDGE,true);
  }
}
