package com.mitatia.dragonbreath.structuralConstraintHandling.graph;

import com.mitatia.dragonbreath.constraintgraph.ConnectionReference;
import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.constraintgraph.NodeType;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraphPart;
import com.mitatia.dragonbreath.utilities.DebugLogger;
import com.mitatia.dragonbreath.utilities.IntValue;
import com.mitatia.dragonbreath.utilities.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * A connected part of a structural-constraint graph and its matching: a search starts from the
 * interpreted SCNodes and extends along edges with backtracking.
 */
public class StructuralConstraintGraphPart {
    public StructuralConstraintGraph mySCGraph;
    /**
     * Maps each interpreting Node to its SCNode.
     */
    public Map interpretedNodes = new HashMap();
    protected boolean intersectionWithOtherGraphPart = false;
    /**
     * True during a bulk reset, while the map is cleared by resetInterpretations itself.
     */
    protected boolean resetInterpretations = false;
    protected Collection nodes = new Vector();
    protected SCNodeContainer searchedNodes = new SCNodeContainer();
    /**
     * Only the first start node added becomes the seed; later start nodes never replace it.
     */
    protected SCNode seed = null;
    protected DebugLogger dl = new DebugLogger(true);
    /**
     * Maps each linked part to the Vector of this part's SCNodes linked to it.
     */
    protected Map innerGraphLinks = new HashMap();
    protected Collection interGraphLinks = new HashSet();
    protected GraphPartFrame usedGraphPartFrame = null;
    /**
     * The assignments of the running search, each a Pair of the SCNode and the Iterator over its
     * remaining candidates; a null Iterator marks an interpretation taken from a link.
     */
    Vector searchStack = new Vector();
    /**
     * The largest partial embedding the running biggest-embedding search has passed.
     */
    private Collection biggestMatch;

    public StructuralConstraintGraphPart(StructuralConstraintGraph mySCGraph) {
        this.mySCGraph = mySCGraph;
    }

    public SCNode addNode(int type, boolean isStartNode) {
        SCNode node = new SCNode(type, this, isStartNode);
        nodes.add(node);
        if (isStartNode && seed == null) {
            seed = node;
        }
        // A node of a movable subgraph part is also listed in its subgraph.
        if (this instanceof MovableSubgraphPart) {
            ((MovableSubgraphPart) this).mySubgraph.nodes.add(node);
        }
        return node;
    }

    public void addInnerGraphLink(StructuralConstraintGraphPart part, SCNode node) {
        Vector linkNodes = (Vector) innerGraphLinks.get(part);
        if (linkNodes == null) {
            linkNodes = new Vector();
            innerGraphLinks.put(part, linkNodes);
        }
        // Several of this part's SCNodes may link to the same part. Adding the same SCNode twice
        // keeps both entries.
        linkNodes.add(node);
    }

    // interpretations

    public void addInterpretation(Node interpretation, SCNode node) {
        interpretedNodes.put(interpretation, node);
        // The part map always takes the node, but the graph map keeps its first user.
        mySCGraph.addInterpretation(interpretation, node);
    }

    public void removeInterpretation(Node interpretation, SCNode node) {
        // During a bulk reset the part map is cleared once afterwards, so entries are not removed
        // one by one. The graph-level entry is still released for each node.
        if (interpretedNodes.get(interpretation) == node && !resetInterpretations) {
            interpretedNodes.remove(interpretation);
        }
        mySCGraph.removeInterpretation(interpretation, node);
    }

    /**
     * True when the node is already used by another SCNode.
     */
    public boolean tryInterpretation(Node interpretation, SCNode node) {
        // Inside this part, only the SCNode already holding a node may take it. Links between
        // SCNodes count only at graph level.
        SCNode other = (SCNode) interpretedNodes.get(interpretation);
        if (other != null) {
            return other != node;
        }
        return mySCGraph.tryInterpretation(interpretation, node);
    }

    public boolean containsInterpretation(Node n) {
        return interpretedNodes.containsKey(n);
    }

    public boolean partContainsInterpretation(Node n) {
        return interpretedNodes.containsKey(n);
    }

    public SCNode getNodeWithInterpretation(Node interpretation) {
        return (SCNode) interpretedNodes.get(interpretation);
    }

    public Map getInterpretedNodes() {
        return interpretedNodes;
    }

    public Collection getAllInterpretations() {
        // A copy, so later changes to the map do not alter the result.
        return new HashSet(interpretedNodes.keySet());
    }

