/*
 * Movable-subgraph part of a negative application condition on a test graph. Non-seed nodes are
 * added to searchedNodes. Each match is reported to the graph's checkNAC without touching
 * interpretations. testAC looks for a single embedding over all parts; if one is found, the given
 * frame is recorded in mainPartsMissingThisACPart and at each intersecting part.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.applicationCondition.type;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.GraphPartFrame;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.PartFrameContainer;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCNode;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationConditionPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type.TypeDockingACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraphPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.TestGraph;

import java.util.Iterator;

public class TypeTestNACPart extends MovableSubgraphPart implements ApplicationConditionPart {

  /**
   * Frames of the main parts for which testAC found an embedding; registerMainPartFrame never adds
   * null.
   */
  protected PartFrameContainer mainPartsMissingThisACPart = new PartFrameContainer();
 
  public TypeTestNACPart(ApplicationCondition myACGraph) {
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

	/**
	 * Returns false after reporting; the interpretations bound by this match are left in place.
	 */
	public boolean handleMatch() {
	  ((TestGraph) mySCGraph).checkNAC(getApplicationCondition());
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
    // The result is true when findOneEmbeddingAllParts finds nothing, meaning the NAC is satisfied
    // for this frame.
    boolean result = !this.findOneEmbeddingAllParts();
    if (!result) {
      this.registerMainPartFrame(frame);
      Iterator iter = this.getIntersectingPartsIterator();
      while (iter.hasNext()) {
        // Intersecting parts must be TypeDockingACPart instances, or this cast throws a
        // ClassCastException.
        TypeDockingACPart intersectingPart = (TypeDockingACPart) iter.next();
        intersectingPart.registerMainPartFrame(frame);
      }
	}
	return result;
  }


  /**
   * Same as testAC, including frame registration when an embedding exists.
   */
  public boolean testPartAC(GraphPartFrame frame) {
    return testAC(frame);
  }
}
