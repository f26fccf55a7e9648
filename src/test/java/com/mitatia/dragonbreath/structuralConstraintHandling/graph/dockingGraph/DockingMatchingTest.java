/*
 * Drives an SCTDockingGraph through node and edge changes on a small constraint graph and checks
 * which docking graph instances it hands out. Helpers build patterns of main parts, PAC parts and
 * NAC parts on the type graph and make changes in the GlobalSearchControl graph. Each change is
 * then reported through changed, which updates the type graph, forwards the change to the checked
 * instances and collects new instances into instances. Tests assert how many instances appear and,
 * through interpretations, which constraint nodes their main parts matched. The class also serves
 * as the fixture of DockingInstanceTest.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph;

import static org.junit.Assert.*;

import com.mitatia.dragonbreath.GlobalSearchControl;
import com.mitatia.dragonbreath.Registry;
import com.mitatia.dragonbreath.constraintgraph.ConnectionReference;
import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCGraphFactory;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCNode;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type.TypeDockingConnectingPACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type.TypeDockingNAC;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type.TypeDockingNACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type.TypeDockingPAC;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type.TypeDockingPartPACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type.TypeDockingUnconnectedNACPart;
import com.mitatia.dragonbreath.utilities.Pair;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;

/**
 * A type docking graph grows its matches node by node: linked main parts, PACs and NACs.
 */
public class DockingMatchingTest {
    /**
     * Fresh type IDs from the Registry, so the test types don't collide with registered ones.
     */
    static final int A = Registry.produceNodeTypeID(), B = Registry.produceNodeTypeID(),
            C = Registry.produceNodeTypeID(), D = Registry.produceNodeTypeID();
    static final int E = Registry.PLAIN_EDGE;

    GlobalSearchControl gsc = new GlobalSearchControl(1);
    /**
     * Tests that need a clean slate replace this graph; the helpers always read the current field.
     */
    SCTDockingGraph sct = new SCTDockingGraph(new SCGraphFactory());
    /** Every instance handed out so far. */
    Vector instances = new Vector();
    /** Instances told of each change after the type graph, as the management does. */
    Vector checkedInstances = new Vector();

    /** Pattern a-b | b-c, the two b joined by an inner graph link. */
    void linkedParts() {
        DockingMainPart left = new DockingMainPart(sct);
        // Node order within each part sets interpretation order: b before a, then b2 before c,
        // which gives b, a, b, c.
        SCNode b = left.addNode(B, true);
        left.addNode(A, true).addEdge(b, E);
        DockingMainPart right = new DockingMainPart(sct);
        SCNode b2 = right.addNode(B, true);
        right.addNode(C, true).addEdge(b2, E);
        b.addInnerGraphLink(b2);
    }

    /** Single main part a-b; returns its a and b. */
    SCNode[] pair() {
        DockingMainPart part = new DockingMainPart(sct);
        SCNode a = part.addNode(A, true), b = part.addNode(B, true);
        a.addEdge(b, E);
        return new SCNode[] {a, b};
    }

    /**
     * A bare Node of the given type, added to the graph but not yet reported to the type graph.
     */
    Node node(int type) {
        Node n = new Node();
        n.typeID = type;
        gsc.addNode(n);
        return n;
    }

    static Set set(Node... nodes) {
        // LinkedHashSet keeps the argument order, so changes are reported in a fixed order.
        return new LinkedHashSet(Arrays.asList(nodes));
    }

    /** Hands a change to the type graph and collects what it hands out. */
    void changed(Set added, Set deleted, Set augmented, Set reduced) {
        // The type graph sees the change first, then every checked instance, and new instances are
        // collected last. An instance already collected is not handed out again, as
        // eachMatchIsHandedOutOnceWithItsTypeFrames checks.
        sct.checkChangedNodes(added, deleted, augmented, reduced);
        for (Iterator it = checkedInstances.iterator(); it.hasNext(); ) {
            ((SCIDockingGraph) it.next()).checkChangedNodes(added, deleted, augmented, reduced);
        }
        instances.addAll(sct.getNewGraphInstances());
    }

    void added(Node n) {
        changed(set(n), set(), set(), set());
    }

    void connected(Node a, Node b) {
        // The graph is changed before the report, and both ends count as augmented.
        gsc.connect(a, b, E);
        changed(set(), set(), set(a, b), set());
    }

