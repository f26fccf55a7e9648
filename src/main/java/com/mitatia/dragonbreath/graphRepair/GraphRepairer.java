/*
 * Wraps graph edits in RepairPlan objects that act only on repair(), and each plan ends with
 * commitChanges so its edits reach the structural-constraint management as one batch. The add plan
 * creates a node through Registry and, for a constraint, one new node per base-graph entry, joined
 * by that entry's edge type. The remove plan deletes an object constraint or other node together
 * with its neighbouring variables.
 */
package com.mitatia.dragonbreath.graphRepair;

import com.mitatia.dragonbreath.GlobalSearchControl;
import com.mitatia.dragonbreath.Registry;
import com.mitatia.dragonbreath.constraintgraph.ConnectionReference;
import com.mitatia.dragonbreath.constraintgraph.ConventionalConstraint;
import com.mitatia.dragonbreath.constraintgraph.Embedding;
import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.constraintgraph.ObjectConstraint;
import com.mitatia.dragonbreath.constraintgraph.Variable;

import java.util.Iterator;
import java.util.Vector;

/**
 * Makes plans that add or remove whole objects: a constraint together with the variables of its
 * base graph.
 */
public class GraphRepairer {
    /**
     * The control every plan of this repairer edits.
     */
    private GlobalSearchControl myGlobalSearchControl;

    public GraphRepairer(GlobalSearchControl gsc) {
        myGlobalSearchControl = gsc;
    }

    /**
     * Creating the plan changes nothing; the node exists only after repair().
     */
    public RepairPlan addNode(int typeID) {
        return new AddNodePlan(typeID);
    }

    /**
     * Removing a variable removes the object constraint it belongs to, with all that constraint's
     * variables; a variable of no object constraint is removed alone.
     */
    public RepairPlan removeNode(Node node) {
        return new RemoveNodePlan(node);
    }

    private class AddNodePlan extends RepairPlan {
        private int myTypeID;

        private Node myCreatedNode = null;

        AddNodePlan(int typeID) {
            myTypeID = typeID;
        }

        public void repair() {
            // The node is in the graph before any base-graph node is connected to it.
            myCreatedNode = Registry.createNode(myTypeID);
            myGlobalSearchControl.addNode(myCreatedNode);
            Embedding baseGraph = null;
            if (myCreatedNode instanceof ObjectConstraint)
                baseGraph = ((ObjectConstraint) myCreatedNode).getBaseGraph();
            else if (myCreatedNode instanceof ConventionalConstraint)
                baseGraph = ((ConventionalConstraint) myCreatedNode).getBaseGraph();
            if (baseGraph != null) {
                // Every entry yields a fresh node, so existing nodes are never reused. Example: a
                // base graph of two entries gives three new nodes and two edges.
                for (int i = 0; i < baseGraph.size(); i++) {
                    Node variable = Registry.createNode(baseGraph.getNodeType(i));
                    myGlobalSearchControl.addNode(variable);
                    myGlobalSearchControl.connect(myCreatedNode, variable, baseGraph.getEdgeType(i));
                }
            }
            // Commits inside repair, so a caller in the middle of its own edits sees this batch
            // delivered first.
            myGlobalSearchControl.commitChanges();
        }

        public Node getCreatedNode() {
            return myCreatedNode;
        }
    }

    private class RemoveNodePlan extends RepairPlan {
        private Node myNode;

        RemoveNodePlan(Node node) {
            myNode = node;
        }

        public void repair() {
            // For a node that is not a Variable, constraint stays the node itself, so it is
            // removed together with every variable next to it.
            Node constraint = myNode;
            if (myNode instanceof Variable) {
                constraint = null;
                Iterator it = myNode.connections.iterator();
                // Takes the first object constraint in connection order; a variable shared by two
                // objects removes only that first one.
                while (it.hasNext() && constraint == null) {
                    Node neighbour = ((ConnectionReference) it.next()).node;
                    if (neighbour instanceof ObjectConstraint)
                        constraint = neighbour;
                }
            }
            if (constraint == null) {
                myGlobalSearchControl.removeNode(myNode);
            }
            else {
                // Collected first: removing the constraint drops its connections.
                Vector variables = new Vector();
                Iterator it = constraint.connections.iterator();
                while (it.hasNext()) {
                    Node neighbour = ((ConnectionReference) it.next()).node;
                    // The contains test matters because parallel edges list the same variable
                    // twice.
                    if (neighbour instanceof Variable && !variables.contains(neighbour))
                        variables.add(neighbour);
                }
                myGlobalSearchControl.removeNode(constraint);
                for (int i = 0; i < variables.size(); i++)
                    myGlobalSearchControl.removeNode((Node) variables.elementAt(i));
            }
            myGlobalSearchControl.commitChanges();
        }
    }
}