    public Collection getCopyOfInterpretations() {
        // Pairs of SCNode and Node in node order, as setCopyOfInterpretations expects.
        Vector copy = new Vector();
        for (Iterator it = nodes.iterator(); it.hasNext(); ) {
            SCNode node = (SCNode) it.next();
            if (node.interpretation != null) {
                copy.add(new Pair(node, node.interpretation));
            }
        }
        return copy;
    }

    public void setCopyOfInterpretations(Collection copy) {
        // Everything is reset first, so a null copy simply leaves the part uninterpreted.
        resetInterpretations();
        if (copy == null) {
            return;
        }
        for (Iterator it = copy.iterator(); it.hasNext(); ) {
            Pair pair = (Pair) it.next();
            SCNode node = (SCNode) pair.first;
            // A pair whose node is held by another SCNode is skipped, so the restore can be
            // partial.
            if (!tryInterpretation((Node) pair.second, node)) {
                node.assign((Node) pair.second);
            }
        }
    }

    /**
     * Takes the interpretations of a part with the same structure, pairing the nodes by position.
     */
    public void copyInterpretations(StructuralConstraintGraphPart copiedGraphPart) {
        resetInterpretations();
        Iterator copied = copiedGraphPart.nodes.iterator();
        // Stops at the shorter of the two node lists.
        for (Iterator it = nodes.iterator(); it.hasNext() && copied.hasNext(); ) {
            SCNode node = (SCNode) it.next();
            Node interpretation = ((SCNode) copied.next()).getInterpretation();
            if (interpretation != null && !tryInterpretation(interpretation, node)) {
                node.assign(interpretation);
            }
        }
    }

    public void resetInterpretations() {
        // With the stack cleared, a later findNextEmbedding has nothing to backtrack and returns
        // false.
        searchStack.clear();
        resetInterpretations = true;
        for (Iterator it = nodes.iterator(); it.hasNext(); ) {
            ((SCNode) it.next()).resetInterpretation();
        }
        resetInterpretations = false;
        // Cleared only after the flag is off, so the per-node removals above leave the part map
        // alone.
        interpretedNodes.clear();
    }

    /**
     * Also forgets the frame set on this part from outside.
     */
    public void resetInterpretationsExtern() {
        usedGraphPartFrame = null;
        resetInterpretations();
    }

    public void resetIntersection() {
        intersectionWithOtherGraphPart = false;
    }

    public boolean intersectionWithOtherGraphPartOcurred() {
        return intersectionWithOtherGraphPart;
    }

    public boolean isInterpreted() {
        for (Iterator it = nodes.iterator(); it.hasNext(); ) {
            if (((SCNode) it.next()).interpretation == null) {
                return false;
            }
        }
        return true;
    }

    public int getActualMatchSize() {
        return interpretedNodes.size();
    }

    public int size() {
        return nodes.size();
    }

    /**
     * Hash codes are joined without a separator and uninterpreted nodes are skipped. Different
     * embeddings can therefore give equal strings: 12 followed by 3, and 1 followed by 23, both
     * give "123".
     */
    public String getHashCodeString() {
        String result = new String();
        for (Iterator it = nodes.iterator(); it.hasNext(); ) {
            Node interpretation = ((SCNode) it.next()).getInterpretation();
            if (interpretation != null) {
                result = result.concat(String.valueOf(interpretation.hashCode()));
            }
        }
        return result;
    }

    // search

    public boolean findOneEmbedding() {
        return search(false);
    }

    public boolean findOneEmbedding(SCNode start) {
        // Returns false without searching when start has no interpretation. The search itself
        // starts from every interpreted node, not from start alone.
        return start.interpretation != null && search(false);
    }

    /**
     * Continues the last search with the next embedding; false when there is none left, and the
     * search's own interpretations are then undone.
     */
    public boolean findNextEmbedding() {
        // Backtracking first abandons the current embedding; extend then continues from the next
        // candidate.
        return backtrack() && extend(false);
    }

    public boolean findBiggestEmbedding() {
        return search(true);
    }

    public boolean findBiggestEmbedding(SCNode start) {
        return start.interpretation != null && search(true);
    }

    public boolean handleMatch() {
        return true;
    }

