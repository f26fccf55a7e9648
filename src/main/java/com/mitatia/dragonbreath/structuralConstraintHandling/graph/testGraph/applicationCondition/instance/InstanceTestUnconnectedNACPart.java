/*
 * Unconnected part of a negative application condition used by the test graph. It keeps the
 * condition's SC graph so that handleMatch can report a match to checkNAC. Non-seed nodes are
 * added to searchedNodes. copyInterpretations takes over only the part type of the original part.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.applicationCondition.instance;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCNode;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.StructuralConstraintGraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.StructuralConstraintGraphPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.UnconnectedACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.TestGraph;

public class InstanceTestUnconnectedNACPart extends UnconnectedACPart {

  /**
   * Copied from the condition in the constructor; handleMatch casts it to TestGraph, so the
   * condition must belong to a test graph.
   */
  StructuralConstraintGraph mySCGraph;
	
  public InstanceTestUnconnectedNACPart(ApplicationCondition myACGraph) {
    super(myACGraph);
	this.mySCGraph = myACGraph.mySCGraph;
  }

  public SCNode addNode(int itemID, boolean isSeed) {
    SCNode node = super.addNode(itemID, isSeed);
    if (!isSeed) {
      searchedNodes.addNode(node);
    }
    return node;
  }
	
  @Override
  public void copyInterpretations(StructuralConstraintGraphPart originalACPart) {
    // Only the type link is taken from the original; none of its node interpretations are copied.
    myPartType = (UnconnectedACPart)originalACPart;
  }
	
  public boolean handleMatch() {
    ((TestGraph)mySCGraph).checkNAC(getApplicationCondition());
    return false;
  }
}
