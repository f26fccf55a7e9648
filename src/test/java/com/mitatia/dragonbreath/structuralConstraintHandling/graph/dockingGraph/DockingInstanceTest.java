/*
 * Checks when an instance docking graph stays valid, using the DockingMatchingTest fixture and a
 * main part a-b with a PAC and a NAC. The setup builds the pattern, grows a matching constraint
 * graph and registers the single instance in checkedInstances so that later changes reach it. Each
 * test then makes changes through the fixture and asserts isValid. Where the instance falls, it
 * also checks that restoring the structure hands out a second instance with the same match.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph;

import static org.junit.Assert.*;

import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCNode;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type.TypeDockingNAC;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type.TypeDockingNACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type.TypeDockingPAC;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type.TypeDockingPartPACPart;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * An instance docking graph stays valid until a change breaks its match, its PAC or its NAC; an
 * invalid instance frees its match for a new instance.
 */
public class DockingInstanceTest {
    static final int A = DockingMatchingTest.A, B = DockingMatchingTest.B, C = DockingMatchingTest.C,
            D = DockingMatchingTest.D, E = DockingMatchingTest.E;
    /**
     * Shared fixture holding the constraint graph, the type docking graph and the lists of
     * handed-out and checked instances.
     */
    DockingMatchingTest g = new DockingMatchingTest();
    Node a, b, d;
    SCIDockingGraph instance;

    /** Main part a-b; PAC: a has a d; NAC: b has no c. The instance matches a, b (and d). */
    @Before
    public void buildInstance() {
        SCNode[] main = g.pair();
        TypeDockingPartPACPart pac = new TypeDockingPartPACPart(new TypeDockingPAC(g.sct));
        SCNode pa = pac.addNode(A, true);
        pac.addNode(D, false).addEdge(pa, E);
        pa.addInnerGraphLink(main[0]);
        TypeDockingNACPart nac = new TypeDockingNACPart(new TypeDockingNAC(g.sct));
        SCNode nb = nac.addNode(B, true);
        nac.addNode(C, false).addEdge(nb, E);
        // The PAC's a and the NAC's b are tied by inner graph links to the main part's nodes, so
        // both conditions are checked at the nodes the main part matches.
        nb.addInnerGraphLink(main[1]);

        a = node(A); b = node(B); d = node(D);
        g.connected(a, d);
        g.connected(a, b);
        // The match is complete only once a-d and a-b both exist and the PAC is met.
        assertEquals(1, g.instances.size());
        instance = (SCIDockingGraph) g.instances.firstElement();
        assertEquals(Arrays.asList(a, b), DockingMatchingTest.interpretations(instance));
        // Without this, changed would not forward later changes to the instance, and isValid would
        // never change.
        g.checkedInstances.add(instance);
    }

    /**
     * Every node made here is also reported to the type graph as added.
     */
    Node node(int type) {
        Node n = g.node(type);
        g.added(n);
        return n;
    }

    /** A second instance, matching a, b again. */
    void matchedAgain() {
        assertEquals(2, g.instances.size());
        assertEquals(Arrays.asList(a, b), g.matched(1));
    }

    @Test
    public void unrelatedChangesKeepTheInstance() {
        Node a2 = node(A), b2 = node(B), d2 = node(D), c2 = node(C);
        g.connected(a2, b2);
        g.connected(b2, c2);
        g.connected(a, d2);
        // b2 and d2 are not interpreted by the instance, so deleting them leaves it standing.
        g.deleted(b2);
        g.deleted(d2);
        assertTrue(instance.isValid());
        assertEquals(1, g.instances.size());
    }

    @Test
    public void deletingAnInterpretedNodeInvalidates() {
        g.deleted(b);
        assertFalse(instance.isValid());
    }

    @Test
    public void aReducedNodeThatNoLongerFitsInvalidatesAndFreesTheMatch() {
        Node b2 = node(B);
        g.connected(b2, d);
        // b2 and d are reported reduced, but the instance's nodes still fit.
        g.disconnected(b2, d);
        assertTrue(instance.isValid());
        g.disconnected(a, b);
        // Losing the main-part edge a-b invalidates the instance; reconnecting hands out a fresh
        // match.
        assertFalse(instance.isValid());
        g.connected(a, b);
        matchedAgain();
    }

    @Test
    public void losingThePACInvalidatesAndFreesTheMatch() {
        Node d2 = node(D);
        g.connected(a, d2);
        g.deleted(d);
        // d2 still gives a a D neighbour, so the PAC holds.
        assertTrue(instance.isValid());
        g.deleted(d2);
        assertFalse(instance.isValid());
        g.connected(node(D), a);
        matchedAgain();
    }

    @Test
    public void aMatchingNACInvalidatesAndFreesTheMatch() {
        Node c = node(C);
        // b with a C neighbour matches the NAC.
        g.connected(c, b);
        assertFalse(instance.isValid());
        g.deleted(c);
        matchedAgain();
    }
}
