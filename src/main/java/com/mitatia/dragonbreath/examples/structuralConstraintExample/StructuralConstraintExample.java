/*
 * Runs the fluff problem from the command line: the first argument is the demand (default 25), the
 * second the seed (default 1). createProblem wires the types, the management and the two fixed
 * sums. main then searches and prints each object constraint with its variables and the sums they
 * feed, then the final costs.
 */
package com.mitatia.dragonbreath.examples.structuralConstraintExample;

import com.mitatia.dragonbreath.GlobalSearchControl;
import com.mitatia.dragonbreath.Registry;
import com.mitatia.dragonbreath.constraintgraph.ConnectionReference;
import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.constraintgraph.ObjectConstraint;
import com.mitatia.dragonbreath.constraintgraph.Variable;
import com.mitatia.dragonbreath.examples.structuralConstraintExample.fluffExampleConstraints.RegistryConstants;
import com.mitatia.dragonbreath.structuralConstraintHandling.StructuralConstraintManagement;
import com.mitatia.dragonbreath.structuralConstraintHandling.StructuralConstraintType;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCNode;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.DockingMainPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.TestGraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.TestGraphConnectedMainPart;

import java.util.Iterator;

/**
 * The fluff example: factories and chutes are added until the fluff demand is met without cruft;
 * structural constraints make the fluff and cruft variables of each of them add variables of the
 * two sums.
 */
public class StructuralConstraintExample {
    /**
     * An upper bound only: search stops earlier once costs reach 0 or no candidate is violated.
     */
    static final int MAX_STEPS = 100000;

    public static void main(String[] args) {
        // A non-numeric argument throws NumberFormatException.
        double demand = args.length > 0 ? Double.parseDouble(args[0]) : 25;
        long seed = args.length > 1 ? Long.parseLong(args[1]) : 1;
        GlobalSearchControl gsc = createProblem(demand, seed);
        // The boolean result is ignored; a final cost of 0 shows that search succeeded.
        gsc.search(MAX_STEPS);
        System.out.println("\n\nStructure reached:");
        printStructure(gsc);
        System.out.println("Final costs: " + gsc.getGlobalCosts());
    }

    /**
     * A FluffSum whose sum variable is the demand, a CruftSum whose sum variable is the allowed
     * cruft (0), and the structural constraints for every factory type and the chute.
     */
    public static GlobalSearchControl createProblem(double demand, long seed) {
        // Comes first because Registry.createNode, used in addSum, throws an Error for a type id
        // that is not registered.
        RegistryConstants.registerConstants();
        GlobalSearchControl gsc = new GlobalSearchControl(seed);
        StructuralConstraintManagement scm = new StructuralConstraintManagement();
        // Level 1 is the level StructuralConstraintInstance.repair prints its "connected" messages
        // at.
        scm.dl.switchOn(1);
        declareAddVariableConstraint(scm, "A", RegistryConstants.FLUFF_FACTORY_A_CONSTRAINT);
        declareAddVariableConstraint(scm, "AA", RegistryConstants.FLUFF_FACTORY_AA_CONSTRAINT);
        declareAddVariableConstraint(scm, "AAA", RegistryConstants.FLUFF_FACTORY_AAA_CONSTRAINT);
        declareAddVariableConstraint(scm, "Chute", RegistryConstants.FLUFF_CHUTE_CONSTRAINT);
        // Set before the sums are added. Their additions stay pending and reach the management
        // together at the commitChanges below.
        gsc.setSCManagement(scm);
        addSum(gsc, RegistryConstants.FLUFF_SUM_CONSTRAINT, demand);
        addSum(gsc, RegistryConstants.CRUFT_SUM_CONSTRAINT, 0);
        // Delivers both sums and their variables as added nodes, so the management has seen them
        // when this returns.
        gsc.commitChanges();
        return gsc;
    }