    /**
     * Keeps the interpretations set from outside, takes those fixed by links, then extends. With
     * biggest, a failed search leaves the largest partial embedding it passed.
     */
    private boolean search(boolean biggest) {
        // Undoes only what the previous search assigned, so interpretations set from outside stay.
        undoSearch();
        for (Iterator it = nodes.iterator(); it.hasNext(); ) {
            SCNode node = (SCNode) it.next();
            Node linked = node.linkedInterpretation();
            if (node.interpretation == null && linked != null) {
                // A link interpretation that does not fit, or is already taken, aborts the whole
                // search.
                if (!node.fits(linked) || tryInterpretation(linked, node)) {
                    undoSearch();
                    return false;
                }
                node.assign(linked);
                // A null iterator makes backtrack stop here, so no alternative is ever tried for a
                // link-fixed node.
                searchStack.add(new Pair(node, null));
            }
        }
        if (!biggest) {
            return extend(false);
        }
        // The state before extending is the first biggest-match candidate.
        biggestMatch = getCopyOfInterpretations();
        if (extend(true)) {
            return true;
        }
        // Resets every node, including those set from outside, and then reassigns them from the
        // copy.
        setCopyOfInterpretations(biggestMatch);
        // Nodes left out by the exhaustive search may still fit beside the ones without any
        // candidate, so the largest match is grown greedily, skipping those.
        HashSet skipped = new HashSet();
        SCNode next;
        // Each node is tried once. A node with no fitting candidate stays uninterpreted, and the
        // loop ends because skipped only grows.
        while ((next = nextNodeToMatch(skipped)) != null) {
            skipped.add(next);
            for (Iterator it = candidates(next).iterator(); it.hasNext(); ) {
                Node candidate = (Node) it.next();
                if (next.fits(candidate) && !tryInterpretation(candidate, next)) {
                    next.assign(candidate);
                    break;
                }
            }
        }
        // False means no full embedding was found; the part may still hold a partial one.
        return false;
    }

    private boolean extend(boolean biggest) {
        while (true) {
            // Sizes are compared by entries in the part map.
            if (biggest && getActualMatchSize() > biggestMatch.size()) {
                biggestMatch = getCopyOfInterpretations();
            }
            // Null when every node is interpreted, or when no uninterpreted node has an edge to an
            // interpreted one.
            SCNode next = nextNodeToMatch(Collections.EMPTY_SET);
            if (next == null) {
                // Nodes left uninterpreted here are unreachable from the current embedding, so the
                // search backtracks.
                if (isInterpreted()) {
                    return true;
                }
            } else {
                // Candidates are fixed at push time, from the first interpreted neighbour;
                // backtrack then assigns the first fitting one.
                searchStack.add(new Pair(next, candidates(next).iterator()));
            }
            if (!backtrack()) {
                return false;
            }
        }
    }

    /**
     * Gives the top search node its next fitting candidate, dropping exhausted nodes; when none
     * is left the whole search is undone.
     */
    private boolean backtrack() {
        while (!searchStack.isEmpty()) {
            Pair top = (Pair) searchStack.lastElement();
            SCNode node = (SCNode) top.first;
            Iterator candidates = (Iterator) top.second;
            // A link-fixed entry ends backtracking, and everything is undone below.
            if (candidates == null) {
                break;
            }
            // The old candidate is released in both maps before the next one is tried.
            node.resetInterpretation();
            while (candidates.hasNext()) {
                Node candidate = (Node) candidates.next();
                if (node.fits(candidate) && !tryInterpretation(candidate, node)) {
                    node.assign(candidate);
                    return true;
                }
            }
            // An exhausted node is dropped; the node below it is then reset and given its next
            // candidate.
            searchStack.remove(searchStack.size() - 1);
        }
        undoSearch();
        return false;
    }

    private void undoSearch() {
        // Resets in reverse order of assignment.
        for (int i = searchStack.size() - 1; i >= 0; i--) {
            ((SCNode) ((Pair) searchStack.elementAt(i)).first).resetInterpretation();
        }
        searchStack.clear();
    }

    /**
     * The first uninterpreted node, not skipped, with an edge to an interpreted one.
     */
    private SCNode nextNodeToMatch(Set skipped) {
        for (Iterator it = nodes.iterator(); it.hasNext(); ) {
            SCNode node = (SCNode) it.next();
            // The order of nodes decides the matching order.
            if (node.interpretation == null && !skipped.contains(node) && interpretedEdge(node) != null) {
                return node;
            }
        }
        return null;
    }

