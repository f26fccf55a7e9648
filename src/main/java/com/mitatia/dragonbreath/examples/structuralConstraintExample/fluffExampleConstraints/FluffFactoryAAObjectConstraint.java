/*
 * Declares an object constraint named AA. Its base graph links two variables, one through a cruft
 * edge and one through a fluff edge. It has no extension graphs and at most two connections.
 */
package com.mitatia.dragonbreath.examples.structuralConstraintExample.fluffExampleConstraints;

import com.mitatia.dragonbreath.Registry;
import com.mitatia.dragonbreath.constraintgraph.Embedding;
import com.mitatia.dragonbreath.constraintgraph.ObjectConstraint;

public class FluffFactoryAAObjectConstraint extends ObjectConstraint{
  private final static String TYPE_NAME = new String("AA");
  private final static Embedding BASE_GRAPH = new Embedding(2);

  /**
   * Fills the static two-node base embedding, which stays empty until this runs.
   */
  public void create_graphs(){
    BASE_GRAPH.addConnectedNode(Registry.VARIABLE, RegistryConstants.CRUFT_EDGE,true);
    BASE_GRAPH.addConnectedNode(Registry.VARIABLE, RegistryConstants.FLUFF_EDGE,true);
  }
  public String getTypeName(){
    return TYPE_NAME;
  }
  public Embedding getBaseGraph(){
    return BASE_GRAPH;
  }
  public int getExtensionGraphNumber(){
    return 0;
  }
  public Embedding getExtensionGraph(int graphID){
    return null;
  }
  public int getMaximalConnectionNumber(){
    return 2;
  }
}
