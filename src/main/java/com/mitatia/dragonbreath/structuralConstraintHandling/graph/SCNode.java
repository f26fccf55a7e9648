package com.mitatia.dragonbreath.structuralConstraintHandling.graph;

import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.constraintgraph.NodeType;
import com.mitatia.dragonbreath.utilities.IntValue;
import com.mitatia.dragonbreath.utilities.Pair;

import java.util.Iterator;
import java.util.Vector;

/**
 * A node of a structural-constraint graph. It is interpreted by one node of the constraint graph
 * of its type whose connections match its edges.
 */
public class SCNode extends NodeType {
    public StructuralConstraintGraphPart myGraphPart;
    boolean isStartNode;
    Node interpretation = null;
    /**
     * Edges to SCNodes of the same part, each a Pair of the other SCNode and the edge type as
     * IntValue; every edge is held by both ends.
     */
    Vector edges = new Vector();
    /**
     * SCNodes of other parts of the same graph that share this node's interpretation.
     */
    Vector innerGraphLinks = new Vector();
    /**
     * SCNode of another graph (a docking graph) whose interpretation this node takes; the link
     * is one-way, the docking node does not look back.
     */
    SCNode interGraphLink = null;

    public SCNode(int typeID, StructuralConstraintGraphPart part, boolean isStartNode) {
        this.typeID = typeID;
        this.myGraphPart = part;
        this.isStartNode = isStartNode;
    }

    /**
     * Adds the edge to both ends, so call it once per edge; a call from each end would double it.
     */
    public void addEdge(SCNode other, int edgeType) {
        edges.add(new Pair(other, new IntValue(edgeType)));
        other.edges.add(new Pair(this, new IntValue(edgeType)));
    }

    /**
     * The edges, each a Pair of the other SCNode and the edge type as IntValue.
     */
    public Vector getEdges() {
        return edges;
    }

    /**
     * Both nodes and both parts record the link, so call it once per pair.
     */
    public void addInnerGraphLink(SCNode other) {
        innerGraphLinks.add(other);
        other.innerGraphLinks.add(this);
        myGraphPart.addInnerGraphLink(other.myGraphPart, this);
        other.myGraphPart.addInnerGraphLink(myGraphPart, other);
    }

    /**
     * One-way: only this node and its part record the link.
     */
    public void addInterGraphLink(SCNode dockingNode) {
        interGraphLink = dockingNode;
        myGraphPart.interGraphLinks.add(this);
    }

    boolean isLinkedTo(SCNode other) {
        return innerGraphLinks.contains(other);
    }

    /**
     * The interpretation the links impose on this node, or null.
     */
    Node linkedInterpretation() {
        // Reads the linked nodes' own fields, not getInterpretation. Inner links are mutual, so
        // following their links would loop back here. The first linked node with an interpretation
        // wins, ahead of the inter-graph link.
        for (Iterator it = innerGraphLinks.iterator(); it.hasNext(); ) {
            Node linked = ((SCNode) it.next()).interpretation;
            if (linked != null) {
                return linked;
            }
        }
        if (interGraphLink != null) {
            return interGraphLink.getInterpretation();
        }
        return null;
    }

    /**
     * True when n has this node's type, agrees with the links and is connected along every edge
     * to the nodes that interpret this node's neighbours.
     */
    boolean fits(Node n) {
        if (n.typeID != typeID) {
            return false;
        }
        Node linked = linkedInterpretation();
        if (linked != null && linked != n) {
            return false;
        }
        // Neighbours not yet interpreted are not checked, so during a search a fit is only against
        // what is already set.
        for (Iterator it = edges.iterator(); it.hasNext(); ) {
            Pair edge = (Pair) it.next();
            Node neighbour = ((SCNode) edge.first).interpretation;
            if (neighbour != null && !n.isConnected(neighbour, ((IntValue) edge.second).value)) {
                return false;
            }
        }
        return true;
    }

    void assign(Node n) {
        interpretation = n;
        myGraphPart.addInterpretation(n, this);
    }

    /**
     * Starts a new search of the part at this node: the part's interpretations are dropped and n
     * is taken if it fits and is not used elsewhere.
     */
    public boolean setInterpretation(Node n) {
        // Any earlier interpretation in the part is dropped, even when n is then refused.
        myGraphPart.resetInterpretations();
        if (!fits(n) || myGraphPart.tryInterpretation(n, this)) {
            return false;
        }
        assign(n);
        return true;
    }

    /**
     * Same as setInterpretation.
     */
    public boolean setInterpretationBiggestEmbedding(Node n) {
        return setInterpretation(n);
    }

    /**
     * The own interpretation, or else the one a link imposes.
     */
    public Node getInterpretation() {
        if (interpretation != null) {
            return interpretation;
        }
        return linkedInterpretation();
    }

    /**
     * The own interpretation only, ignoring links, unlike getInterpretation.
     */
    public Node peekInterpretation() {
        return interpretation;
    }

    public void resetInterpretation() {
        // The field is cleared before the part is told; a node with no interpretation leaves the
        // part untouched.
        if (interpretation != null) {
            Node old = interpretation;
            interpretation = null;
            myGraphPart.removeInterpretation(old, this);
        }
    }

    /**
     * Whether the interpretation still fits, e.g. after its node lost connections.
     */
    public boolean testInterpretation() {
        // A node with no own interpretation counts as fitting.
        return interpretation == null || fits(interpretation);
    }
}