    void disconnected(Node a, Node b) {
        gsc.disconnect(a, b, E);
        changed(set(), set(), set(), set(a, b));
    }

    void deleted(Node n) {
        // Neighbours are read before removeNode drops the connections, and they are reported as
        // reduced.
        Set neighbours = new LinkedHashSet();
        for (Iterator it = n.connections.iterator(); it.hasNext(); ) {
            neighbours.add(((ConnectionReference) it.next()).node);
        }
        gsc.removeNode(n);
        changed(set(), set(n), set(), neighbours);
    }

    /** The main-part interpretations of a docking graph, by part and node order. */
    static List interpretations(DockingGraph graph) {
        // For linkedParts this yields b, a from the left part, then b, c from the right.
        Vector result = new Vector();
        for (Iterator parts = graph.mainParts.iterator(); parts.hasNext(); ) {
            DockingMainPart part = (DockingMainPart) parts.next();
            for (Iterator it = part.getCopyOfInterpretations().iterator(); it.hasNext(); ) {
                result.add(((Pair) it.next()).second);
            }
        }
        return result;
    }

    List matched(int i) {
        return interpretations((SCIDockingGraph) instances.elementAt(i));
    }

    /** Every order of adding a, b, c and the edges a-b, b-c (an edge after its ends). */
    @Test
    public void linkedPartsAreMatchedOnceInEveryOrderOfGrowth() {
        List steps = Arrays.asList("a", "b", "c", "ab", "bc");
        int orders = 0;
        for (Iterator it = permutations(steps).iterator(); it.hasNext(); ) {
            List order = (List) it.next();
            // An edge step is kept only if both its end nodes were added earlier.
            if (order.indexOf("ab") < Math.max(order.indexOf("a"), order.indexOf("b"))
                    || order.indexOf("bc") < Math.max(order.indexOf("b"), order.indexOf("c"))) {
                continue;
            }
            orders++;
            // Each order gets a new type graph and pattern, and the instance list is cleared, so
            // no match carries over from the previous order.
            sct = new SCTDockingGraph(new SCGraphFactory());
            instances.clear();
            linkedParts();
            Node a = node(A), b = node(B), c = node(C);
            for (Iterator s = order.iterator(); s.hasNext(); ) {
                String step = (String) s.next();
                if (step.equals("a")) added(a);
                if (step.equals("b")) added(b);
                if (step.equals("c")) added(c);
                if (step.equals("ab")) connected(a, b);
                if (step.equals("bc")) connected(b, c);
            }
            assertEquals(order.toString(), 1, instances.size());
            assertEquals(Arrays.asList(b, a, b, c), matched(0));
        }
        // Of the 120 orders of five steps, 16 place each edge after both its ends: 5 start with a,
        // 5 start with c and 6 start with b.
        assertEquals(16, orders);

        // all at once, as one committed batch: added nodes are not also augmented
        sct = new SCTDockingGraph(new SCGraphFactory());
        instances.clear();
        linkedParts();
        Node a = node(A), b = node(B), c = node(C);
        gsc.connect(a, b, E);
        gsc.connect(c, b, E);
        // The edges exist before the report, so this one batch holds the whole pattern.
        changed(set(c, b, a), set(), set(), set());
        assertEquals(1, instances.size());
        assertEquals(Arrays.asList(b, a, b, c), matched(0));
    }

    static List permutations(List items) {
        Vector result = new Vector();
        // The empty list has exactly one permutation, the empty one, which ends the recursion.
        if (items.isEmpty()) {
            result.add(new Vector());
        }
        // Each item in turn goes to the front of every permutation of the others, so n items give
        // n! lists.
        for (int i = 0; i < items.size(); i++) {
            Vector rest = new Vector(items);
            Object first = rest.remove(i);
            for (Iterator it = permutations(rest).iterator(); it.hasNext(); ) {
                Vector p = (Vector) it.next();
                p.add(0, first);
                result.add(p);
            }
        }
        return result;
    }

