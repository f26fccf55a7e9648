/*
 * Holds the candidate test graphs and picks one that embeds. getOneFittingTestGraph shuffles the
 * candidates, marks all frames of the given container and tests each graph in that random order.
 * It returns a fresh factory-made instance carrying the interpretations of the first graph that
 * passes, and records each graph that fails in matchSizes under its minimum match error. Frames
 * are reset and the stored graphs' interpretations are cleared on both exits, so the stored graphs
 * can be tested again.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph;

import com.mitatia.dragonbreath.structuralConstraintHandling.NodeChangedInterface;
import com.mitatia.dragonbreath.structuralConstraintHandling.StructuralConstraintManagement;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.PartFrameContainer;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCGraphFactory;
import com.mitatia.dragonbreath.utilities.DebugLogger;
import com.mitatia.dragonbreath.utilities.IntValue;

import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;


public class TestGraphTypesContainer {
  DebugLogger dl;
  SCGraphFactory myGraphFactory;
  /**
   * Cleared at the start of getOneFittingTestGraph and filled during it; it is ordered by its
   * IntValue keys, so firstKey gives the lowest recorded cost.
   */
  SortedMap matchSizes=new TreeMap();
  Vector testGraphs = new Vector();
  /**
   * Parts reported by getUnanchoredParts for every added graph; checkUnanchoredParts forwards node
   * changes to them.
   */
  Vector unanchoredTestGraphParts=new Vector();

  public TestGraphTypesContainer(SCGraphFactory factory){
    myGraphFactory=factory;
    dl=new DebugLogger(true);
  }

  public TestGraph getOneFittingTestGraph(PartFrameContainer containingPFC) {
    Iterator i;
    TestGraph result=null;
    matchSizes.clear();
    containingPFC.setAllFrames();
    permuteTestGraphs();
    for(i=testGraphs.iterator();i.hasNext();) {
      TestGraph graph=(TestGraph) i.next();
      if(graph.testTestGraph()) {
        result=getTestGraphInstance(graph);
        containingPFC.resetAllFrames();
        graph.resetInterpretations();
        return result;
      }else{
		int minMatchError=graph.getMinMatchError();
		  graph.resetInterpretations();
          String msg= graph.toString().substring(50);
		  dl.print(1,"\n"+msg+"\n   Costs "+minMatchError);
		  matchSizes.put(new IntValue(minMatchError),graph);
		}
	}
    containingPFC.resetAllFrames();
    return result;
  }

	public void setSCManagement(StructuralConstraintManagement SCManagement ) {
		Iterator i;
		for(i=testGraphs.iterator();i.hasNext();) {
				TestGraph graph=(TestGraph) i.next();
				graph.setSCManagement(SCManagement );
		}
	}

 public SortedMap getInvalidTestGraphs() {
   return new TreeMap(matchSizes);
  }


 /**
  * Returns the lowest match error recorded by the last search, or 0 when no graph failed before
  * that search ended.
  */
 public int getStructuralCosts() {
    if(matchSizes.size()>0){
      return ((IntValue)matchSizes.firstKey()).value;
     }
    return 0;

  }


  /**
   * The stored graph serves as a template: its interpretations are copied into the new instance
   * and then cleared on the template.
   */
  public TestGraph getTestGraphInstance(TestGraph testGraph) {
     TestGraph theTestGraph=myGraphFactory.getTestGraphForKey(testGraph.keyToFactoryData);
     theTestGraph.copyInterpretations(testGraph);
     testGraph.resetInterpretations();
     return theTestGraph;
  }

  public void addTestGraph(TestGraph newTestGraph) {
    testGraphs.add(newTestGraph);
    unanchoredTestGraphParts.addAll(newTestGraph.getUnanchoredParts());
  }

  public void checkUnanchoredParts(Set addedNodes,
                                                       Set deletedNodes,
                                                       Set augmentedNodes,
                                                       Set reducedNodes)
  {
     for(Iterator i=unanchoredTestGraphParts.iterator();i.hasNext();){
        ((NodeChangedInterface)i.next()).checkChangedNodes(addedNodes, deletedNodes,
            augmentedNodes, reducedNodes);
     }
  }

  /**
   * Shuffles by drawing without replacement: with three graphs it picks among 3, then 2, then 1
   * remaining, moving each pick to the next position. vsize is saved first because testGraphs
   * shrinks on every step.
   */
  private void permuteTestGraphs() {
	if(testGraphs.size()==1) return;
	Vector array=new Vector();
	Random r = new Random( );
	int vsize = testGraphs.size();
	for(int i=0; i< vsize; i++) {
	    int index = r.nextInt(testGraphs.size());
	    array.add(i, testGraphs.elementAt(index));
	    testGraphs.remove(index);
	}
	testGraphs=array;
  }
}
