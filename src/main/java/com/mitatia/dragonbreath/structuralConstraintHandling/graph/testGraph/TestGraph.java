/*
 * Represents a structural pattern as main parts plus a list of NACs, and decides whether the
 * pattern currently embeds. testTestGraph and setBiggestEmbedding first embed the main parts
 * through allMainParts, then require every NAC test to pass. When the NACs reject an embedding,
 * their summed error is kept in nacError and their interpretations are cleared. checkChangedNodes
 * reacts to node changes step by step: it checks the main parts first and the NACs only while the
 * graph is still valid. The NAC reset methods cast each NAC to TestNAC, so every NAC added here
 * must be of that type.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph;

import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.structuralConstraintHandling.StructuralConstraintManagement;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCNode;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.StructuralConstraintGraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.StructuralConstraintGraphPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.applicationCondition.TestNAC;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;


public class TestGraph extends StructuralConstraintGraph {
  /**
   * Key that the container hands back to the graph factory to create a fresh instance of this same
   * test graph.
   */
  Object keyToFactoryData;
  boolean isType;
  /**
   * Nothing in this class sets it back to true, so once a deleted or reduced node or a failed NAC
   * test invalidates the graph, it stays invalid.
   */
  boolean valid=true;
  /**
   * Sum of the NACs' minimum match errors from the last rejected embedding; zero means no NAC
   * rejection is recorded.
   */
  int nacError=0;
  private TestGraphMainParts allMainParts=new TestGraphMainParts(this);


  public TestGraph(Object key, boolean isType) {
    this.keyToFactoryData=key;
    this.isType=isType;
  }


     /**
      * Without NACs any embedding of the main parts is enough; with NACs the first secure
      * embedding is kept only if every NAC test passes, otherwise the summed NAC error is
      * recorded and the NACs' embedding is dropped.
      */
     public boolean setBiggestEmbedding() {
    nacError=0;
    if( NACs.size()==0 ) {
        return allMainParts.findAllParts();
    } else {
        resetNACErrors();
        if(allMainParts.secureFindAllParts()) {
           if(checkNACs()) return true;
           computeNACError();
           resetNACs();
        }
        return false;
      }
   }


  public Map getInterpretedNodes() {
     return allMainParts.getInterpretedNodes();
  }

  public MovableSubgraph getMainParts() {
    return allMainParts;
  }

  /**
   * A NAC rejection outweighs the main parts' own error: nacError 3 returns 3 whatever the main
   * parts report, and only nacError 0 falls through to them.
   */
  public int getMinMatchError() {
     if( nacError != 0 ) return nacError;
     return allMainParts.getMinMatchError();
  }

  public int getNACError() {
    return nacError;
  }

  public void setSCManagement(StructuralConstraintManagement mySCM) {
    this.mySCM=mySCM;
  }

   public boolean isType() {
     return isType;
   }
   /**
    * Gathers the main parts that have no inter-graph links, together with the unconnected parts of
    * every NAC; the container stores these and forwards node changes to them directly.
    */
   public Collection getUnanchoredParts() {
		 Vector unanchoredPartSet=new Vector();
		 for(Iterator i=allMainParts.getAllParts().iterator(); i.hasNext();) {
			 StructuralConstraintGraphPart part= (StructuralConstraintGraphPart) i.next();
			 if(!part.hasInterGraphLinks()){
					unanchoredPartSet.add(part);
			 }
		 }
		 for(Iterator j=NACs.iterator(); j.hasNext();){
			 ApplicationCondition nac= (ApplicationCondition)j.next();
			 unanchoredPartSet.addAll(nac.getUnconnectedParts());
		 }
     return unanchoredPartSet;
   }

   public Vector getUninterpretedNodes() {
      return allMainParts.getUninterpretedNodes();
   }

   public boolean isValid() {
      return valid;
   }

   public void addNAC(ApplicationCondition nac) {
      NACs.add(nac);
    }

   public void checkChangedNodes(Set addedNodes, Set deletedNodes,
                                                     Set augmentedNodes,
                                                     Set reducedNodes){
    // The main-part check comes first; if it has already invalidated the graph, the NACs are not
    // examined.
    if(!checkMainParts(deletedNodes,reducedNodes)) return;
    checkNACs(addedNodes, deletedNodes, augmentedNodes, reducedNodes);
}


 /**
  * A single failing condition marks the whole graph invalid; a passing one leaves valid as it was.
  */
 public void checkNAC(ApplicationCondition AC){
  if(!AC.testAC()) valid=false;
 }

 /**
  * NACs are paired by iteration order, so the source graph must have no more NACs than this one,
  * and both lists must hold corresponding conditions in the same order.
  */
 public void copyInterpretations(StructuralConstraintGraph graph) {
   if(graph instanceof TestGraph) {
     allMainParts.copyInterpretations(((TestGraph)graph).allMainParts);
     Iterator i=graph.NACs.iterator();
     Iterator j=this.NACs.iterator();
     while(i.hasNext()) {
       ApplicationCondition nac1=(ApplicationCondition)i.next();
       ApplicationCondition nac2=(ApplicationCondition)j.next();
       nac2.copyInterpretations(nac1);
     }
   } else {
     throw new Error("Tried to copy interpretations between incompatible graph.");
   }
 }
 public boolean findOneEmbedding() {
   return false;
 }




  public boolean mainPartsContainInterpretation(Node n) {
     return allMainParts.containsInterpretation(n);
  }
  public void resetInterpretations() {
     allMainParts.resetInterpretations();
  }
	/**
	 * Unlike setBiggestEmbedding, this keeps stepping to the next secure embedding of the main
	 * parts until one passes every NAC. Each rejected embedding updates nacError and clears the
	 * NAC interpretations. Once all embeddings are used up, it returns false with nacError from
	 * the last rejected embedding, or 0 if no embedding was found.
	 */
	public boolean testTestGraph() {
		boolean found;
	  nacError=0;
	  if( NACs.size()==0 ) {
	          found=allMainParts.findAllParts();
	    } else {
	      resetNACErrors();
	      for( found=allMainParts.secureFindAllParts(); found;
	              found=allMainParts.nextSecureFindAllParts()){
				if(checkNACs()) {
				   // Clears the error left by earlier rejected embeddings, because this one
				   // passed.
				   nacError=0;
				   return true;
				}
			    computeNACError();
			    resetNACs();
	       }
	    }
	    return found;
	 }
	/**
	 * The errors are summed rather than minimised: two NACs with errors 2 and 5 give nacError 7.
	 */
	protected void computeNACError(){
	  nacError=0;
	  for(Iterator i=NACs.iterator();i.hasNext();) {
	      nacError+=((ApplicationCondition)i.next()).getMinMatchError();
	    }
	  }
  /**
   * Each loop stops as soon as valid turns false. A deleted node that a main-part node is mapped
   * to breaks the embedding outright, while a reduced node does so only if the main-part node
   * mapped to it fails its own re-test.
   */
  boolean checkMainParts(Set deletedNodes, Set reducedNodes) {
     Iterator i=deletedNodes.iterator();
     while (i.hasNext() && valid) {
        Node node=(Node)i.next();
        if(allMainParts.containsInterpretation(node)) valid=false;
     }
     Iterator j=reducedNodes.iterator();
     while(j.hasNext() && valid) {
       Node node=(Node)j.next();
       SCNode myInterpretedNode=allMainParts.getNodeWithInterpretation(node);
       if(myInterpretedNode!= null)
         if(!myInterpretedNode.testInterpretation()) valid=false;
     }
   return valid;
  }


  /**
   * The local valid shadows the field and leaves it unchanged; the loop stops at the first failing
   * NAC, and with no NACs the result is true.
   */
  boolean checkNACs() {
    Iterator i=NACs.iterator();
    boolean valid=true;
    while( i.hasNext() && valid ) {
       ApplicationCondition nac = (ApplicationCondition)i.next();
       valid=nac.testAC();
    }
    return valid;
  }
   void checkNACs(Set addedNodes, Set deletedNodes,
				   Set augmentedNodes,
				   Set reducedNodes){
     // Only added or augmented nodes can give a NAC a new match; other changes do not reach them.
     if (addedNodes.size()>0 ||  augmentedNodes.size()>0) {
      Iterator i=NACs.iterator();
       while (i.hasNext() && valid){
         ((ApplicationCondition)i.next()).checkChangedNodes(addedNodes,
				deletedNodes, augmentedNodes,reducedNodes);
        }
      }
   }
 /**
  * Clears only the errors and keeps the NAC interpretations, unlike resetNACs.
  */
 void resetNACErrors(){
   Iterator i=NACs.iterator();
   while (i.hasNext()){
      ((TestNAC)i.next()).resetNACError();
   }
 }
 /**
  * Clears both the interpretations and the error of each NAC, so the next embedding of the main
  * parts tests them afresh.
  */
 void resetNACs(){
   Iterator i=NACs.iterator();
   while (i.hasNext()){
      TestNAC nac=((TestNAC)i.next());
      nac.resetInterpretations();
      nac.resetNACError();
   }
 }
}
