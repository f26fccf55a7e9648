/*
 * Serves as the template for a structural constraint type: its main parts are matched against the
 * constraint graph, its PACs and NACs are tested, and each complete match is stored as an
 * SCIDockingGraph. findAllMatchesWithPartFrame starts from one frame and runs a depth-first search
 * over frame choices on graphSearchStack, driven by tryNextBranch. checkAllGraphParts then
 * enumerates embeddings of the remaining main parts recursively. At full depth checkAllACs runs,
 * and createInstanceGraph keeps the match only if its hash is not yet in graphInstancesHashes.
 * checkChangedNodes updates NACs, main parts and PACs, then re-checks registered improved frames.
 * New instances wait in newGraphInstances until getNewGraphInstances hands them over.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph;

import com.mitatia.dragonbreath.structuralConstraintHandling.NodeChangedInterface;
import com.mitatia.dragonbreath.structuralConstraintHandling.StructuralConstraintManagement;
import com.mitatia.dragonbreath.structuralConstraintHandling.StructuralConstraintType;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.ConnectingPartInterface;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.GraphPartFrame;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.GraphPartStack;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.MainPartInterface;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.PartFrameContainer;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCGPComparator;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCGraphFactory;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.StructuralConstraintGraphPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.utilities.DebugLogger;
import com.mitatia.dragonbreath.utilities.Pair;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

/**
 * Template for Instances of a Structural-ConstraintType.
 */

