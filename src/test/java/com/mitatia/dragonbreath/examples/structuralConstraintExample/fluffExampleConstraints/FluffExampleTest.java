/*
 * Exercises the fluff example constraints in a single GlobalSearchControl graph per test. It
 * covers registry setup and base graphs, the costs of FluffSum and CruftSum, their structural
 * repairs, the GraphRepairer adding and removing factory objects, and a value search. Helpers
 * create nodes through the Registry or the repairer and always add them to that shared graph, so
 * counts and global costs cover everything a test builds. Each test starts after registerConstants
 * and ends with the value of getStructRepProp put back, because one test sets it to 0.
 */
package com.mitatia.dragonbreath.examples.structuralConstraintExample.fluffExampleConstraints;

import static com.mitatia.dragonbreath.examples.structuralConstraintExample.fluffExampleConstraints.RegistryConstants.*;
import static org.junit.Assert.*;

import com.mitatia.dragonbreath.GlobalSearchControl;
import com.mitatia.dragonbreath.Registry;
import com.mitatia.dragonbreath.constraintgraph.ConnectionReference;
import com.mitatia.dragonbreath.constraintgraph.ConventionalConstraint;
import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.constraintgraph.ObjectConstraint;
import com.mitatia.dragonbreath.constraintgraph.Variable;
import com.mitatia.dragonbreath.graphRepair.GraphRepairer;
import com.mitatia.dragonbreath.graphRepair.RepairPlan;

