/*
 * Groups the parts of one movable subgraph and combines their results: match sizes,
 * interpretations, inner graph links and hash strings are summed or merged over allParts in
 * insertion order. Interpretations are recorded in the inherited interpretedNodes map and
 * forwarded to the owning structural constraint graph. When the graph reports changed nodes, new
 * and augmented nodes start fresh searches in every part, while deleted nodes are removed from the
 * seeds of unconnected parts. During those searches the searchWithoutChecked flag, set only around
 * the embedding calls, makes tryInterpretation accept nodes already handled in the current run.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph;

import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.structuralConstraintHandling.NodeChangedInterface;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCNode;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.StructuralConstraintGraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.StructuralConstraintGraphPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.UnconnectedGraphPartInterface;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/** implementation for movable subgraph
 - structure different parts of one movable subgraph
 - hold various counter
 */
public class MovableSubgraph extends StructuralConstraintGraphPart implements NodeChangedInterface {
    public String TAB = new String ("");
    public Vector allParts = new Vector();
    protected MovableSubgraphPart firstMissingPart = null;
    /**
     * Nodes of the current findNewMatchesForPart call that have already been searched from;
     * cleared at the end of that call.
     */
    HashSet allreadyCheckedNewNodes = new HashSet();  
    HashSet usedInterpretations = new HashSet();
    boolean nodeIntersection;     
//  = true, while allready checked new nodes are skipped during the search
    boolean searchWithoutChecked = false; 

    // summed size of all parts, -1 until computed
    private int subgraphSize = -1;
    
    public MovableSubgraph(StructuralConstraintGraph sCGraph) {
        super(sCGraph);
    }

    public int getActualMatchSize() {
        int result = 0;
        for (Iterator it = allParts.iterator(); it.hasNext(); ) {
            MovableSubgraphPart part = (MovableSubgraphPart) it.next();
            result += part.getActualMatchSize();
        }
        return result;
    }

    public Collection getAllInterpretations() {
        HashSet result = new HashSet();
        for (Iterator it = allParts.iterator(); it.hasNext(); ) {
            MovableSubgraphPart part = (MovableSubgraphPart) it.next();
            result.addAll(part.getAllInterpretations());
        }
        return result;
    }

    public Vector getAllParts() {
        return allParts;
    }

    /**
     * Concatenates the part strings in allParts order, so the same parts in another order give a
     * different string.
     */
    public String getHashCodeString() {
        String result = new String();
        for (Iterator it = allParts.iterator(); it.hasNext(); ) {
            MovableSubgraphPart part = (MovableSubgraphPart) it.next();
            result = result.concat(part.getHashCodeString());
        }
        return result;
    }

    public Set getInnerGraphLinks() {
        Set result = new HashSet();
        for (Iterator it = allParts.iterator(); it.hasNext(); ) {
            MovableSubgraphPart part = (MovableSubgraphPart) it.next();
            result.addAll(part.getInnerGraphLinkNodes());
        }
        return result;
    }

    /**
     * The sum of part sizes is computed at the first call and kept, so parts added afterwards are
     * not in it; e.g. parts of size 3 and 2 with actual matches of 3 and 1 give 5 - 4 = 1.
     */
    public int getMinMatchError() {
        if (subgraphSize == -1) {
            computeSubgraphSize();
        }
        return subgraphSize - getActualMatchSize();
    }

    public SCNode getNodeWithInterpretation(Node interpretation) {
        SCNode result = null;
        // Stops at the first part that returns a non-null node, so the earlier part in allParts
        // wins.
        for (Iterator it = allParts.iterator(); it.hasNext() && result == null; ) {
            MovableSubgraphPart part = (MovableSubgraphPart) it.next();
            result = part.getNodeWithInterpretation(interpretation);
        }
        return result;
    }

    public Collection getUnconnectedParts() {
        Vector unconnectedParts = new Vector();
        for (Iterator it = allParts.iterator(); it.hasNext(); ) {
            MovableSubgraphPart part = (MovableSubgraphPart) it.next();
            // A part counts as unconnected only when it has neither inner nor inter graph links.
            if ((!(part.hasInnerGraphLinks() || part.hasInterGraphLinks()))) {
                unconnectedParts.add(part);
            }
        }
        return unconnectedParts;
    }
                              
