/*
 * Builds test graphs whose anchors are tied by inter-graph links to interpreted docking graph
 * nodes, and matches them against small constraint graphs in one GlobalSearchControl. Tests cover
 * several behaviours: how TestGraphTypesContainer picks a fitting alternative or reports the
 * smallest error, and how NAC parts reject embeddings. They also cover how unconnected parts start
 * from seeds registered by checkUnanchoredParts, how partial embeddings and their errors are kept,
 * how instances lose validity, and how AlternativeSeeds orders seeds. All patterns come from one
 * shared SCGraphFactory.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph;

import com.mitatia.dragonbreath.GlobalSearchControl;
import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.PartFrameContainer;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCGraphFactory;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCNode;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationConditionPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.DockingMainPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.SCTDockingGraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.AlternativeSeeds;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.applicationCondition.TestNAC;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.applicationCondition.type.TypeTestNACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.applicationCondition.type.TypeTestUnconnectedNACPart;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.Assert.*;

/**
 * Test graphs anchored at nodes of a docking graph, matched against small constraint graphs.
 */
public class TestGraphTest {
    /**
     * Node type IDs used both in the constraint graph and in the patterns.
     */
    static final int F = 101, G = 102, V = 103, N = 104, S = 105;
    /**
     * Edge IDs, passed to connect and addEdge.
     */
    static final int X = 201, Y = 202, Z = 203;

    GlobalSearchControl gsc = new GlobalSearchControl(1);
    SCGraphFactory factory = new SCGraphFactory();
    /**
     * The container, the docking graph and every test graph come from the same factory.
     */
    TestGraphTypesContainer container = new TestGraphTypesContainer(factory);
    SCTDockingGraph dockingGraph = new SCTDockingGraph(factory);

    Node node(int type) {
        Node n = new Node();
        n.typeID = type;
        gsc.addNode(n);
        return n;
    }

    Node node(int type, Node neighbour, int edge) {
        Node n = node(type);
        // The edge goes from the existing neighbour to the new node.
        gsc.connect(neighbour, n, edge);
        return n;
    }

    /** A docking node of the type whose interpretation the anchors of the test graphs take. */
    SCNode dockingNode(int type, Node interpretation) {
        // Each call builds its own docking main part holding one interpreted node. The assertion
        // stops a test whose setup interpretation is refused.
        SCNode docking = new DockingMainPart(dockingGraph).addNode(type, true);
        assertTrue(docking.setInterpretation(interpretation));
        return docking;
    }

    /** Test graph part anchored at the docking node with an edge to a V node. */
    SCNode[] anchoredPart(TestGraph graph, SCNode docking, int edge) {
        TestGraphConnectedMainPart part = new TestGraphConnectedMainPart(graph.getMainParts());
        SCNode anchor = part.addNode(docking.typeID, true);
        // Only the V node is added uninterpreted; the anchor gets its node through the link, so
        // each embedding starts at the docking node's constraint node.
        anchor.addInterGraphLink(docking);
        SCNode variable = part.addNode(V, false);
        anchor.addEdge(variable, edge);
        // Index 0 is the anchor and index 1 the V node.
        return new SCNode[] {anchor, variable};
    }

    /** NAC of the graph: the variable has no N by edge Y. */
    TypeTestNACPart nacOnVariable(TestGraph graph, SCNode variable) {
        TypeTestNACPart nacPart = new TypeTestNACPart(new TestNAC(graph));
        SCNode linked = nacPart.addNode(V, true);
        // The inner link ties the NAC's V to the main part's variable, so the NAC looks for an N
        // on whichever node that variable matched.
        linked.addInnerGraphLink(variable);
        linked.addEdge(nacPart.addNode(N, false), Y);
        return nacPart;
    }

    static Set set(Object... nodes) {
        return new LinkedHashSet(Arrays.asList(nodes));
    }