    /**
     * Every object of the type has its fluff variable as add variable of a FluffSum and its cruft
     * variable as add variable of a CruftSum.
     */
    static void declareAddVariableConstraint(StructuralConstraintManagement scm, String name, int objectType) {
        // One type per object type, named after it, for example "AA add variables".
        StructuralConstraintType type = scm.createType(name + " add variables");
        DockingMainPart dockingPart = new DockingMainPart(type.getDockingGraph());
        SCNode dockingObject = dockingPart.addNode(objectType, true);
        TestGraph testGraph = type.createTestGraph();
        TestGraphConnectedMainPart testPart = new TestGraphConnectedMainPart(testGraph.getMainParts());
        SCNode object = testPart.addNode(objectType, true);
        object.addInterGraphLink(dockingObject);
        // For an object type X the test graph becomes X –FLUFF_EDGE– variable –ADD_EDGE– FluffSum
        // and X –CRUFT_EDGE– variable –ADD_EDGE– CruftSum.
        addSumVariable(testPart, object, RegistryConstants.FLUFF_EDGE, RegistryConstants.FLUFF_SUM_CONSTRAINT);
        addSumVariable(testPart, object, RegistryConstants.CRUFT_EDGE, RegistryConstants.CRUFT_SUM_CONSTRAINT);
        type.addTestGraph(testGraph);
        // The type is registered only after its test graph is complete.
        scm.addType(type);
    }

    static void addSumVariable(TestGraphConnectedMainPart part, SCNode object, int edgeType, int sumType) {
        // Each call adds a fresh variable node, so the fluff and cruft variables are separate
        // nodes.
        SCNode variable = part.addNode(Registry.VARIABLE, false);
        object.addEdge(variable, edgeType);
        part.addNode(sumType, false).addEdge(variable, Registry.ADD_EDGE);
    }

    /**
     * The sum node and its variable are both added before connect, so the connect is recorded only
     * through the added set.
     */
    static void addSum(GlobalSearchControl gsc, int sumType, double value) {
        Node sum = Registry.createNode(sumType);
        // Lower and upper bounds equal value, so setVariable_internal clips any new value back to
        // it. Example: demand 25 gives Variable(25, 25, 25).
        Variable sumVariable = new Variable(value, value, value);
        sumVariable.setConstant(true);
        gsc.addNode(sum);
        gsc.addNode(sumVariable);
        gsc.connect(sum, sumVariable, Registry.SUM_EDGE);
    }

    /**
     * Prints only object constraints: the type name and a colon, then for each edge two spaces,
     * the edge name, " = ", the value and the sums the variable feeds.
     */
    static void printStructure(GlobalSearchControl gsc) {
        for (Iterator it = gsc.getNodes().iterator(); it.hasNext(); ) {
            Node node = (Node) it.next();
            if (node instanceof ObjectConstraint) {
                System.out.print(((ObjectConstraint) node).getTypeName() + ":");
                for (Iterator connections = node.getConnections().iterator(); connections.hasNext(); ) {
                    ConnectionReference connection = (ConnectionReference) connections.next();
                    // Every neighbour of an object constraint must be a Variable; anything else
                    // throws ClassCastException.
                    Variable variable = (Variable) connection.node;
                    System.out.print("  " + edgeName(connection.edgeID) + " = " + variable.value()
                            + addVariableOf(variable));
                }
                System.out.println();
            }
        }
    }

    static String edgeName(int edgeType) {
        if (edgeType == RegistryConstants.FLUFF_EDGE) return "fluff";
        if (edgeType == RegistryConstants.CRUFT_EDGE) return "cruft";
        if (edgeType == Registry.CONSTANT_EDGE) return "constant";
        // Any other id prints as "edge " plus the number.
        return "edge " + edgeType;
    }

    /**
     * Adds one label per ADD_EDGE, so a variable feeding two sums gets two labels, and one feeding
     * none gets the empty string.
     */
    static String addVariableOf(Variable variable) {
        String sums = "";
        for (Iterator it = variable.getConnections().iterator(); it.hasNext(); ) {
            ConnectionReference connection = (ConnectionReference) it.next();
            if (connection.edgeID == Registry.ADD_EDGE) {
                // Any sum that is not a FluffSum is labelled CruftSum.
                sums = sums + (connection.node.typeID == RegistryConstants.FLUFF_SUM_CONSTRAINT ? " (FluffSum)" : " (CruftSum)");
            }
        }
        return sums;
    }
}