    public void addInterpretation(Node interpretation, SCNode part) {
        // Each interpretation may be held by only one node: a repeated call for the same node, or
        // a call for a different node, throws an Error instead of overwriting the mapping.
        SCNode node = (SCNode) interpretedNodes.get(interpretation);
        if (node == null) {
            interpretedNodes.put(interpretation, part);
            mySCGraph.addInterpretation(interpretation, part);
        } else if (node == part) {
            throw new Error("Interpretation was allready appointed for the node");
        } else {
            throw new Error("Interpretation allready used by other node");
        }
    }

    public void addPart(MovableSubgraphPart part) {
        allParts.add(part);
    }
 
    /**
     * True only while searchWithoutChecked is set, that is inside the two WithoutCheckedNodes
     * wrappers, and only for nodes already handled earlier in the same findNewMatchesForPart call.
     */
    public boolean allreadyCheckedInterpretation(Node interpretation) {
    if (searchWithoutChecked && allreadyCheckedNewNodes.contains(interpretation)) {
        return true;
    }
    return false;
}

    /** called if new nodes are in the graph --> they are added to the potential node list
     */
    public void checkChangedNodes(
            Set newNodesAdded,
            Set nodesDeleted,
            Set nodesAugmented,
            Set modifiedNodes) {
        // Augmented nodes are handled like new ones, after deleted nodes have been removed from
        // the seeds.
        checkNewNodes(newNodesAdded);
        checkDeletedNodes(nodesDeleted);
        checkReducedNodes(modifiedNodes);
        checkNewNodes(nodesAugmented);
    }

    /** if a node has been deleted, then it is also deleted from the alternative seeds list for all parts
     */
    protected void checkDeletedNodes(Set deletedNodes) {
        for (Iterator itParts = allParts.iterator(); itParts.hasNext(); ) {
            Object next = itParts.next();
            // Only parts that implement UnconnectedGraphPartInterface keep seeds to prune; other
            // parts are skipped.
            if (next instanceof UnconnectedGraphPartInterface) {
                UnconnectedGraphPartInterface part = (UnconnectedGraphPartInterface) next;
                part.testForDeletedSeeds(deletedNodes);
            }
        }
    }

    /** if there are new nodes in the graph, then this are used for another finding run
     */
    protected void checkNewNodes(Set newNodes) {
        for (Iterator itParts = allParts.iterator(); itParts.hasNext(); ) {
            MovableSubgraphPart part = (MovableSubgraphPart) itParts.next();
            findNewMatchesForPart(part, newNodes);
        }
    }