    private Pair interpretedEdge(SCNode node) {
        // Edges are Pairs of the neighbouring SCNode and an IntValue edge type; the first
        // interpreted neighbour wins.
        for (Iterator it = node.edges.iterator(); it.hasNext(); ) {
            Pair edge = (Pair) it.next();
            if (((SCNode) edge.first).interpretation != null) {
                return edge;
            }
        }
        return null;
    }

    /**
     * The neighbours of an interpreted neighbour's node along the edge type, of the node's type.
     */
    private Vector candidates(SCNode node) {
        // Only called for nodes that have an interpreted edge. Otherwise edge is null here.
        Pair edge = interpretedEdge(node);
        Node neighbour = ((SCNode) edge.first).interpretation;
        int edgeType = ((IntValue) edge.second).value;
        Vector result = new Vector();
        for (Iterator it = neighbour.getConnections().iterator(); it.hasNext(); ) {
            ConnectionReference connection = (ConnectionReference) it.next();
            if (connection.edgeID == edgeType && connection.node.typeID == node.typeID
                    && !result.contains(connection.node)) {
                result.add(connection.node);
            }
        }
        return result;
    }

    // searched nodes

    public Collection getSearchedNodes(NodeType type) {
        return searchedNodes.getNodes(type);
    }

    /**
     * Reorders the given set, which keeps its order only if it is a linked set: nodes whose type
     * this part searches most often come first.
     */
    public void sortNodesByFrequency(Set newNodes) {
        Vector sorted = new Vector(newNodes);
        // The sort is stable, so ties keep their previous order: counts 3, 1, 3 give the two 3s in
        // their old order, then the 1. Subtracting two sizes cannot overflow.
        Collections.sort(sorted, new Comparator() {
            public int compare(Object a, Object b) {
                return searchedNodes.getNodes((NodeType) b).size() - searchedNodes.getNodes((NodeType) a).size();
            }
        });
        // The set must support clear and addAll.
        newNodes.clear();
        newNodes.addAll(sorted);
    }

    // links

    public boolean hasInnerGraphLinks() {
        return !innerGraphLinks.isEmpty();
    }

    public boolean hasInterGraphLinks() {
        return !interGraphLinks.isEmpty();
    }

    public Iterator getInnerGraphLinkNodesIterator() {
        Vector linkNodes = new Vector();
        for (Iterator it = innerGraphLinks.values().iterator(); it.hasNext(); ) {
            linkNodes.addAll((Vector) it.next());
        }
        return linkNodes.iterator();
    }

    public Set getInnerGraphLinkNodes() {
        return interpretationsOf(getInnerGraphLinkNodesIterator());
    }

    public Set getInnerGraphLinkNodes(StructuralConstraintGraphPart part) {
        Vector linkNodes = (Vector) innerGraphLinks.get(part);
        // A part with no links gives an empty set.
        return interpretationsOf(linkNodes == null ? new Vector().iterator() : linkNodes.iterator());
    }

    /**
     * Uninterpreted nodes are left out, and equal interpretations collapse into one.
     */
    private Set interpretationsOf(Iterator scNodes) {
        Set result = new HashSet();
        while (scNodes.hasNext()) {
            Node interpretation = ((SCNode) scNodes.next()).getInterpretation();
            if (interpretation != null) {
                result.add(interpretation);
            }
        }
        return result;
    }

    public Set getInnerGraphLinkParts() {
        return new HashSet(innerGraphLinks.keySet());
    }

    public StructuralConstraintGraphPart getOneConnectedGraphPart() {
        Iterator it = innerGraphLinks.keySet().iterator();
        // Which part comes first depends on HashMap order.
        return it.hasNext() ? (StructuralConstraintGraphPart) it.next() : null;
    }

    public boolean isConnectingPart() {
        return this instanceof ConnectingPartInterface;
    }

    // frames

    /**
     * The frame set on this part, or a new snapshot that becomes it.
     */
    public GraphPartFrame getInnerGraphFrame() {
        // Once created, the same frame is returned until resetInterpretationsExtern forgets it.
        if (usedGraphPartFrame == null) {
            return createInnerGraphFrame();
        }
        return usedGraphPartFrame;
    }

    public GraphPartFrame createInnerGraphFrame() {
        usedGraphPartFrame = new GraphPartFrame(this);
        return usedGraphPartFrame;
    }

    public GraphPartFrame createInterGraphFrame() {
        // Does not replace the frame set on this part.
        return new GraphPartFrame(this);
    }
}