import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FluffExampleTest {
    /**
     * JUnit 4 builds a new instance for each test method, so every test begins with its own empty
     * graph.
     */
    private GlobalSearchControl gsc = new GlobalSearchControl(7);

    private double savedStructRepProp;

    @Before
    public void register() {
        RegistryConstants.registerConstants();
        // Read after registration, so that restore puts back the value every test started with.
        savedStructRepProp = getStructRepProp();
    }

    @After
    public void restore() {
        setStructRepProp(savedStructRepProp);
    }

    private Variable add(Variable v) {
        gsc.addNode(v);
        return v;
    }

    /**
     * The cast assumes the type is registered as a ConventionalConstraint. The SUM_EDGE variable
     * holds the target, bounded to -100..100, and ADD_EDGE variables are measured against it:
     * target 10 with adds 3 and 4 gives costs 3.
     */
    private ConventionalConstraint sum(int type, double value) {
        ConventionalConstraint c = (ConventionalConstraint) Registry.createNode(type);
        gsc.addNode(c);
        gsc.connect(c, add(new Variable(value, -100, 100)), Registry.SUM_EDGE);
        return c;
    }

    private Node addObject(int type) {
        // The plan takes effect only on repair; getCreatedNode then hands back the new object
        // constraint.
        RepairPlan plan = new GraphRepairer(gsc).addNode(type);
        plan.repair();
        return plan.getCreatedNode();
    }

    private Variable var(Node owner, int edge) {
        // Returns the first connection on that edge, cast to Variable, or null if the owner has
        // none.
        for (Iterator it = owner.getConnections().iterator(); it.hasNext(); ) {
            ConnectionReference cr = (ConnectionReference) it.next();
            if (cr.edgeID == edge)
                return (Variable) cr.node;
        }
        return null;
    }

    private int count(int type) {
        return gsc.findConstraints(type).size();
    }

    private int factories() {
        return count(FLUFF_FACTORY_A_CONSTRAINT) + count(FLUFF_FACTORY_AA_CONSTRAINT) + count(FLUFF_FACTORY_AAA_CONSTRAINT);
    }

    @Test
    public void registeringTwiceFillsEachBaseGraphOnce() {
        // registerConstants already ran in @Before. Calling it again and registering
        // FLUFF_CONSTRAINT once more must still leave each base graph at one set of entries, for
        // example 3 for an AAA factory.
        RegistryConstants.registerConstants();
        Registry.registerNodeType(FLUFF_CONSTRAINT, FluffObjectConstraint.class.getName());
        int[] types = {FLUFF_FACTORY_AAA_CONSTRAINT, FLUFF_FACTORY_AA_CONSTRAINT, FLUFF_FACTORY_A_CONSTRAINT,
            FLUFF_CHUTE_CONSTRAINT, FLUFF_CONSTRAINT, CRUFT_CONSTRAINT, FLUFF_SUM_CONSTRAINT, CRUFT_SUM_CONSTRAINT};
        int[] sizes = {3, 2, 2, 2, 1, 1, 1, 1};
        for (int i = 0; i < types.length; i++) {
            Node node = Registry.createNode(types[i]);
            assertEquals(types[i], node.typeID);
            // Only the two constraint kinds are expected; any other node type would fail the cast.
            int size = node instanceof ObjectConstraint ? ((ObjectConstraint) node).getBaseGraph().size()
                : ((ConventionalConstraint) node).getBaseGraph().size();
            assertEquals(sizes[i], size);
        }
    }

    @Test
    public void fluffSumCostsFollowValuesConnectionsAndImprovement() {
        FluffSumConstraint fs = (FluffSumConstraint) sum(FLUFF_SUM_CONSTRAINT, 10);
        Variable a = add(new Variable(3, 0, 100));
        Variable b = add(new Variable(4, 0, 100));
        gsc.connect(fs, a, Registry.ADD_EDGE);
        gsc.connect(b, fs, Registry.ADD_EDGE);
        // Target 10 against 3 + 4 leaves 3. b counts although it was connected with the sum as the
        // second argument.
        assertEquals(3, fs.getCosts());
        assertEquals(3, gsc.getGlobalCosts());
        // a is bounded to 0..100, so 200 is held at 100 and the costs become |10 - (100 + 4)| =
        // 94.
        gsc.setVariable_internal(a, 200);
        assertEquals(100, a.value(), 0);
        assertEquals(94, gsc.getGlobalCosts());
        gsc.setVariable_internal(a, 5.5);
        // 10 - (5.5 + 4) = 0.5 is reported as costs 1.
        assertEquals(1, fs.getCosts());
        gsc.disconnect(fs, b, Registry.ADD_EDGE);
        assertFalse(b.isConnected(fs, Registry.ADD_EDGE));
        // Without b the shortfall is 10 - 5.5 = 4.5, reported as 5.
        assertEquals(5, gsc.getGlobalCosts());

        gsc.connect(fs, b, Registry.ADD_EDGE);
        b.setConstant(true);
        setStructRepProp(0);
        fs.improveCosts(0);
        // With b constant only a can move, so a goes to 10 - 4 = 6.
        assertEquals(6, a.value(), 1e-9);
        assertEquals(4, b.value(), 0);
        assertEquals(0, gsc.getGlobalCosts());
        // improveCosts accepts 0 here but throws an Error for 1.
        assertThrows(Error.class, () -> fs.improveCosts(1));
    }

    @Test
    public void fluffSumAddsFactoryWhenShortAndRemovesOrChutesWhenOver() {
        FluffSumConstraint fs = (FluffSumConstraint) sum(FLUFF_SUM_CONSTRAINT, 2);
        assertFalse(fs.fluffFactoriesMissing());
        // Demand 2 with no supplier: the repair adds exactly one factory.
        assertTrue(fs.structuralRepair());
        assertEquals(1, factories());
        assertTrue(fs.fluffFactoriesMissing());

        Node factory = null;
        // The loop keeps the last ObjectConstraint it sees, and the new factory is the only one.
        for (Iterator it = gsc.getNodes().iterator(); it.hasNext(); ) {
            Node node = (Node) it.next();
            if (node instanceof ObjectConstraint)
                factory = node;
        }
        Variable fluff = var(factory, FLUFF_EDGE);
        gsc.setVariable_internal(fluff, 5);
        // Supply 5 now exceeds demand 2.
        gsc.connect(fs, fluff, Registry.ADD_EDGE);
        assertFalse(fs.fluffFactoriesMissing());
        // No CruftSum with costs: the factory goes.
        assertTrue(fs.structuralRepair());
        assertEquals(0, factories());
        // The factory's fluff variable went with it, so the costs are the bare demand 2.
        assertEquals(2, fs.getCosts());

        fluff = var(addObject(FLUFF_FACTORY_AA_CONSTRAINT), FLUFF_EDGE);
        gsc.setVariable_internal(fluff, 5);
        gsc.connect(fs, fluff, Registry.ADD_EDGE);
        // A CruftSum with target 0 and one add of 1 has costs 1. With such a sum present, the
        // surplus is handled by adding a chute, and the factory is kept.
        ConventionalConstraint cs = sum(CRUFT_SUM_CONSTRAINT, 0);
        gsc.connect(cs, add(new Variable(1, 0, 10)), Registry.ADD_EDGE);
        assertEquals(1, cs.getCosts());
        assertTrue(fs.structuralRepair());
        assertEquals(1, count(FLUFF_CHUTE_CONSTRAINT));
        assertEquals(1, factories());
    }

    @Test
    public void cruftSumAddsChuteForTooMuchCruftAndRemovesOneForTooLittle() {
        CruftSumConstraint cs = (CruftSumConstraint) sum(CRUFT_SUM_CONSTRAINT, 0);
        gsc.connect(cs, add(new Variable(2, 0, 10)), Registry.ADD_EDGE);
        // Cruft 2 against target 0 is too much, so one chute is added.
        assertTrue(cs.structuralRepair());
        assertEquals(1, count(FLUFF_CHUTE_CONSTRAINT));

        Node chute = (Node) gsc.findConstraints(FLUFF_CHUTE_CONSTRAINT).iterator().next();
        Variable cruft = var(chute, CRUFT_EDGE);
        gsc.setVariable_internal(cruft, -5);
        gsc.connect(cs, cruft, Registry.ADD_EDGE);
        // The chute's cruft of -5 brings the sum to 2 - 5 = -3, which is costs 3.
        assertEquals(3, cs.getCosts());
        assertTrue(cs.structuralRepair());
        assertEquals(0, count(FLUFF_CHUTE_CONSTRAINT));
        // Removing the chute also took its cruft variable out of the graph, so the costs fall back
        // to 2.
        assertFalse(gsc.getNodes().contains(cruft));
        assertEquals(2, cs.getCosts());
    }

    @Test
    public void repairerBuildsAAAAndRemovesItWithItsFluffVariable() {
        Node aaa = addObject(FLUFF_FACTORY_AAA_CONSTRAINT);
        assertEquals(FLUFF_FACTORY_AAA_CONSTRAINT, aaa.typeID);
        // The AAA base graph gives three connections: constant, cruft and fluff.
        assertEquals(3, aaa.getConnectionNumber());
        assertNotNull(var(aaa, Registry.CONSTANT_EDGE));
        assertNotNull(var(aaa, CRUFT_EDGE));
        Variable fluff = var(aaa, FLUFF_EDGE);
        assertTrue(fluff.isConnected(aaa, FLUFF_EDGE));

        ConventionalConstraint fs = sum(FLUFF_SUM_CONSTRAINT, 10);
        gsc.setVariable_internal(fluff, 4);
        gsc.connect(fs, fluff, Registry.ADD_EDGE);
        // Target 10 against a fluff of 4.
        assertEquals(6, fs.getCosts());
        // Removing the fluff variable takes the whole factory with it. Only the sum and its target
        // variable remain, and with no supply the costs are the full 10.
        new GraphRepairer(gsc).removeNode(fluff).repair();
        assertEquals(0, count(FLUFF_FACTORY_AAA_CONSTRAINT));
        assertEquals(2, gsc.getNodes().size());
        assertEquals(10, gsc.getGlobalCosts());
    }

    @Test
    public void searchCoversDemandWithAddVariables() {
        ConventionalConstraint fs = sum(FLUFF_SUM_CONSTRAINT, 10);
        gsc.connect(fs, add(new Variable(0, 0, 6)), Registry.ADD_EDGE);
        gsc.connect(fs, add(new Variable(0, 0, 6)), Registry.ADD_EDGE);
        assertEquals(10, gsc.getGlobalCosts());
        // Two adds of at most 6 each can reach 10 (6 + 6 = 12), so the search is expected to bring
        // the costs to zero.
        assertTrue(gsc.search(100));
        assertEquals(0, gsc.getGlobalCosts());
    }
}
