/*
 * Stores type test graphs under their keys and clones type graphs into instance graphs. Cloning
 * runs in two passes. First, copyNodes adds one new SCNode per type node to a new part of the
 * matching instance class and records type node to copy in a map. Then copyEdgesAndLinks replays
 * edges and inner links through that map, so every node must exist before any edge is copied. Test
 * graphs copy main parts and NACs, while docking graphs copy main parts, NACs and PACs.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.DockingMainPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.SCIDockingGraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.SCTDockingGraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.instance.InstanceDockingNAC;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.instance.InstanceDockingNACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.instance.InstanceDockingPAC;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.instance.InstanceDockingPACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.instance.InstanceDockingUnconnectedNACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.instance.InstanceDockingUnconnectedPACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type.TypeDockingNACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type.TypeDockingUnconnectedNACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type.TypeDockingUnconnectedPACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.TestGraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.TestGraphConnectedMainPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.TestUnconnectedMainPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.applicationCondition.TestNAC;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.applicationCondition.instance.InstanceTestNACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.applicationCondition.instance.InstanceTestUnconnectedNACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.applicationCondition.type.TypeTestUnconnectedNACPart;
import com.mitatia.dragonbreath.utilities.IntValue;
import com.mitatia.dragonbreath.utilities.Pair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps the type test graphs under their keys and builds instance graphs with the same parts,
 * nodes, edges and inner links, using the Instance* part classes for the Type* ones, so that
 * copyInterpretations pairs them by position.
 */
public class SCGraphFactory {
    /**
     * Key to type TestGraph; putting an existing key again replaces the earlier graph.
     */
    HashMap testGraphTypes = new HashMap();

    /**
     * The type graph is built with the flag true and is returned so the caller can build its
     * parts.
     */
    public TestGraph createTestGraph(Object key) {
        TestGraph typeGraph = new TestGraph(key, true);
        testGraphTypes.put(key, typeGraph);
        return typeGraph;
    }

    /**
     * Builds a new instance graph on each call. A key never passed to createTestGraph leaves
     * typeGraph null, and the next call on it then throws a NullPointerException.
     */
    public TestGraph getTestGraphForKey(Object key) {
        TestGraph typeGraph = (TestGraph) testGraphTypes.get(key);
        TestGraph instance = new TestGraph(key, false);
        // One map serves all parts of the graph, so links between main parts and NAC parts can be
        // resolved in the second pass.
        HashMap copies = new HashMap();
        MovableSubgraph mainParts = instance.getMainParts();
        // A TestUnconnectedMainPart stays unconnected; any other main part becomes a
        // TestGraphConnectedMainPart.
        for (Iterator it = typeGraph.getMainParts().getAllParts().iterator(); it.hasNext(); ) {
            StructuralConstraintGraphPart part = (StructuralConstraintGraphPart) it.next();
            copyNodes(part, part instanceof TestUnconnectedMainPart
                    ? new TestUnconnectedMainPart(mainParts)
                    : new TestGraphConnectedMainPart(mainParts), copies);
        }
        // Each type NAC gets its own TestNAC. TypeTestUnconnectedNACPart parts become
        // InstanceTestUnconnectedNACPart, and all other parts become InstanceTestNACPart.
        for (Iterator it = typeGraph.NACs.iterator(); it.hasNext(); ) {
            ApplicationCondition nac = (ApplicationCondition) it.next();
            TestNAC instanceNAC = new TestNAC(instance);
            for (Iterator parts = nac.getAllParts().iterator(); parts.hasNext(); ) {
                StructuralConstraintGraphPart part = (StructuralConstraintGraphPart) parts.next();
                copyNodes(part, part instanceof TypeTestUnconnectedNACPart
                        ? new InstanceTestUnconnectedNACPart(instanceNAC)
                        : new InstanceTestNACPart(instanceNAC), copies);
            }
        }
        // Runs only after every part's nodes are in copies, so each edge end can be looked up.
        copyEdgesAndLinks(copies);
        return instance;
    }

