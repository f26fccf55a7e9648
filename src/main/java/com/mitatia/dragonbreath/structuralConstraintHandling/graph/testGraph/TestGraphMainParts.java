/*
 * Finds embeddings for the ordered list of parts in a test graph's main subgraph. findAllParts
 * embeds each part on its own. secureFindAllParts and nextSecureFindAllParts instead run a
 * depth-first backtracking search over the parts in order, so repeated calls enumerate further
 * combined embeddings. When a search fails, each part left uninterpreted still gets its biggest
 * embedding. The debug indentation TAB is widened on each recursive entry and restored on every
 * exit.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.StructuralConstraintGraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraphPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.UnconnectedMovableSubgraphPart;

import java.util.Iterator;
import java.util.Vector;

public class TestGraphMainParts extends MovableSubgraph {

  /**
   * Counts nextSecureFindAllParts calls since the last secureFindAllParts, and is used only in the
   * debug log.
   */
  int cnt=0;

  public TestGraphMainParts(StructuralConstraintGraph mySCG) {
    super(mySCG);
  }

  /**
   * Copies all subgraph nodes and removes those that appear as values of interpretedNodes, leaving
   * the ones not yet mapped.
   */
  public Vector getUninterpretedNodes() {
     Vector returnNodes=new Vector(nodes);
     returnNodes.removeAll(interpretedNodes.values());
     return returnNodes;
  }

   public boolean findAllParts() {
      boolean testOK=true;
      firstMissingPart=null;
      for(Iterator i=allParts.iterator();i.hasNext();) {
          MovableSubgraphPart part= (MovableSubgraphPart) i.next();
          // The &= operator does not short-circuit, so every part is still tried after a failure:
          // if part A fails and part B succeeds, testOK ends false, firstMissingPart is A, and B
          // keeps its embedding.
          testOK &= part.findOneEmbeddingAllParts();
          if(!testOK && firstMissingPart==null) firstMissingPart=part;
       }
       if(!testOK){
          findBiggestEmbeddingAllMissingParts();
      }
      return testOK;
    }

	public void findBiggestEmbeddingAllMissingParts() {
		for(Iterator j=allParts.iterator(); j.hasNext();) {
			MovableSubgraphPart part= (MovableSubgraphPart)j.next();
			if(!part.isInterpreted()) {
				part.findBiggestEmbedding();
			}
		}
	}


  /**
   * Resumes the search from the last part, so the final part varies fastest and earlier parts
   * change only after the later ones run out of embeddings.
   */
  public boolean nextSecureFindAllParts() {

	cnt++;
	dl.print(4,cnt +" findNextEmbeddingAllParts\n");
    return findNextEmbeddingForPart(allParts.size()-1);


  }

  public boolean secureFindAllParts() {
		cnt=0;
		dl.print(4,"findOneEmbeddingAllPart\n");
      boolean res=findOneEmbeddingForPart(0);
      if(!res){ findBiggestEmbeddingAllMissingParts();}

      return res;
  }

  /**
   * Advances this part and then re-embeds every later part from scratch. When this part runs out
   * of embeddings, the method backtracks to partNr-1, and a success there re-embeds this part
   * anew. Reaching partNr -1 means all combinations are used up, and the method returns false.
   */
  private boolean findNextEmbeddingForPart(int partNr){
      String last = TAB;
	   TAB += "  ";
        boolean found=false;
        if (partNr>-1) {
           MovableSubgraphPart part= (MovableSubgraphPart)allParts.elementAt(partNr);
           dl.print(4,TAB+"findNextEmbeddingForPart"+":"+partNr);
           if (part instanceof UnconnectedMovableSubgraphPart)
              dl.print(4," numSeeds: "+((UnconnectedMovableSubgraphPart) part).nrSeedInterpretations()+"\n");
           else dl.print(4, "\n");
           while (!found){
              if ((part instanceof UnconnectedMovableSubgraphPart)){
                 found=(((UnconnectedMovableSubgraphPart) part).findNextEmbeddingWithSeedInterpretations());
              }
              else{
                 found=part.findNextEmbedding();
              }
              if (found){
                 found=findOneEmbeddingForPart(partNr+1);
              }
              else break;
           }
           if (!found) found=findNextEmbeddingForPart(partNr-1);
           if (found) {
					dl.print(4,TAB+"found ");
					dl.printNodeList(4,part.interpretedNodes);
					dl.print(4," for part nr:"+partNr+"\n");
           }
        }
         if (!found) dl.print(4,TAB+"not found\n");
         TAB=last;
         return found;
  }

	private boolean findOneEmbeddingForPart(int partNr) {
		String last = TAB;
		TAB += "  ";
		// Past the last part every part is embedded, so the recursion ends with success.
		if(partNr == allParts.size()) {
			TAB=last;
			return true;
		} else {
			MovableSubgraphPart part = (MovableSubgraphPart)allParts.elementAt(partNr);
			dl.print(4,TAB+"findOneEmbeddingForParts:"+partNr);
			if (part instanceof UnconnectedMovableSubgraphPart){
				dl.print(4," numSeeds: "+((UnconnectedMovableSubgraphPart) part).nrSeedInterpretations()+"\n");}
			else dl.print(4, "\n");
			if (part.findOneEmbeddingWithoutOtherPartNodes()) {
					if (findOneEmbeddingForPart(partNr+1)) {
					  dl.print(4, TAB+"found ");
				  dl.printNodeList(4,part.interpretedNodes);
						dl.print(4," for part nr:"+partNr+"\n");
						TAB=last;
						return true;
					} else {
						   // The later parts failed with this embedding, so every further
						   // embedding of this part is tried before giving up.
						   while (part.findNextEmbedding()){
					 dl.print(4,TAB+"findNextEmbedding:"+partNr+"\n");
							if (findOneEmbeddingForPart(partNr+1)){
					dl.print(4, TAB+"found ");
					dl.printNodeList(4,part.interpretedNodes);
							dl.print(4," for part nr:"+partNr+"\n");
								TAB=last;
								return true;
							}
					}
				}

			}  else {

				findOneEmbeddingForPart(partNr+1);
			}

		}
		dl.print(4,TAB+"not found\n");
		TAB=last;
		return false;
	}

}
