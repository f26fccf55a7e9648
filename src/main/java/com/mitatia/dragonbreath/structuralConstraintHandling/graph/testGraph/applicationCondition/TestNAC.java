/*
 * Negative application condition that registers itself with its TestGraph on construction. testAC
 * holds only when findAllParts reports that not every part embeds; a full embedding sets nacError
 * to 1, which getMinMatchError returns until the next test or reset.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.applicationCondition;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.TestGraph;

public class TestNAC extends ApplicationCondition {

  int nacError;
	
  public TestNAC(TestGraph graph) {
    super(graph);
    graph.addNAC(this);
  }

  public int getMinMatchError() {
    return nacError;
  }

  public void resetNACError() {
    nacError = 0;
  }
	
  public boolean testAC() {
    nacError = 0;
    boolean allPartsEmbeddable = this.findAllParts();
    if (allPartsEmbeddable) {
      nacError = 1;
    }
    return !allPartsEmbeddable;
  }
}