public class SCTDockingGraph
        extends DockingGraph {
    DebugLogger dl = new DebugLogger(true);
    /**
     * Shared across all searches of this graph and cleared at the start of each multi-part search.
     * allreadyCheckedPart treats any part on it as already visited.
     */
    GraphPartStack graphSearchStack = new GraphPartStack();
    /**
     * Hash codes of the created instance graphs.
     */
    HashSet graphInstancesHashes = new HashSet();

    /**
     * myInstances keeps every instance created since the last clear. newGraphInstances keeps only
     * those created since the last getNewGraphInstances call.
     */
    Vector myInstances = new Vector();
    Vector newGraphInstances = new Vector();
    /**
     * Filled by registerImprovedMainPartMatches and drained at the end of checkChangedNodes.
     */
    PartFrameContainer improvedMainPartMatches = new PartFrameContainer();
    SCGPComparator partComparator = new SCGPComparator(true);

    SCGraphFactory myFactory;

    StructuralConstraintType mySCType;

    public SCTDockingGraph(SCGraphFactory mySCGFactory) {
        super();
        myFactory = mySCGFactory;
    }

    public Collection getNewGraphInstances() {
        // The pending vector is swapped for a fresh one, so the caller owns the returned
        // collection, and a second call without new matches returns an empty one.
        Vector retValue = newGraphInstances;
        newGraphInstances = new Vector();
        return retValue;
    }

    public void setSCManagementAndSCType(StructuralConstraintManagement aSCM, StructuralConstraintType aSCType) {
        mySCM = aSCM;
        mySCType = aSCType;
    }

    /**
     * Finds all new matches for the MainParts - if possible.
     */
    public void checkChangedNodes(Set deletedNACNodes, Set deletedMainNodes, Set reducedNACNodes, Set reducedMainNodes) {
        // NACs are updated first, then main parts, then PACs; improved main part frames registered
        // along the way are checked last. The AC searches leave their last embedding, which is
        // reset so that it neither takes nodes from the main parts nor passes as a found AC.
        findNACs(deletedNACNodes, deletedMainNodes, reducedNACNodes, reducedMainNodes);
        resetAllACs();
        findNewMainParts(deletedNACNodes, deletedMainNodes, reducedNACNodes, reducedMainNodes);
        findNewPACs(deletedNACNodes, deletedMainNodes, reducedNACNodes, reducedMainNodes);
        resetAllACs();
        checkImprovedMainPartMatches();

    }

    /**
     * Resets SCTDG.
     */
    public void clear() {
        // Instances, pending instances and known hashes are dropped and the ACs are reset.
        // Main-part interpretations are not touched here.
        myInstances.clear();
        newGraphInstances.clear();
        graphInstancesHashes.clear();
        resetAllACs();
    }

    /**
     * Builds one inter-graph frame per main part, in mainParts order. An instance stores these as
     * its type frames.
     */
    public PartFrameContainer createInterGraphFrames() {
        PartFrameContainer mainPartFrames = new PartFrameContainer();
        for (Iterator it = mainParts.iterator(); it.hasNext(); ) {
            StructuralConstraintGraphPart myMainPart = (StructuralConstraintGraphPart) it.next();
            mainPartFrames.add(myMainPart.createInterGraphFrame());
        }
        return mainPartFrames;
    }

    /**
     * Finds all matches of the SCTG containing a given part.
     */
    public final void findAllMatchesWithPart(StructuralConstraintGraphPart aPart) {
        findAllMatchesWithPartFrame(aPart.getInnerGraphFrame());
    }

    /**
     * Finds all matches of this SCTDG using the given Frames.
     */
    public final void findAllMatchesWithPartFrame(GraphPartFrame aPF) {
        dl.print( 1,"\n findAllMatchesWithPartFrame"); 

        // If any main part has no frame at all, no match is possible and nothing is searched.
        if (allRelevantPartsFound()) {

            // With a single main part there is nothing to combine. The ACs are tested against the
            // interpretations currently set, and aPF is not used in this branch.
            if (mainParts.size() == 1) {

                if (checkAllACs()) {
                    // Instanz anlegen
                    createInstanceGraph();
                    resetAllACs();
                }
            } else {

                // The first stack entry pairs an empty list of grown parts with a stack holding
                // only the start frame.
                Vector grownGraphParts = new Vector();
                Stack potentialSubgraphFrames = new Stack();
                potentialSubgraphFrames.push(aPF);

                // Inititalise graphSearchStack with given PF
                graphSearchStack.clear();
                graphSearchStack.push(grownGraphParts, potentialSubgraphFrames);
                Pair aPair = null;

                while (!graphSearchStack.empty()) {
                    // Two kinds of entries come off the stack. A null first component carries one
                    // frame whose interpretations are reset when backtracking. Otherwise the entry
                    // carries grown parts plus alternative frames still to try.
                    aPair = graphSearchStack.pop();

                    if (aPair.first == null) {
                        ((GraphPartFrame) aPair.second).resetInterpretations();
                    } else {
                        Vector queue = new Vector();
                        Collection grownPart = (Collection) aPair.first;
                        Stack potentialSubFrames = (Stack) aPair.second;

                        // One alternative is taken and the rest are pushed back. Undo entries that
                        // tryNextBranch pushes later sit above them, so this branch's
                        // interpretations are reset before the next alternative is tried.
                        GraphPartFrame checkFrame = (GraphPartFrame) potentialSubFrames.pop();
                        if (!potentialSubFrames.empty()) {
                            graphSearchStack.push(grownPart, potentialSubFrames);
                        }

                        // The queue starts with the checked frame's own part, followed by the
                        // parts grown so far.
                        queue.add(checkFrame.myGraphPart);
                        queue.addAll(grownPart);

                        boolean frameSet = checkFrame.setInterpretations();

                        // A frame popped here that cannot set its interpretations stops the whole
                        // search with an Error rather than being skipped.
                        if (!frameSet) {
                            throw new Error(
                                    "Could not set frame interpretations.");
                        }


                        // Only if every queued part gets a frame are the main parts enumerated.
                        // The start part is skipped there because its frame is already set.
                        if (tryNextBranch(queue, checkFrame)) {
                            dl.print( 1,"\n checkAllGraphParts \n");
                            checkAllGraphParts(0, aPF.myGraphPart);
                        }
                    }
                }
            }
        } else dl.print( 2,"\n not all parts found"); 
    }


    public BigInteger getHashCode() {
        // The leading "0" gives a valid number even with no main parts. For example, parts
        // yielding "12" and "345" produce "012345", which is the BigInteger 12345.
        String myHashValue = new String("0");

        for (Iterator it = mainParts.iterator(); it.hasNext(); ) {
            StructuralConstraintGraphPart myNextGraphPart = (StructuralConstraintGraphPart) it.next();
            myHashValue = myHashValue.concat(myNextGraphPart.getHashCodeString());
        }

        return new BigInteger(myHashValue);

    }

    public boolean hasInstances() {
        // Counts known hashes, not myInstances, so an instance removed through
        // removeGraphInstanceHash no longer counts even though it stays in myInstances.
        return (graphInstancesHashes.size() > 0);
    }

    public void registerImprovedMainPartMatches(Collection mainPartFrames) {
        improvedMainPartMatches.addAll(mainPartFrames);
    }

    // Interne Mehtoden

    /**
     * Find out if the Part is in the GraphSearchStack.
     */
    boolean allreadyCheckedPart(StructuralConstraintGraphPart aPotentialMainPart) {

        // A part counts as visited if it appears anywhere on the search stack, not if it is merely
        // in the queue.
        return (graphSearchStack.containsPart(aPotentialMainPart));
    }

    /**
     * Inform ApplicationConditions that their MainGraph has fulfilled all of
     * its other invariants.
     */
    boolean checkAllACs() {

        // PACs are tested before NACs, each through its own testAC. The first false stops both
        // loops, so later conditions are not tested.
        Iterator allACsIt = PACs.iterator();
        boolean allACsFulfilled = true;
        while (allACsIt.hasNext() && allACsFulfilled) {
            ApplicationCondition nextAC = (ApplicationCondition) allACsIt.next();
            allACsFulfilled = nextAC.testAC();
        }
        allACsIt = NACs.iterator();
        while (allACsIt.hasNext() && allACsFulfilled) {
            ApplicationCondition nextAC = (ApplicationCondition) allACsIt.next();
            allACsFulfilled = nextAC.testAC();
        }
        // A failed test may leave partial AC embeddings, so all ACs are reset before reporting
        // failure.
        if (!allACsFulfilled) { // reset
            resetAllACs();
            dl.print( 2, "\n not all ACs valid");
        }
        return allACsFulfilled;
    }

    /**
     * Check parts recursively for graph matching.
     *
     * @param index
     *            the index of the graph part, which to check.
     *
     * @param startPart
     *            the part, which did allready get checked
     */
    final void checkAllGraphParts(int index, StructuralConstraintGraphPart startPart) {
        // Reaching index == size means every main part has an interpretation. With three main
        // parts, indices 0, 1 and 2 are filled, then index 3 triggers the AC check.
        if (index == mainParts.size()) { // alle Parts sind active
            printAllMainParts();

            // Check all ACs
            if (checkAllACs()) {
                // Instanz anlegen
                createInstanceGraph();
                resetAllACs();

            }

        } else {


            StructuralConstraintGraphPart nextPart = (StructuralConstraintGraphPart) mainParts.elementAt(index);

            // The start part keeps the frame set by the search and is not re-embedded.
            if (nextPart == startPart) {
                checkAllGraphParts(index + 1, startPart);
            } else if (nextPart.findOneEmbedding()) {
                checkAllGraphParts(index + 1, startPart); // rekursiv
                while (nextPart.findNextEmbedding()) {
                    checkAllGraphParts(index + 1, startPart); // rekursiv
                }
            }
        }
    }

    /**
     * Reset all ACs.
     */
    final void resetAllACs() {

        // Every PAC and NAC gets both the external and the own interpretation reset.
        for (Iterator it = PACs.iterator(); it.hasNext(); ) {
            ApplicationCondition myPAC = (ApplicationCondition) it.next();
            myPAC.resetInterpretationsExtern();
            myPAC.resetInterpretations();
        }
        for (Iterator it = NACs.iterator(); it.hasNext(); ) {
            ApplicationCondition myNAC = (ApplicationCondition) it.next();
            myNAC.resetInterpretationsExtern();
            myNAC.resetInterpretations();
        }
    }

    /**
     * Reset all mainParts.
     */
    final void resetAllMainParts() {
        // Main parts get the same two-step reset as the ACs.
        for (Iterator mainPartIt = mainParts.iterator(); mainPartIt.hasNext(); ) {
            StructuralConstraintGraphPart nextPart = (StructuralConstraintGraphPart) mainPartIt.next();
            nextPart.resetInterpretationsExtern();
            nextPart.resetInterpretations();
        }
    }

    /**
     * Try to complete the graphsearch on all given Paths in the queue.
     */
    final boolean tryNextBranch(Vector queue, GraphPartFrame aPF) {

        // The method returns false early as soon as a queued part has no frame whose
        // interpretations can be set.
        boolean canReachClosedGraph = true;
        boolean lastRunWasFirst = true;
        // This iterator is shared across loop passes, so addMissingMainPart resumes where it
        // stopped and offers each main part at most once.
        Iterator mainPartsIter = mainParts.iterator();
        while ((queue.size() > 0) && (canReachClosedGraph)) {
            ConnectingPartInterface nextPart = (ConnectingPartInterface) queue.firstElement();
            queue.remove(0);

            GraphPartFrame checkFrame;
            // The first queued part belongs to aPF, whose interpretations the caller already set.
            // Only an undo entry is pushed for it.
            if (lastRunWasFirst) {
                lastRunWasFirst = false;
                graphSearchStack.push(aPF);
            } else {
                // Frames are tried in pop order until one sets its interpretations. Frames that
                // fail are dropped from this stack.
                Stack potentialSubFrames = nextPart.getFittingFrames();
                if (!potentialSubFrames.empty()) {
                    checkFrame = (GraphPartFrame) potentialSubFrames.pop();
                    // Pop first frame with success in
                    // setting interpretations

                    boolean checkSucc = checkFrame.setInterpretations();
                    while (!checkSucc
                            && !potentialSubFrames.empty()) {
                        checkFrame = (GraphPartFrame) potentialSubFrames.pop();
                        checkSucc = checkFrame.setInterpretations();
                    }

                    // if we couldn't succesfully set interpretations on at least one
                    // Frame
                    if (!checkSucc) return false;

                }
                else return false;

                // If alternatives remain, a copy of the remaining queue is pushed with them so the
                // caller's loop can resume from this point. Otherwise the chosen frame is pushed
                // as an undo entry.
                if (!potentialSubFrames.empty()) {
                    Vector subQueue = new Vector(queue);
                    graphSearchStack.push(subQueue, potentialSubFrames);
                } else graphSearchStack.push(checkFrame);

            }

            // Only connecting parts not yet on the search stack are queued.
            extendQueueWithSuccessors(queue, nextPart);

            // When the queue runs dry, the next unvisited main part is added, so main parts not
            // linked to the start part are still reached.
            addMissingMainPart(queue, mainPartsIter);

            // Sorting by partComparator is switched on by a static flag in
            // StructuralConstraintManagement.
            if (StructuralConstraintManagement.graphSearchSortQueueOn)
                Collections.sort(queue, partComparator);


        }
        return canReachClosedGraph;
    }

    /**
     * Check if every relevant (MusterTeil) part of the resp. graph has a frame.
     */
    private final boolean allRelevantPartsFound() {

        boolean allFound = true;
        for (Iterator graphPartIt = mainParts.iterator();
             graphPartIt.hasNext() && allFound; ) {
            ConnectingPartInterface nextGraphPart = (ConnectingPartInterface) graphPartIt.
                    next();
            // Stops at the first main part that reports no frame.
            allFound = nextGraphPart.existsFrame();
        }
        return allFound;
    }

    /**
     * Extends the given queue with the successors of the current part (except
     * allready added parts).
     */
    private final void extendQueueWithSuccessors(Vector queue, ConnectingPartInterface actualPart) {

        Set extensions = actualPart.getInnerGraphLinkParts();

        for (Iterator iter = extensions.iterator(); iter.hasNext(); ) {
            StructuralConstraintGraphPart aPotentialConnectingPart = (StructuralConstraintGraphPart) iter.next();
            if (!(allreadyCheckedPart(aPotentialConnectingPart))
                    && aPotentialConnectingPart.isConnectingPart())
                queue.add(aPotentialConnectingPart);

        }
    }

    /**
     * Update ApplicationConditions.
     */
    private final void findNACs(Set deletedNACNodes, Set deletedMainNodes,
                                Set reducedNACNodes, Set reducedMainNodes) {
        for (Iterator it = NACs.iterator(); it.hasNext(); ) {
            ApplicationCondition myNAC = (ApplicationCondition) it.next();
            // Each NAC receives all four change sets and updates itself.
            myNAC.checkChangedNodes(deletedNACNodes, deletedMainNodes,
                    reducedNACNodes, reducedMainNodes);
        }
    }

    /**
     * Update MainParts to find New Matches.
     */
    private final void findNewMainParts(Set deletedNACNodes, Set deletedMainNodes,
                                        Set reducedNACNodes, Set reducedMainNodes) {
        for (Iterator it = mainParts.iterator(); it.hasNext(); ) {
            // Each main part must implement NodeChangedInterface, or the cast fails.
            NodeChangedInterface nextGraphPart = (NodeChangedInterface) it.next();
            dl.print( 2,"\n Searching for MainPart"); 
            nextGraphPart.checkChangedNodes(deletedNACNodes, deletedMainNodes,
                    reducedNACNodes,
                    reducedMainNodes);
        }
    }

    /**
     * Update PositiveApplicationCondition to find New Matches.
     */
    private final void findNewPACs(Set deletedNACNodes, Set deletedMainNodes,
                                   Set reducedNACNodes, Set reducedMainNodes) {

        for (Iterator it = PACs.iterator(); it.hasNext(); ) {
            ApplicationCondition nextGraphPart = (ApplicationCondition) it.next();
            // PACs are updated after the main parts, in the order checkChangedNodes calls them.
            dl.print( 2,"\n Searching for PAC "); 
            nextGraphPart.checkChangedNodes(deletedNACNodes, deletedMainNodes,
                    reducedNACNodes,
                    reducedMainNodes);
        }
    }

    /**
     * If graphsearch for part is complete add a new one (if possible) in favor
     * of completion.
     */
    private void addMissingMainPart(Vector queue, Iterator mainPartsIter) {
        // Acts only when the queue is empty, and adds at most one part.
        if (queue.isEmpty()) {
            boolean added = false;
            while (mainPartsIter.hasNext() && !added) {
                StructuralConstraintGraphPart nextPart = (StructuralConstraintGraphPart)
                        mainPartsIter.next();
                if (!(allreadyCheckedPart(nextPart))) {
                    queue.add(nextPart);
                    added = true;
                }
            }
        }
    }

    /**
     * Check possible new (improved) matches for partframes.
     */
    private void checkImprovedMainPartMatches() {
        dl.print( 2,"\n\n oooooooooocheckImprovedMainPartoooooooooo"); 
        dl.print( 2,"\nimprovedMainPartMatches.size = " + improvedMainPartMatches.size()); 
        for (Iterator pfIt = improvedMainPartMatches.iterator();
             pfIt.hasNext(); ) {
            GraphPartFrame nextPF = (GraphPartFrame) pfIt.next();
            // The frame's part must implement MainPartInterface.
            MainPartInterface myGraphPart = (MainPartInterface) nextPF.myGraphPart;
            dl.print( 2,"\n checkFrame");
            myGraphPart.checkFrame(nextPF);

        }
        // Clearing after the loop means each registered frame is checked once per
        // checkChangedNodes call.
        improvedMainPartMatches.clear();
    }

    /**
     * Create instance graph.
     */
    private final void createInstanceGraph() {
        // The hash is built only from main-part interpretations. Two matches that differ only in
        // their AC embeddings therefore count as the same instance.
        BigInteger newInstanceHash = this.getHashCode();
        // HashSet.add returns false for a known hash, so a repeated match creates no instance.
        if (graphInstancesHashes.add(newInstanceHash)) {
            dl.print( 2, "\n instance created ++++++++++++++++++++\n");

            // The instance receives its hash, fresh type frames and a copy of this graph's current
            // interpretations before it is recorded in both lists.
            SCIDockingGraph myInstance = myFactory.getInstanceDockingGraph(this);
            myInstance.setHashCode(newInstanceHash);
            myInstance.setTypeFrames(createInterGraphFrames());
            myInstance.copyInterpretations(this);

            myInstances.add(myInstance);
            newGraphInstances.add(myInstance);
        } else dl.print( 2, "\n double instance =========== \n");
    }

    private void printAllMainParts() {

        for (Iterator it = mainParts.iterator(); it.hasNext(); ) {
            // Every main part must be a DockingMainPart, or the cast fails.
            DockingMainPart mainPart = (DockingMainPart) it.next();
            mainPart.printNodes();
        }

    }

    public void removeGraphInstanceHash(SCIDockingGraph toBeDeletedInstance) {
        // Once the hash is removed, an equal match found later creates a new instance.
        graphInstancesHashes.remove(toBeDeletedInstance.getHashCode());
        dl.print( 2, "\n instance deleted --------------\n");
    }

}
