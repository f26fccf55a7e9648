package com.mitatia.dragonbreath.constraintgraph;

/**
 * One end of an edge as seen from the other end: the node there and the edge type.
 */
public class ConnectionReference {
    /**
     * Both ends of one edge carry the same edgeID.
     */
    public Node node;

    public int edgeID;

    public ConnectionReference(Node node, int edgeID) {
        this.node = node;
        this.edgeID = edgeID;
    }
}
