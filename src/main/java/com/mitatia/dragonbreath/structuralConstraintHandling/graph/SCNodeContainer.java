/*
 * Indexes SCNodes by type ID for lookup by node type, with a flat set that rejects duplicates and
 * gives the count.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph;

import com.mitatia.dragonbreath.constraintgraph.NodeType;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The SCNodes a part searches for new nodes, by node type.
 */
public class SCNodeContainer {
    HashMap nodesByType = new HashMap();
    HashSet allNodes = new HashSet();

    public void addNode(SCNode node) {
        // HashSet.add returns false for a node already present, so a repeated add changes neither
        // structure.
        if (allNodes.add(node)) {
            Integer type = new Integer(node.typeID);
            Set sameType = (Set) nodesByType.get(type);
            if (sameType == null) {
                sameType = new HashSet();
                nodesByType.put(type, sameType);
            }
            sameType.add(node);
        }
    }

    public void addNodes(Collection nodes) {
        for (Iterator it = nodes.iterator(); it.hasNext(); ) {
            addNode((SCNode) it.next());
        }
    }

    /**
     * The SCNodes of the given node's type.
     */
    public Set getNodes(NodeType type) {
        // An unknown type gives a new empty set.
        Set sameType = (Set) nodesByType.get(new Integer(type.typeID));
        // A copy is returned, so callers may change it without touching the index.
        return sameType == null ? new HashSet() : new HashSet(sameType);
    }

    public int size() {
        return allNodes.size();
    }

    /**
     * Both structures are cleared together so they stay consistent.
     */
    public void clear() {
        allNodes.clear();
        nodesByType.clear();
    }
}