    @Test
    public void eachMatchIsHandedOutOnceWithItsTypeFrames() {
        linkedParts();
        Node a = node(A), b = node(B), c = node(C), a2 = node(A);
        added(a); added(b); added(c); connected(a, b); connected(b, c);
        assertEquals(1, instances.size());
        SCIDockingGraph instance = (SCIDockingGraph) instances.firstElement();
        assertEquals(2, instance.getTypeFrames().size());
        // setAllFrames writes the instance's interpretations into the type graph's main parts;
        // resetAllFrames clears them again.
        instance.getTypeFrames().setAllFrames();
        assertEquals(Arrays.asList(b, a, b, c), interpretations(sct));
        instance.getTypeFrames().resetAllFrames();
        assertTrue(interpretations(sct).isEmpty());
        // changed already collected the instance, so nothing is left to hand out.
        assertTrue(sct.getNewGraphInstances().isEmpty());

        added(a2);
        // a2 on the same b is a different match and gets its own instance, with interpretations b,
        // a2, b, c.
        connected(a2, b);
        assertEquals(2, instances.size());
        assertEquals(Arrays.asList(b, a2, b, c), matched(1));

        // equal matches found again, the instances still standing: b gains an unrelated edge,
        // a-b is lost and regained
        Node d = node(D);
        added(d);
        connected(b, d);
        disconnected(a, b);
        connected(a, b);
        assertEquals(2, instances.size());
    }

    @Test
    public void aClearedGraphHandsOutItsMatchAgain() {
        pair();
        Node a = node(A), b = node(B);
        added(a); added(b); connected(a, b);
        // clear drops the type graph's instances, so the same match counts as new again.
        sct.clear();
        assertFalse(sct.hasInstances());
        disconnected(a, b);
        connected(a, b);
        assertEquals(2, instances.size());
        assertEquals(Arrays.asList(a, b), matched(1));
    }

    /** Main parts a-b and c, joined only by the connecting PAC part a-d-c. */
    void joinedByPAC() {
        // Only the pair's a is needed; b stays in the main part without a link.
        SCNode ma = pair()[0];
        SCNode mc = new DockingMainPart(sct).addNode(C, true);
        TypeDockingConnectingPACPart part = new TypeDockingConnectingPACPart(new TypeDockingPAC(sct));
        SCNode pa = part.addNode(A, true), pc = part.addNode(C, true), pd = part.addNode(D, false);
        pd.addEdge(pa, E);
        pd.addEdge(pc, E);
        pa.addInnerGraphLink(ma);
        // The connecting PAC part's a and c are linked to the two main parts, so its d must lie
        // between the nodes those parts match.
        pc.addInnerGraphLink(mc);
    }

    @Test
    public void connectingPACPartMustJoinTheMainParts() {
        joinedByPAC();
        Node a = node(A), b = node(B), c = node(C), d = node(D), a2 = node(A);
        added(a); added(b); connected(a, b); added(c);
        added(a2); connected(a2, b);
        added(d); connected(d, a);
        // a-b, c and a2 are present, and d touches a, but nothing joins a to c yet.
        assertEquals(0, instances.size());
        connected(d, c);
        assertEquals(1, instances.size());
        // a2 has no D neighbour leading to c, so only the match through a appears.
        assertEquals(Arrays.asList(a, b, c), matched(0));

        // the PAC part is there before the main part a-b
        Node a3 = node(A), b3 = node(B), d3 = node(D);
        added(a3); added(d3); connected(a3, d3); connected(d3, c);
        assertEquals(1, instances.size());
        // Everything but the main part is in place; the instance appears only when a3-b3 completes
        // it.
        added(b3); connected(a3, b3);
        assertEquals(2, instances.size());
        assertEquals(Arrays.asList(a3, b3, c), matched(1));
    }

    @Test
    public void partPACPartLetsALackingFrameMatchWhenItAppears() {
        SCNode ma = pair()[0];
        TypeDockingPartPACPart part = new TypeDockingPartPACPart(new TypeDockingPAC(sct));
        SCNode pa = part.addNode(A, true);
        part.addNode(D, false).addEdge(pa, E);
        pa.addInnerGraphLink(ma);

        Node a = node(A), b = node(B), d = node(D);
        added(a); added(b); connected(a, b);
        // The main part a-b is there, but a lacks its D neighbour.
        assertEquals(0, instances.size());
        added(d);
        connected(d, a);
        assertEquals(1, instances.size());
        assertEquals(Arrays.asList(a, b), matched(0));
    }

