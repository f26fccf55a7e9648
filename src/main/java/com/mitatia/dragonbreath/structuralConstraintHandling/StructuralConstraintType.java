package com.mitatia.dragonbreath.structuralConstraintHandling;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCGraphFactory;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.SCTDockingGraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.TestGraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.testGraph.TestGraphTypesContainer;

import java.util.Set;

/**
 * One structural constraint: the docking graph it applies to and its alternative test graphs.
 */
public class StructuralConstraintType {
    String myName;
    SCGraphFactory myFactory;
    SCTDockingGraph myDockingGraph;
    TestGraphTypesContainer myTestGraphs;
    /**
     * Counts this type's test graphs so that each gets its own key.
     */
    int myTestGraphNumber = 0;

    public StructuralConstraintType(String name, SCGraphFactory factory) {
        myName = name;
        myFactory = factory;
        myDockingGraph = new SCTDockingGraph(factory);
        myTestGraphs = new TestGraphTypesContainer(factory);
    }

    public String getName() {
        return myName;
    }

    public SCTDockingGraph getDockingGraph() {
        return myDockingGraph;
    }

    public TestGraphTypesContainer getTestGraphs() {
        return myTestGraphs;
    }

    /**
     * A new alternative test graph; it is added with addTestGraph once its parts are built.
     */
    public TestGraph createTestGraph() {
        // Keys run name/0, name/1 and so on. All types of one management share the factory, so two
        // types with the same name would write the same keys, and the later graph replaces the
        // earlier one.
        return myFactory.createTestGraph(myName + "/" + (myTestGraphNumber++));
    }

    public void addTestGraph(TestGraph testGraph) {
        myTestGraphs.addTestGraph(testGraph);
    }

    public void setSCManagement(StructuralConstraintManagement scm) {
        // Both the docking graph and every test graph must know the management. Only the docking
        // graph also learns its type.
        myDockingGraph.setSCManagementAndSCType(scm, this);
        myTestGraphs.setSCManagement(scm);
    }

    /**
     * Unanchored test graph parts take their seeds first, so that instances made by the docking
     * graph from the same change can use them.
     */
    void checkChangedNodes(Set addedNodes, Set deletedNodes, Set augmentedNodes, Set reducedNodes) {
        myTestGraphs.checkUnanchoredParts(addedNodes, deletedNodes, augmentedNodes, reducedNodes);
        myDockingGraph.checkChangedNodes(addedNodes, deletedNodes, augmentedNodes, reducedNodes);
    }
}
