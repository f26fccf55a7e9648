/*
 * Holds one concrete match of a type docking graph: its hash code, its type frames and a validity
 * flag. When interpretations change, checkChangedNodes re-checks main parts and PACs only if main
 * nodes were deleted or reduced. It re-checks NACs only if the graph is still valid and NAC nodes
 * changed. Any failed check calls setInvalid, which drops this instance's hash from the type
 * docking graph, so an equal match can be created there again.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph;

import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.structuralConstraintHandling.StructuralConstraintInstance;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.PartFrameContainer;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCNode;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.StructuralConstraintGraphPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationConditionPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.instance.InstanceDockingNAC;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.instance.InstanceDockingPAC;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.Set;

/**
 * Instance Docking Graph.
 */
public class SCIDockingGraph
        extends DockingGraph {
    /**
     * This is the key the type graph keeps in its hash set. It must be set before setInvalid,
     * because the removal looks the hash up by this value.
     */
    BigInteger hashCode;
    PartFrameContainer typeFrames;
    SCTDockingGraph typeDockingGraph;
    StructuralConstraintInstance myStructuralConstraintInstance;
    /**
     * Starts true and is set back to true at the start of every checkChangedNodes call.
     */
    boolean valid = true;

    public SCIDockingGraph(SCTDockingGraph aSCTDG) {
        super();
        typeDockingGraph = aSCTDG;
    }

    public void setHashCode(BigInteger value) {
        hashCode = value;
    }

    public BigInteger getHashCode() {
        return hashCode;
    }

    public void setInstance(StructuralConstraintInstance aSCI) {
        myStructuralConstraintInstance = aSCI;

    }

    public void setTypeFrames(PartFrameContainer typeFrames) {
        this.typeFrames = typeFrames;
    }

    public PartFrameContainer getTypeFrames() {
        return typeFrames;
    }

    /**
     * Interpretations of SCNodes from this graph have changed.
     */
    public void checkChangedNodes(Set deletedNACNodes, Set deletedMainNodes,
                                  Set reducedNACNodes, Set reducedMainNodes) {
        // Validity is recomputed from scratch. An instance stays valid when none of the four sets
        // is non-empty.
        valid = true;
        if ((deletedMainNodes.size() > 0) || (reducedMainNodes.size() > 0)) {
            // Because of short-circuiting, PACs are checked only after all main parts pass.
            if (!checkMainParts(deletedMainNodes, reducedMainNodes) ||
                    !checkPACs(deletedMainNodes, reducedMainNodes))
                setInvalid();
        }
        // The valid test means setInvalid runs at most once per call.
        if (valid && ((deletedNACNodes.size() > 0) ||
                (reducedNACNodes.size() > 0))) {
            if (!checkNACs(deletedNACNodes, reducedNACNodes)) setInvalid();
        }
    }

    protected void addACPart(ApplicationConditionPart myAC) {
    }


    public boolean isValid() {
        return valid;
    }

    public void setInvalid() {
        // The hash is removed from the type graph before the flag is cleared. Afterwards the type
        // graph can record a new instance with the same hash.
        typeDockingGraph.removeGraphInstanceHash(this);
        valid = false;
    }

    /**
     * Check if instance graph is still match.
     */
    boolean checkNACs(Set deletedNACNodes, Set reducedNACNodes) {
        if ((deletedNACNodes.size() > 0) || (reducedNACNodes.size() > 0)) {
            // The first NAC whose testAC returns false ends the check, and later NACs are not
            // tested.
            for (Iterator it = NACs.iterator(); it.hasNext(); ) {
                InstanceDockingNAC myInstanceNAC = (InstanceDockingNAC) it.next();
                if (!myInstanceNAC.testAC()) return false;
            }
        }
        return true;
    }

    /**
     * Check if instance graph is still match.
     */
    private boolean checkMainParts(Set deletedNodes, Set reducedNodes) {
        boolean interpretationStillExist = true;
        // Stops at the first main part that fails, leaving interpretationStillExist false.
        for (Iterator it = mainParts.iterator();
             it.hasNext() && interpretationStillExist; ) {
            StructuralConstraintGraphPart myPart = (StructuralConstraintGraphPart) it.
                    next();
            // Reduced nodes are checked only if no deleted node is still used by the part.
            interpretationStillExist = mainPartCheckDeletedNodes(deletedNodes, myPart) &&
                    mainPartCheckReducedNodes(reducedNodes, myPart);
        }
        return interpretationStillExist;

    }

    private boolean checkPACs(Set deletedNodes, Set reducedNodes) {
        for (Iterator it = PACs.iterator(); it.hasNext(); ) {
            InstanceDockingPAC myInstancePAC = (InstanceDockingPAC) it.next();
            // Each PAC receives both sets and decides for itself. The first false ends the check.
            if (!myInstancePAC.checkAC(deletedNodes, reducedNodes)) return false;
        }
        return true;
    }

    private boolean mainPartCheckDeletedNodes(Set deletedNodes, StructuralConstraintGraphPart myMainPart) {
        for (Iterator deletedNodesIt = deletedNodes.iterator(); deletedNodesIt.hasNext(); ) {
            // Fails as soon as any deleted node is still an interpretation inside this part.
            if (myMainPart.partContainsInterpretation((Node) deletedNodesIt.
                    next()))
                return false;
        }
        return true;
    }

    private boolean mainPartCheckReducedNodes(Set reducedNodes, StructuralConstraintGraphPart myMainPart) {
        for (Iterator reducedNodesIt = reducedNodes.iterator(); reducedNodesIt.hasNext(); ) {
            Node myInterpretation = (Node) reducedNodesIt.next();
            // Reduced nodes that this part does not interpret give null and are ignored. Those it
            // does interpret must still pass testInterpretation.
            SCNode mySCNode = myMainPart.getNodeWithInterpretation(myInterpretation);
            if (mySCNode != null)
                if (!mySCNode.testInterpretation()) return false;
        }
        return true;
    }

}
