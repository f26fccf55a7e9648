package com.mitatia.dragonbreath.constraintgraph;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * A node of the constraint graph. Connections are symmetric: an edge between two nodes is held by
 * both, each with a ConnectionReference to the other end.
 */
public class Node extends NodeType {
    /**
     * Changed directly by GlobalSearchControl. It may hold the same neighbour more than once.
     */
    public Vector connections = new Vector();

    private boolean myMarked = false;

    public Collection getConnections() {
        return connections;
    }

    /**
     * Neighbours are compared by identity.
     */
    public boolean isConnected(Node other, int edgeID) {
        Iterator it = connections.iterator();
        while (it.hasNext()) {
            ConnectionReference cr = (ConnectionReference) it.next();
            if (cr.node == other && cr.edgeID == edgeID)
                return true;
        }
        return false;
    }

    /**
     * Counts edges, not distinct neighbours. Callers compare this against
     * getMaximalConnectionNumber.
     */
    public int getConnectionNumber() {
        return connections.size();
    }

    public void mark() {
        myMarked = true;
    }

    public void unmark() {
        myMarked = false;
    }

    public boolean isMarked() {
        return myMarked;
    }
}
