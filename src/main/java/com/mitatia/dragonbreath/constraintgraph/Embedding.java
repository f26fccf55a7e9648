package com.mitatia.dragonbreath.constraintgraph;

import java.util.Vector;

/**
 * The nodes a constraint connects to, each by its node type and the edge type joining it.
 */
public class Embedding {
    /**
     * The three vectors are parallel: index i describes one connected node.
     */
    private Vector myNodeTypes;

    private Vector myEdgeTypes;

    /** The third argument of addConnectedNode; no caller reads it yet. */
    private Vector myFlags;

    /**
     * size is only the initial capacity. size() starts at 0.
     */
    public Embedding(int size) {
        myNodeTypes = new Vector(size);
        myEdgeTypes = new Vector(size);
        myFlags = new Vector(size);
    }

    public void addConnectedNode(int nodeType, int edgeType, boolean flag) {
        myNodeTypes.add(Integer.valueOf(nodeType));
        myEdgeTypes.add(Integer.valueOf(edgeType));
        myFlags.add(Boolean.valueOf(flag));
    }

    public int size() {
        return myNodeTypes.size();
    }

    public int getNodeType(int i) {
        // i must be below size(), or Vector.elementAt throws ArrayIndexOutOfBoundsException.
        return ((Integer) myNodeTypes.elementAt(i)).intValue();
    }

    public int getEdgeType(int i) {
        return ((Integer) myEdgeTypes.elementAt(i)).intValue();
    }
}