    @Test
    public void containerReturnsAnInstanceOfAFittingAlternativeElseTheSmallestError() {
        Node f = node(F);
        Node v = node(V, f, X);
        SCNode docking = dockingNode(F, f);
        TestGraph fitting = factory.createTestGraph("fitting");
        // fitting wants f -X- V, which the graph holds.
        anchoredPart(fitting, docking, X);
        TestGraph oneMissing = factory.createTestGraph("oneMissing");
        SCNode[] part = anchoredPart(oneMissing, docking, X);
        // oneMissing also wants an S by Y on the V; no S exists, so it is one node short.
        part[1].addEdge(part[0].myGraphPart.addNode(S, false), Y);
        TestGraph twoMissing = factory.createTestGraph("twoMissing");
        // twoMissing hangs its V on edge Z, which f lacks, so both the V and the S are missing.
        part = anchoredPart(twoMissing, docking, Z);
        part[1].addEdge(part[0].myGraphPart.addNode(S, false), Y);
        container.addTestGraph(oneMissing);
        container.addTestGraph(twoMissing);
        PartFrameContainer noFrames = new PartFrameContainer();

        // Neither alternative fits. The costs are the smaller error, 1, and both graphs are listed
        // as invalid in the order they were added.
        assertNull(container.getOneFittingTestGraph(noFrames));
        assertEquals(1, container.getStructuralCosts());
        assertEquals(Arrays.asList(oneMissing, twoMissing), Arrays.asList(container.getInvalidTestGraphs().values().toArray()));

        container.addTestGraph(fitting);
        // fitting was added last but is the one that fits; an instance comes back, not the type
        // graph.
        TestGraph instance = container.getOneFittingTestGraph(noFrames);
        assertFalse(instance.isType());
        assertEquals(set(f, v), instance.getInterpretedNodes().keySet());
        // The type graph keeps no interpretations of its own.
        assertTrue(fitting.getInterpretedNodes().isEmpty());
    }

    @Test
    public void nacRejectsAnEmbeddingAndTheNextSecureOneIsTried() {
        Node f = node(F);
        Node v1 = node(V, f, X);
        Node v2 = node(V, f, X);
        // v1 has an N by Y, so an embedding through v1 breaks the NAC and v2 is the one left.
        node(N, v1, Y);
        TestGraph graph = factory.createTestGraph("nac");
        SCNode[] part = anchoredPart(graph, dockingNode(F, f), X);
        nacOnVariable(graph, part[1]);

        assertTrue(graph.testTestGraph());
        assertEquals(v2, part[1].getInterpretation());
    }

    @Test
    public void unconnectedPartsFindTheirEmbeddingsThroughRegisteredSeeds() {
        TestGraph graph = factory.createTestGraph("unconnected");
        TestUnconnectedMainPart mainPart = new TestUnconnectedMainPart(graph.getMainParts());
        mainPart.addNode(F, true).addEdge(mainPart.addNode(V, false), X);
        TestNAC nac = new TestNAC(graph);
        TypeTestUnconnectedNACPart nacPart = new TypeTestUnconnectedNACPart(nac);
        nacPart.addNode(N, true).addEdge(nacPart.addNode(G, false), Y);
        container.addTestGraph(graph);
        PartFrameContainer noFrames = new PartFrameContainer();
        Set none = Collections.EMPTY_SET;

        Node f = node(F);
        Node v = node(V, f, X);
        // Of f and v, only f becomes a seed of the main part.
        container.checkUnanchoredParts(set(f, v), none, none, none);
        assertEquals(set(f), mainPart.getSeedInterpretations());
        assertEquals(set(f, v), container.getOneFittingTestGraph(noFrames).getInterpretedNodes().keySet());

        Node n = node(N);
        Node g = node(G, n, Y);
        // Only n becomes a seed of the NAC part; with n-g present the NAC matches and no
        // alternative fits.
        container.checkUnanchoredParts(set(n, g), none, none, none);
        assertEquals(set(n), nacPart.getSeedInterpretations());
        assertNull(container.getOneFittingTestGraph(noFrames));
    }