    protected void findNewMatchesForPart(MovableSubgraphPart part, Set newNodes) {
        part.sortNodesByFrequency(newNodes);
        for (Iterator itNewNodes = newNodes.iterator(); itNewNodes.hasNext(); ) {
            Node node = (Node) itNewNodes.next();
//          searched nodes of this part for the new node
            Collection startNodes = part.getSearchedNodes(node);
            for (Iterator itStartNodes = startNodes.iterator(); itStartNodes.hasNext(); ) {
                SCNode scNode = (SCNode) itStartNodes.next();
                // A start node whose interpretation cannot be set to the new node is skipped.
                // Otherwise one embedding is searched, and further embeddings are requested only
                // while handleMatch keeps returning true, so a false result ends the search for
                // this start node.
                if (scNode.setInterpretation(node)) {
                    if (findOnePartEmbeddingWithoutCheckedNodes(scNode)) {
                        if (part.handleMatch()) {
                            while (findNextPartEmbeddingWithoutCheckedNodes(scNode)) {
                                if (!part.handleMatch()) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // The node is marked only after all its start nodes are tried, so the searches for
            // later new nodes accept it without testing it again.
            allreadyCheckedNewNodes.add(node);
        }
        // Clearing here keeps the checked set local to one call for one part, so the next part and
        // the next change report start with no checked nodes.
        allreadyCheckedNewNodes.clear();
    }

//  function searches one embedding for the part of the searched node
    protected boolean findOnePartEmbeddingWithoutCheckedNodes(SCNode searchedNode) {
        MovableSubgraphPart part = (MovableSubgraphPart) searchedNode.myGraphPart;
        // The flag is set only for the duration of the search, so allreadyCheckedInterpretation
        // has no effect outside it.
        searchWithoutChecked = true;
        boolean result = part.findOneEmbedding(searchedNode);
        searchWithoutChecked = false;
        return result;
    }

    boolean tryInterpretation(Node interpretation, SCNode node, boolean setIntersection,
            MovableSubgraphPart requestingPart) {
//          allready checked interpretations are accepted without testing them again
        if (allreadyCheckedInterpretation(interpretation)) {
            return true;
        }
        boolean result = false;
//      set when an intersection was registered with setIntersection
        boolean intersectionRegistered = false;
        // Without setIntersection the loop stops at the first other part holding the
        // interpretation. With it, result is reset to false, the loop goes on, and every other
        // part holding it is registered as an intersection.
        for (Iterator it = allParts.iterator();
                (it.hasNext()) && !result;
                ) {
            MovableSubgraphPart part = (MovableSubgraphPart) it.next();
            if (part != requestingPart) {
                result = part.interpretedNodesContains(interpretation);
                if (result) {
                    if (setIntersection) {
                        result = false;
                        intersectionRegistered = true;
                    }
                    requestingPart.registerIntersection(part, interpretation, setIntersection);
                    intersectionWithOtherGraphPart = true;
                }
            }
        }
        // The owning graph is asked only when no other part holds the interpretation; e.g. with
        // setIntersection and one overlapping part, the method returns false without consulting
        // the graph.
        if (!(result || intersectionRegistered)) {
            result = mySCGraph.tryInterpretation(interpretation, node);
        }
        return result;
    }
    
    private void checkReducedNodes(Set reducedNodes) {
    }

    public int numberOfParts() {
        return allParts.size();
    }

    /**
     * A null interpretation is ignored, and a mapping held by another node is left as it is; only
     * an interpretation unknown to this subgraph throws an Error.
     */
    public void removeInterpretation(Node interpretation, SCNode node) {
        if (interpretation != null) {        
            SCNode searchedNode = (SCNode)interpretedNodes.get(interpretation);
            if (searchedNode == node) {
                interpretedNodes.remove(interpretation);
                mySCGraph.removeInterpretation(interpretation, node);
            } else if (searchedNode == null) {
                throw new Error("interpretation not part of subgraph!");
            }  
        }
    }
    
    public void resetInterpretations() {
        for (Iterator it = allParts.iterator(); it.hasNext(); ) {
            MovableSubgraphPart part = (MovableSubgraphPart) it.next();
            part.resetInterpretations();
        }
    }
    
    public void resetInterpretationsExtern() {
        for (Iterator it = allParts.iterator(); it.hasNext(); ) {
            MovableSubgraphPart part = (MovableSubgraphPart) it.next();
            part.resetInterpretationsExtern();
        }
    }
  
//  every part must find one match, otherwise false
    public boolean findAllParts() {
        boolean result = true;
        // Reset first so that it stays null after a full success. On failure it names the part
        // that found no embedding, and the parts after it are not searched. With no parts the
        // result is true.
        firstMissingPart = null;
        for (Iterator it = allParts.iterator(); it.hasNext() && result; ) {
            MovableSubgraphPart part = (MovableSubgraphPart) it.next();
            result = part.findOneEmbeddingAllParts();
            if (!result) {
                firstMissingPart = part;
            }
        }
        return result;
    }

    public boolean handleMatch() {
        return true;
    }

    public void copyInterpretations(StructuralConstraintGraphPart copiedGraphPart) {
        Iterator itParts = allParts.iterator();
        Iterator itCopiedParts = ((MovableSubgraph)copiedGraphPart).allParts.iterator();
        // Parts are paired by position. An Error is thrown when the copied subgraph runs out of
        // parts first, while extra parts in it are ignored.
        while (itParts.hasNext()) {
            if (!(itCopiedParts.hasNext())) {
                throw new Error ("Subgraphs should have the same stucture.");
            } 
            MovableSubgraphPart part = (MovableSubgraphPart) itParts.next();
            MovableSubgraphPart copiedPart = (MovableSubgraphPart) itCopiedParts.next();
            part.copyInterpretations(copiedPart);
        }
    }
    
    private void computeSubgraphSize() {
        subgraphSize = 0;
        for (Iterator it = allParts.iterator(); it.hasNext(); ) {
            MovableSubgraphPart part = (MovableSubgraphPart) it.next();   
            subgraphSize += part.size();
        }
    }

//  function returns true if any new pattern match has been found 
    private boolean findNextPartEmbeddingWithoutCheckedNodes(SCNode searchedNode) {
    // Like findOnePartEmbeddingWithoutCheckedNodes, but continues from the part's current
    // embedding with findNextEmbedding; the flag is cleared again before returning.
    MovableSubgraphPart part = (MovableSubgraphPart) searchedNode.myGraphPart;
    searchWithoutChecked = true;
    boolean result = part.findNextEmbedding();
    searchWithoutChecked = false;
    return result;
}
}
