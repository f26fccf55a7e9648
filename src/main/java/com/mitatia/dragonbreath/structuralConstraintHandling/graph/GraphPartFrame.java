package com.mitatia.dragonbreath.structuralConstraintHandling.graph;

import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.utilities.IntValue;
import com.mitatia.dragonbreath.utilities.Pair;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Snapshot of a part's interpretations, which can be put on the part again.
 */
public class GraphPartFrame {
    public StructuralConstraintGraphPart myGraphPart;
    Vector myNodes = new Vector();
    /**
     * The nodes interpreting myNodes, at the same positions.
     */
    Vector myInterpretations = new Vector();

    /**
     * Records only nodes that have an interpretation, whether their own or one a link imposes.
     * setInterpretations later assigns the imposed ones as the nodes' own.
     */
    public GraphPartFrame(StructuralConstraintGraphPart part) {
        myGraphPart = part;
        for (Iterator it = part.nodes.iterator(); it.hasNext(); ) {
            SCNode node = (SCNode) it.next();
            Node interpretation = node.getInterpretation();
            if (interpretation != null) {
                myNodes.add(node);
                myInterpretations.add(interpretation);
            }
        }
    }

    /**
     * Whether setInterpretations would succeed: the links agree, no SCNode of another part uses
     * one of the nodes, and the nodes are still connected along the edges.
     */
    public boolean checkInterpretations() {
        for (int i = 0; i < myNodes.size(); i++) {
            SCNode node = (SCNode) myNodes.elementAt(i);
            Node interpretation = (Node) myInterpretations.elementAt(i);
            Node linked = node.linkedInterpretation();
            if (linked != null && linked != interpretation) {
                return false;
            }
            // interpretedNodes maps each constraint-graph node to the SCNode that uses it.
            SCNode user = (SCNode) myGraphPart.mySCGraph.interpretedNodes.get(interpretation);
            if (user != null && user.myGraphPart != myGraphPart && !user.isLinkedTo(node)) {
                return false;
            }
            for (Iterator it = node.edges.iterator(); it.hasNext(); ) {
                Pair edge = (Pair) it.next();
                // Only edges between recorded nodes are checked. A neighbour with no recorded
                // interpretation is ignored.
                int other = myNodes.indexOf(edge.first);
                if (other >= 0 && !interpretation.isConnected((Node) myInterpretations.elementAt(other),
                        ((IntValue) edge.second).value)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Replaces the part's interpretations by this snapshot; false, and nothing changed, where it
     * conflicts.
     */
    public boolean setInterpretations() {
        if (!checkInterpretations()) {
            return false;
        }
        // Clears all of the part's current interpretations, including nodes this snapshot does not
        // hold, before assigning.
        myGraphPart.resetInterpretations();
        for (int i = 0; i < myNodes.size(); i++) {
            ((SCNode) myNodes.elementAt(i)).assign((Node) myInterpretations.elementAt(i));
        }
        // Marks this frame as the one on the part, which resetInterpretations relies on.
        myGraphPart.usedGraphPartFrame = this;
        return true;
    }

    public void resetInterpretations() {
        // Clears the part even when another frame is in use; in that case only the marker is left
        // alone.
        myGraphPart.resetInterpretations();
        if (myGraphPart.usedGraphPartFrame == this) {
            myGraphPart.usedGraphPartFrame = null;
        }
    }

    public boolean containsInterpretations(Collection nodes) {
        // True for an empty collection.
        return myInterpretations.containsAll(nodes);
    }

    public boolean sameInterpretations(GraphPartFrame other) {
        // Vector.equals compares by position, so the same pairs in a different order are not
        // equal.
        return myNodes.equals(other.myNodes) && myInterpretations.equals(other.myInterpretations);
    }
}