    @Test
    public void partsOfOneSubgraphWantingTheSameNodeAreMovedApart() {
        Node f = node(F);
        Node g = node(G);
        // shared is reached both from f by X and from g by Y; other is reached only from f by X.
        Node shared = node(V, f, X);
        gsc.connect(g, shared, Y);
        Node other = node(V, f, X);
        TestGraph graph = factory.createTestGraph("apart");
        SCNode[] first = anchoredPart(graph, dockingNode(F, f), X);
        // The second part, from g by Y, can only use shared, so the first part must take other.
        SCNode[] second = anchoredPart(graph, dockingNode(G, g), Y);

        assertTrue(graph.testTestGraph());
        assertEquals(other, first[1].getInterpretation());
        assertEquals(shared, second[1].getInterpretation());
    }

    @Test
    public void biggestEmbeddingLeavesTheLargestPartialMatch() {
        Node f = node(F);
        Node v = node(V, f, X);
        Node w = node(V, f, Z);
        TestGraph graph = factory.createTestGraph("partial");
        SCNode[] part = anchoredPart(graph, dockingNode(F, f), X);
        SCNode s = part[0].myGraphPart.addNode(S, false);
        part[1].addEdge(s, Y);
        SCNode third = part[0].myGraphPart.addNode(V, false);
        // The pattern wants a V by X carrying an S by Y, and a V by Z; f has both V nodes, but no
        // S exists.
        part[0].addEdge(third, Z);

        // The embedding stays partial: false is returned, the matched nodes are kept, and s is the
        // one pattern node left open.
        assertFalse(graph.setBiggestEmbedding());
        assertEquals(set(f, v, w), graph.getInterpretedNodes().keySet());
        assertEquals(Arrays.asList(s), graph.getUninterpretedNodes());
    }

    @Test
    public void biggestEmbeddingReportsTheErrorOfItsOwnCall() {
        Node f = node(F);
        Node v = node(V, f, X);
        Node n = node(N, v, Y);
        TestGraph graph = factory.createTestGraph("nacError");
        SCNode[] part = anchoredPart(graph, dockingNode(F, f), X);
        nacOnVariable(graph, part[1]);

        // The only embedding breaks the NAC through n, an error of 1.
        assertFalse(graph.setBiggestEmbedding());
        assertEquals(1, graph.getMinMatchError());
        // Interpretations are cleared before the second call; with n removed the NAC holds and the
        // error is 0.
        graph.resetInterpretations();
        gsc.removeNode(n);
        assertTrue(graph.setBiggestEmbedding());
        assertEquals(0, graph.getMinMatchError());
    }

    @Test
    public void unconnectedPartBlockedByAnotherKeepsThePartialMatchOfItsSeed() {
        TestGraph graph = factory.createTestGraph("unconnectedPartial");
        TestUnconnectedMainPart first = new TestUnconnectedMainPart(graph.getMainParts());
        // Both unconnected parts want a V: the first by X from an F, the second by Y from an S.
        first.addNode(F, true).addEdge(first.addNode(V, false), X);
        TestUnconnectedMainPart second = new TestUnconnectedMainPart(graph.getMainParts());
        SCNode seed = second.addNode(S, true);
        SCNode variable = second.addNode(V, false);
        seed.addEdge(variable, Y);
        container.addTestGraph(graph);
        Node f = node(F);
        Node v = node(V, f, X);
        Node s = node(S, v, Y);
        Set none = Collections.EMPTY_SET;
        container.checkUnanchoredParts(set(f, v, s), none, none, none);

        // The only V goes to the first part, so the second keeps its seed s but leaves its V open.
        assertFalse(graph.setBiggestEmbedding());
        assertEquals(set(f, v, s), graph.getInterpretedNodes().keySet());
        assertEquals(Arrays.asList(variable), graph.getUninterpretedNodes());
    }