    /** The PAC asks for a second b on a; a PAC found first must not hold on to its nodes. */
    @Test
    public void partPACPartMayNeedNodesOfTheMainPartsTypes() {
        SCNode ma = pair()[0];
        TypeDockingPartPACPart part = new TypeDockingPartPACPart(new TypeDockingPAC(sct));
        SCNode pa = part.addNode(A, true);
        part.addNode(B, false).addEdge(pa, E);
        pa.addInnerGraphLink(ma);

        Node a = node(A), b = node(B), b2 = node(B);
        added(a); added(b); connected(a, b);
        // b is taken by the main part, so a has no second b for the PAC.
        assertEquals(0, instances.size());
        added(b2);
        connected(a, b2);
        // Either b can serve as the main part's node or as the PAC's node, giving two matches; the
        // one with b2 in the main part comes first.
        assertEquals(2, instances.size());
        assertEquals(Arrays.asList(a, b2), matched(0));
        assertEquals(Arrays.asList(a, b), matched(1));
    }

    @Test
    public void nacBlocksAMatchUntilItsNodeIsDeleted() {
        SCNode ma = pair()[0];
        TypeDockingNACPart part = new TypeDockingNACPart(new TypeDockingNAC(sct));
        SCNode na = part.addNode(A, true);
        part.addNode(D, false).addEdge(na, E);
        na.addInnerGraphLink(ma);

        Node a = node(A), b = node(B), d = node(D), a2 = node(A);
        // a has a D neighbour and so matches the NAC, which blocks a-b but not a2-b.
        added(a); added(d); connected(a, d);
        added(b); connected(a, b);
        added(a2); connected(a2, b);
        assertEquals(1, instances.size());
        assertEquals(Arrays.asList(a2, b), matched(0));
        // Without d the NAC no longer matches at a, and a-b is handed out.
        deleted(d);
        assertEquals(2, instances.size());
        assertEquals(Arrays.asList(a, b), matched(1));
    }

    /** NAC: no b anywhere with a c; its search for new b must not keep b from the main part. */
    @Test
    public void unconnectedNACPartSearchLeavesNoNodeUsed() {
        pair();
        TypeDockingUnconnectedNACPart part = new TypeDockingUnconnectedNACPart(new TypeDockingNAC(sct));
        SCNode nc = part.addNode(C, true);
        part.addNode(B, false).addEdge(nc, E);
        Node a = node(A), b = node(B);
        // The edge exists before a and b are reported, as one batch.
        gsc.connect(a, b, E);
        changed(set(a, b), set(), set(), set());
        assertEquals(1, instances.size());

        Node c = node(C), b2 = node(B), a3 = node(A), b3 = node(B);
        gsc.connect(c, b2, E);
        // c-b2 is now a c with a b in the graph, which the unconnected NAC part forbids.
        changed(set(c, b2), set(), set(), set());
        gsc.connect(a3, b3, E);
        changed(set(a3, b3), set(), set(), set());
        // a3-b3 is blocked by that NAC.
        assertEquals(1, instances.size());
        deleted(c);
        // With c gone the NAC no longer matches, and a3-b3 is handed out.
        assertEquals(2, instances.size());
        assertEquals(Arrays.asList(a3, b3), matched(1));
    }

    /** A NAC part's own test holds while its structure is absent and fails once it is there. */
    @Test
    public void nacPartsHoldUntilTheirStructureIsFound() {
        SCNode ma = pair()[0];
        TypeDockingNACPart connected = new TypeDockingNACPart(new TypeDockingNAC(sct));
        SCNode na = connected.addNode(A, true);
        connected.addNode(D, false).addEdge(na, E);
        na.addInnerGraphLink(ma);
        TypeDockingUnconnectedNACPart unconnected = new TypeDockingUnconnectedNACPart(new TypeDockingNAC(sct));
        SCNode nc = unconnected.addNode(C, true);
        unconnected.addNode(B, false).addEdge(nc, E);
        Node a = node(A), d = node(D);
        // testAC is called directly, with the main node's interpretation set by hand.
        assertTrue(ma.setInterpretation(a));
        assertTrue(connected.testAC(null));
        assertTrue(unconnected.testAC(null));

        // The a-d edge is made without a report; only c and b go through changed.
        gsc.connect(a, d, E);
        Node c = node(C), b = node(B);
        gsc.connect(c, b, E);
        changed(set(c, b), set(), set(), set());
        assertTrue(ma.setInterpretation(a));
        assertFalse(connected.testAC(null));
        // Both parts now fail: the connected one at a's D neighbour, the unconnected one at c-b.
        assertFalse(unconnected.testAC(null));
    }
}
