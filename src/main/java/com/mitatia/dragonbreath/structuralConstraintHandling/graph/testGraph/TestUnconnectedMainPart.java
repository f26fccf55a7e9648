/*
 * Keeps seed interpretations for a main part whose pieces have no links to other graphs, and
 * updates them as nodes change. checkChangedNodes runs the seed search for added and augmented
 * nodes and passes deleted nodes to testForDeletedSeeds. For each new node, every candidate
 * pattern node is tried as a start; each embedding found from there is registered as a seed, and
 * an alternative seed is recorded when no embedding completes. searchWithoutChecked is set only
 * during these searches, and while it is set, tryInterpretation handles new nodes already
 * processed earlier in the same notification differently.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph;

import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.constraintgraph.ObjectConstraint;
import com.mitatia.dragonbreath.structuralConstraintHandling.NodeChangedInterface;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.GraphPartFrame;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.MainPartInterface;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCNode;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraphPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.UnconnectedMovableSubgraphPart;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;


public class TestUnconnectedMainPart extends UnconnectedMovableSubgraphPart implements NodeChangedInterface, MainPartInterface{
	protected HashSet NACs = new HashSet();
	/**
	 * New nodes processed so far in the current checkChangedNodes call; a node is added only after
	 * all of its start candidates have been tried.
	 */
	HashSet allreadyCheckedNewNodes=new HashSet();
  boolean searchWithoutChecked=false;

  public TestUnconnectedMainPart(MovableSubgraph mySubgraph) {
	super(mySubgraph);
  }

  public void addAC(ApplicationCondition nac) {}

  /**
   * Augmented nodes go through checkNewNodes too. The checked-node set grows during the call and is
   * cleared at the end, so the next notification starts empty.
   */
  public void checkChangedNodes(Set addedNodes, Set deletedNodes,
												Set augmentedNodes,
												Set reducedNodes){
    checkNewNodes(addedNodes);
    testForDeletedSeeds(deletedNodes);
    checkNewNodes(augmentedNodes);
    allreadyCheckedNewNodes.clear();
   }


  public void checkFrame(GraphPartFrame frame){
  }

  protected void checkNewNodes(Set newNodes){
    sortNodesByFrequency(newNodes);
    for(Iterator i=newNodes.iterator();i.hasNext();){
      Node startnode=(Node)i.next();
      for(Iterator j=getSearchedNodes(startnode).iterator();j.hasNext();){
        SCNode start=(SCNode)j.next();
        // A search begins only from a start node that can be mapped to the new node, so every
        // embedding found includes that new node.
        if(start.setInterpretationBiggestEmbedding(startnode)){
          if(findOnePartEmbeddingWithoutCheckedNodes(start)){
            registerSeedInterpretation();
            while (findNextPartEmbeddingWithoutCheckedNodes(start)){
              registerSeedInterpretation();
            }
          }else{
            // No complete embedding was found from this start, so what was matched is kept as an
            // alternative seed.
            registerAlternativeSeed();
          }
        }
        // Clears the interpretations so that the next start candidate begins from an empty
        // mapping.
        if(interpretedNodes.size()>0)resetInterpretations();
      }
		allreadyCheckedNewNodes.add(startnode);
    }
  }

  protected boolean findOnePartEmbeddingWithoutCheckedNodes(SCNode start){
	   MovableSubgraphPart part=(MovableSubgraphPart)start.myGraphPart;
     // The flag is set just for this search and cleared right after, so tryInterpretation behaves
     // normally outside it.
     searchWithoutChecked=true;
		boolean result= (part.findBiggestEmbedding(start));
     searchWithoutChecked=false;
	   return(result);

  }

 /**
  * Registers only the first interpreted node, in key-set order, that is an ObjectConstraint,
  * together with the current match size; if there is none, nothing is registered.
  */
 protected void registerAlternativeSeed(){
     for(Iterator i=interpretedNodes.keySet().iterator();i.hasNext();){
        Node node=(Node) i.next();
        if (node instanceof ObjectConstraint){
           alternativeSeeds.addAlternativeSeed((SCNode)interpretedNodes.get(node),node,
                                               getActualMatchSize());
           return;
        }
     }
 }

  private boolean findNextPartEmbeddingWithoutCheckedNodes(SCNode start){
    MovableSubgraphPart part=(MovableSubgraphPart)start.myGraphPart;
    searchWithoutChecked=true;
	boolean result= (part.findNextEmbedding());
    searchWithoutChecked=false;
	return(result);	
  }

  /**
   * New nodes already checked in this notification are taken as used while searchWithoutChecked
   * is set.
   */
  public boolean tryInterpretation(Node n, SCNode sCN) {
    if (searchWithoutChecked && allreadyCheckedNewNodes.contains(n)) return true;
    return super.tryInterpretation(n, sCN);
  }
}