    public SCIDockingGraph getInstanceDockingGraph(SCTDockingGraph typeGraph) {
        SCIDockingGraph instance = new SCIDockingGraph(typeGraph);
        HashMap copies = new HashMap();
        // Every main part becomes a DockingMainPart, whatever its class.
        for (Iterator it = typeGraph.mainParts.iterator(); it.hasNext(); ) {
            copyNodes((StructuralConstraintGraphPart) it.next(), new DockingMainPart(instance), copies);
        }
        for (Iterator it = typeGraph.NACs.iterator(); it.hasNext(); ) {
            ApplicationCondition nac = (ApplicationCondition) it.next();
            InstanceDockingNAC instanceNAC = new InstanceDockingNAC(instance);
            for (Iterator parts = nac.getAllParts().iterator(); parts.hasNext(); ) {
                StructuralConstraintGraphPart part = (StructuralConstraintGraphPart) parts.next();
                // A NAC part of neither class is skipped, so its nodes get no copy, and links to
                // them are dropped later by the containsKey check.
                if (part instanceof TypeDockingNACPart) {
                    copyNodes(part, new InstanceDockingNACPart(instanceNAC), copies);
                } else if (part instanceof TypeDockingUnconnectedNACPart) {
                    copyNodes(part, new InstanceDockingUnconnectedNACPart(instanceNAC), copies);
                }
            }
        }
        // PAC parts map the same way: unconnected parts to InstanceDockingUnconnectedPACPart, all
        // others to InstanceDockingPACPart.
        for (Iterator it = typeGraph.PACs.iterator(); it.hasNext(); ) {
            ApplicationCondition pac = (ApplicationCondition) it.next();
            InstanceDockingPAC instancePAC = new InstanceDockingPAC(instance);
            for (Iterator parts = pac.getAllParts().iterator(); parts.hasNext(); ) {
                StructuralConstraintGraphPart part = (StructuralConstraintGraphPart) parts.next();
                copyNodes(part, part instanceof TypeDockingUnconnectedPACPart
                        ? new InstanceDockingUnconnectedPACPart(instancePAC)
                        : new InstanceDockingPACPart(instancePAC), copies);
            }
        }
        copyEdgesAndLinks(copies);
        return instance;
    }

    /**
     * Nodes are added in the order of part.nodes, keeping typeID and the start flag; the SCNode
     * returned by addNode is stored as the copy.
     */
    private void copyNodes(StructuralConstraintGraphPart part, StructuralConstraintGraphPart copy, HashMap copies) {
        for (Iterator it = part.nodes.iterator(); it.hasNext(); ) {
            SCNode node = (SCNode) it.next();
            copies.put(node, copy.addNode(node.typeID, node.isStartNode));
        }
    }

    /**
     * Each edge and link is held by both ends, so it is copied from the end seen first.
     */
    private void copyEdgesAndLinks(HashMap copies) {
        // Holds the type nodes already processed. For example, an edge A–B is stored at both A and
        // B. If A comes first, addEdge gives both copies the edge, A goes into done, and B's entry
        // pointing back to A is then skipped.
        HashSet done = new HashSet();
        for (Iterator it = copies.keySet().iterator(); it.hasNext(); ) {
            SCNode node = (SCNode) it.next();
            SCNode copy = (SCNode) copies.get(node);
            for (Iterator edges = node.edges.iterator(); edges.hasNext(); ) {
                Pair edge = (Pair) edges.next();
                // Only edges whose other end was not yet processed are copied, which avoids
                // doubling the edge.
                if (!done.contains(edge.first)) {
                    copy.addEdge((SCNode) copies.get(edge.first), ((IntValue) edge.second).value);
                }
            }
            for (Iterator links = node.innerGraphLinks.iterator(); links.hasNext(); ) {
                SCNode linked = (SCNode) links.next();
                // Same rule for links, plus links to nodes without a copy are left out.
                if (!done.contains(linked) && copies.containsKey(linked)) {
                    copy.addInnerGraphLink((SCNode) copies.get(linked));
                }
            }
            // Marked only after both loops, so this node's own edges and links are all copied
            // once.
            done.add(node);
        }
    }
}
