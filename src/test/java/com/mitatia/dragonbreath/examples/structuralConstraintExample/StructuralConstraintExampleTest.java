package com.mitatia.dragonbreath.examples.structuralConstraintExample;

import com.mitatia.dragonbreath.GlobalSearchControl;
import com.mitatia.dragonbreath.Registry;
import com.mitatia.dragonbreath.constraintgraph.ConnectionReference;
import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.constraintgraph.ObjectConstraint;
import com.mitatia.dragonbreath.examples.structuralConstraintExample.fluffExampleConstraints.RegistryConstants;
import com.mitatia.dragonbreath.graphRepair.GraphRepairer;
import com.mitatia.dragonbreath.structuralConstraintHandling.StructuralConstraintManagement;
import org.junit.Test;

import java.util.Iterator;

import static org.junit.Assert.*;

public class StructuralConstraintExampleTest {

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
        assertTrue(gsc.search(StructuralConstraintExample.MAX_STEPS));
        assertEquals(0, gsc.getGlobalCosts());
        Node fluffSum = (Node) gsc.findConstraints(RegistryConstants.FLUFF_SUM_CONSTRAINT).iterator().next();
        int objects = 0;
        for (Iterator it = gsc.getNodes().iterator(); it.hasNext(); ) {
            Node node = (Node) it.next();
            if (node instanceof ObjectConstraint) {
                objects++;
                assertTrue(fluffVariable(node).isConnected(fluffSum, Registry.ADD_EDGE));
            }
        }
        assertTrue(objects > 0);
    }

    @Test
    public void removingAFactoryDropsItsInstance() {
        GlobalSearchControl gsc = StructuralConstraintExample.createProblem(7, 5);
        new GraphRepairer(gsc).addNode(RegistryConstants.FLUFF_FACTORY_A_CONSTRAINT).repair();
        new GraphRepairer(gsc).addNode(RegistryConstants.FLUFF_FACTORY_AA_CONSTRAINT).repair();
        StructuralConstraintManagement scm = gsc.getSCManagement();
        assertEquals(2, scm.getInstances().size());
        assertEquals(2, scm.getViolatedInstances().size());

        Node factory = (Node) gsc.findConstraints(RegistryConstants.FLUFF_FACTORY_A_CONSTRAINT).iterator().next();
        new GraphRepairer(gsc).removeNode(fluffVariable(factory)).repair();
        assertEquals(1, scm.getInstances().size());
    }
}