    /** Parts sharing the seeds of their type search in turn; the second drops the seeds it can't use. */
    @Test
    public void partsSharingTheSeedsOfTheirTypeSearchInTurn() {
        TestUnconnectedMainPart type = new TestUnconnectedMainPart(factory.createTestGraph("type").getMainParts());
        TestUnconnectedMainPart first = new TestUnconnectedMainPart(factory.createTestGraph("first").getMainParts());
        first.addNode(F, true).addEdge(first.addNode(V, false), X);
        TestUnconnectedMainPart second = new TestUnconnectedMainPart(factory.createTestGraph("second").getMainParts());
        second.addNode(F, true).addEdge(second.addNode(S, false), Y);
        // Both parts draw on the seeds of the same type part.
        first.myPartType = type;
        second.myPartType = type;
        // Two F nodes, each with a V by X, so both seeds suit first and neither suits second.
        for (int i = 0; i < 2; i++) {
            Node f = node(F);
            node(V, f, X);
            type.registerSeedInterpretation(f);
        }

        assertTrue(first.findOneEmbeddingWithSeedInterpretations());
        // No F has an S by Y, so second fails, and the type's seeds are emptied.
        assertFalse(second.findOneEmbeddingWithSeedInterpretations());
        assertTrue(type.getSeedInterpretations().isEmpty());
        // first can still move on to its next embedding after the type's seeds are gone.
        assertTrue(first.findNextEmbeddingWithSeedInterpretations());
    }

    @Test
    public void instanceTurnsInvalidOnADeletedNodeAndOnANACMatch() {
        Node f = node(F);
        Node v = node(V, f, X);
        TestGraph type = factory.createTestGraph("instance");
        SCNode[] part = anchoredPart(type, dockingNode(F, f), X);
        nacOnVariable(type, part[1]);
        container.addTestGraph(type);
        PartFrameContainer noFrames = new PartFrameContainer();
        Set none = Collections.EMPTY_SET;

        TestGraph instance = container.getOneFittingTestGraph(noFrames);
        // A new G node touches nothing the instance matched.
        instance.checkChangedNodes(set(node(G)), none, none, none);
        assertTrue(instance.isValid());
        // v is only reported deleted and stays in the graph, so the next call can still build a
        // fresh instance.
        instance.checkChangedNodes(none, set(v), none, none);
        assertFalse(instance.isValid());

        instance = container.getOneFittingTestGraph(noFrames);
        Node n = node(N, v, Y);
        // The new N on v, with v reported augmented, matches the NAC and invalidates the instance.
        instance.checkChangedNodes(set(n), none, set(v), none);
        assertFalse(instance.isValid());
    }

    /** A NAC part's own test, in the type and in an instance, holds until its structure is there. */
    @Test
    public void nacPartsHoldUntilTheirStructureIsFound() {
        Node f = node(F);
        Node v = node(V, f, X);
        TestGraph type = factory.createTestGraph("nacPart");
        SCNode[] part = anchoredPart(type, dockingNode(F, f), X);
        TypeTestNACPart nacPart = nacOnVariable(type, part[1]);
        container.addTestGraph(type);
        TestGraph instance = container.getOneFittingTestGraph(new PartFrameContainer());
        // The first part of the instance's first NAC, the counterpart of nacPart.
        ApplicationConditionPart instancePart = (ApplicationConditionPart)
                ((ApplicationCondition) instance.NACs.iterator().next()).getAllParts().iterator().next();
        assertTrue(part[1].setInterpretation(v));
        assertTrue(nacPart.testAC(null));
        assertTrue(instancePart.testAC(null));

        // Once v has an N by Y, both the type part and the instance part fail.
        node(N, v, Y);
        assertTrue(part[1].setInterpretation(v));
        assertFalse(nacPart.testAC(null));
        assertFalse(instancePart.testAC(null));
    }

    @Test
    public void alternativeSeedsKeepTheBestSeedsAndTheirMinimumSize() {
        SCNode seed = new TestGraphConnectedMainPart(factory.createTestGraph("seeds").getMainParts()).addNode(F, true);
        // five seeds of match size 2 fill the top slot; sorting again must keep them
        AlternativeSeeds best = new AlternativeSeeds();
        for (int i = 0; i < 5; i++) {
            best.addAlternativeSeed(seed, node(F), 2);
        }
        best.setFirstSeedInterpretation(5);
        best.setFirstSeedInterpretation(5);
        assertEquals(seed, best.setNextSeed(0));

        // the top seed fails; the one left lies below the minimum slot
        AlternativeSeeds bounded = new AlternativeSeeds();
        bounded.addAlternativeSeed(seed, node(G), 4);
        bounded.addAlternativeSeed(seed, node(F), 1);
        bounded.setFirstSeedInterpretation(4);
        assertNull(bounded.setNextSeed(2));
    }
}
