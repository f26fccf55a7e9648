/*
 * Exercises structural constraint handling through GlobalSearchControl. One test solves a
 * generated problem, and one repairs the graph after a factory's fluff variable is removed. A
 * third builds a type by hand, with a docking main part and a test graph, and checks that a chute
 * without its fluff variable gets the one the FluffSum needs.
 */
package com.mitatia.dragonbreath.examples.structuralConstraintExample;

import com.mitatia.dragonbreath.GlobalSearchControl;
import com.mitatia.dragonbreath.Registry;
import com.mitatia.dragonbreath.constraintgraph.ConnectionReference;
import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.constraintgraph.ObjectConstraint;
import com.mitatia.dragonbreath.examples.structuralConstraintExample.fluffExampleConstraints.RegistryConstants;
import com.mitatia.dragonbreath.graphRepair.GraphRepairer;
import com.mitatia.dragonbreath.structuralConstraintHandling.StructuralConstraintInstance;
import com.mitatia.dragonbreath.structuralConstraintHandling.StructuralConstraintManagement;
import com.mitatia.dragonbreath.structuralConstraintHandling.StructuralConstraintType;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCNode;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.DockingMainPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.TestGraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.TestGraphConnectedMainPart;
import org.junit.Test;

import java.util.Iterator;

import static org.junit.Assert.*;

public class StructuralConstraintExampleTest {

    /**
     * Returns the node at the first FLUFF_EDGE connection, or null when the object has none.
     */
    static Node fluffVariable(Node object) {
        for (Iterator it = object.getConnections().iterator(); it.hasNext(); ) {
            ConnectionReference connection = (ConnectionReference) it.next();
            if (connection.edgeID == RegistryConstants.FLUFF_EDGE) {
                return connection.node;
            }
        }
        return null;
    }

    @Test
    public void searchEndsWithoutCostsAndEveryFluffVariableAdded() {
        GlobalSearchControl gsc = StructuralConstraintExample.createProblem(25, 3);
        // The search has to finish within MAX_STEPS.
        assertTrue(gsc.search(StructuralConstraintExample.MAX_STEPS));
        assertEquals(0, gsc.getGlobalCosts());
        Node fluffSum = (Node) gsc.findConstraints(RegistryConstants.FLUFF_SUM_CONSTRAINT).iterator().next();
        int objects = 0;
        // Every ObjectConstraint's fluff variable has to be connected to the first FluffSum by an
        // ADD_EDGE.
        for (Iterator it = gsc.getNodes().iterator(); it.hasNext(); ) {
            Node node = (Node) it.next();
            if (node instanceof ObjectConstraint) {
                objects++;
                assertTrue(fluffVariable(node).isConnected(fluffSum, Registry.ADD_EDGE));
            }
        }
        // Makes sure the loop checked at least one object, so the test cannot pass with nothing to
        // check.
        assertTrue(objects > 0);
    }

    @Test
    public void removingAFactoryDropsItsInstance() {
        GlobalSearchControl gsc = StructuralConstraintExample.createProblem(7, 5);
        new GraphRepairer(gsc).addNode(RegistryConstants.FLUFF_FACTORY_A_CONSTRAINT).repair();
        new GraphRepairer(gsc).addNode(RegistryConstants.FLUFF_FACTORY_AA_CONSTRAINT).repair();
        StructuralConstraintManagement scm = gsc.getSCManagement();
        // After the two repairs, each factory has an instance, and both instances are still
        // violated.
        assertEquals(2, scm.getInstances().size());
        assertEquals(2, scm.getViolatedInstances().size());

        Node factory = (Node) gsc.findConstraints(RegistryConstants.FLUFF_FACTORY_A_CONSTRAINT).iterator().next();
        // The repair after removing factory A's fluff variable has to take the instance count from
        // 2 down to 1.
        new GraphRepairer(gsc).removeNode(fluffVariable(factory)).repair();
        assertEquals(1, scm.getInstances().size());
    }

    /** The FluffSum needs a chute's fluff variable; a chute that lost its own has room for it. */
    @Test
    public void aChuteWithoutItsFluffVariableTakesTheMissingOne() {
        RegistryConstants.registerConstants();
        GlobalSearchControl gsc = new GlobalSearchControl(1);
        StructuralConstraintManagement scm = new StructuralConstraintManagement();
        StructuralConstraintType type = scm.createType("chute on FluffSum");
        // The docking graph is a single main part whose only node is a FluffSum start node.
        SCNode docking = new DockingMainPart(type.getDockingGraph()).addNode(RegistryConstants.FLUFF_SUM_CONSTRAINT, true);
        TestGraph testGraph = type.createTestGraph();
        TestGraphConnectedMainPart part = new TestGraphConnectedMainPart(testGraph.getMainParts());
        SCNode sum = part.addNode(RegistryConstants.FLUFF_SUM_CONSTRAINT, true);
        // The test graph's FluffSum node is tied to the docking node, so it takes the docked
        // FluffSum's interpretation.
        sum.addInterGraphLink(docking);
        SCNode variable = part.addNode(Registry.VARIABLE, false);
        sum.addEdge(variable, Registry.ADD_EDGE);
        // The chute is reached only through the variable, by a FLUFF_EDGE.
        part.addNode(RegistryConstants.FLUFF_CHUTE_CONSTRAINT, false).addEdge(variable, RegistryConstants.FLUFF_EDGE);
        type.addTestGraph(testGraph);
        scm.addType(type);
        gsc.setSCManagement(scm);
        // The repair gives the chute its fluff variable, which is found again through
        // fluffVariable below.
        new GraphRepairer(gsc).addNode(RegistryConstants.FLUFF_CHUTE_CONSTRAINT).repair();
        Node chute = (Node) gsc.findConstraints(RegistryConstants.FLUFF_CHUTE_CONSTRAINT).iterator().next();
        // Removed directly on the control, not through a repairer, so no repair follows before the
        // FluffSum is added.
        gsc.removeNode(fluffVariable(chute));
        StructuralConstraintExample.addSum(gsc, RegistryConstants.FLUFF_SUM_CONSTRAINT, 3);
        // The changes are committed before the violated instance is read.
        gsc.commitChanges();

        ((StructuralConstraintInstance) scm.getViolatedInstances().iterator().next()).repair();
        // The repair keeps a single chute and leaves it with two connections, and no instance
        // stays violated.
        assertEquals(1, gsc.findConstraints(RegistryConstants.FLUFF_CHUTE_CONSTRAINT).size());
        assertEquals(2, chute.getConnectionNumber());
        assertTrue(scm.getViolatedInstances().isEmpty());
    }
}
