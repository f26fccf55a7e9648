/*
 * Movable-subgraph part of a negative application condition on a test graph. Non-seed nodes are
 * added to searchedNodes as they are created. A complete match is reported through the graph's
 * checkNAC, after which the subgraph's interpretations are reset. testAC searches for one
 * embedding over all parts and, when one exists, records the given main frame here and at every
 * intersecting part.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.applicationCondition.instance;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.GraphPartFrame;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.PartFrameContainer;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCNode;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.StructuralConstraintGraphPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationConditionPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type.TypeDockingACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraphPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.TestGraph;

import java.util.Iterator;

public class InstanceTestNACPart extends MovableSubgraphPart implements ApplicationConditionPart {

  /**
   * Filled only by registerMainPartFrame, so it holds the frames for which testAC found an
   * embedding of this condition; null frames are skipped.
   */
  protected PartFrameContainer mainPartsMissingThisACPart = new PartFrameContainer();
 
  public InstanceTestNACPart(ApplicationCondition myACGraph) {
    super(myACGraph);
  }

  @Override
  public ApplicationCondition getApplicationCondition() {
    return (ApplicationCondition) mySubgraph;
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
  }
	
  public boolean handleMatch() {
    ((TestGraph)mySCGraph).checkNAC(getApplicationCondition());
    // Clearing the subgraph's interpretations after reporting leaves no node bound from this match
    // when the next search begins.
    mySubgraph.resetInterpretations();
    return false;
  }
	
  public void registerMainPartFrame(GraphPartFrame mainPartFrame) {
    if (mainPartFrame != null) {
      mainPartsMissingThisACPart.add(mainPartFrame);
    }
  }


  /**
   * Tests the validity of this AC; if an embedding is found, the frame
   * is registered here and at all intersecting parts.
   */
  public boolean testAC(GraphPartFrame frame) {
    // A value of true means no embedding over all parts exists, so the NAC holds. For example, a
    // single match found makes it false, and the frame is registered below.
    boolean result = !this.findOneEmbeddingAllParts();
    if (!result) {
      this.registerMainPartFrame(frame);
      Iterator iter = this.getIntersectingPartsIterator();
      while (iter.hasNext()) {
        // Each intersecting part is cast to TypeDockingACPart so that it records the same frame
        // through its own registerMainPartFrame.
        TypeDockingACPart intersectingPart = (TypeDockingACPart) iter.next();
        intersectingPart.registerMainPartFrame(frame);
      }
	}
	return result;
  }


  /**
   * Delegates unchanged, so a part-level test gives the same result and the same frame
   * registration as testAC.
   */
  public boolean testPartAC(GraphPartFrame frame) {
    return testAC(frame);
  }
}
