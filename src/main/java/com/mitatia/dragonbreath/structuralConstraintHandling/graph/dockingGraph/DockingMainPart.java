/*
 * Tracks this main part's embeddings as frames. checkChangedNodes first prunes frames hit by
 * deleted or reduced nodes, then searches new ones from each changed node. matchFrame loads a
 * frame's interpretations into the part, lets connecting PAC parts and the SCT docking graph
 * search with them, and clears them again. The part's SCNode interpretations are shared state, so
 * every search in findNewFrames ends with resetInterpretations before the next start node is
 * tried. A frame is only acted on while its setInterpretations succeeds.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph;

import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.structuralConstraintHandling.NodeChangedInterface;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.ConnectingPartInterface;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.GraphPartFrame;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.MainPartInterface;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.PartFrameContainer;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCNode;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.StructuralConstraintGraphPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type.TypeDockingConnectingPACPart;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

/**
 * Main part of a docking graph. It keeps a frame for every embedding found from changed nodes and
 * hands each new frame to the type docking graph, which combines the main parts.
 */
public class DockingMainPart extends StructuralConstraintGraphPart
        implements ConnectingPartInterface, NodeChangedInterface, MainPartInterface {
    /**
     * Frames found so far; findNewFrames keeps out any frame whose interpretations equal one
     * already held here.
     */
    PartFrameContainer myFrames = new PartFrameContainer();
    /**
     * Parts asked to search again when checkChangedNodes matches a new frame; checkFrame passes
     * none of them.
     */
    Vector connectingPACParts = new Vector();
    Vector myACs = new Vector();

    /**
     * Registering in mainParts fixes this part's position, which is what copyInterpretations on
     * the graph uses to pair main parts between two graphs.
     */
    public DockingMainPart(DockingGraph graph) {
        super(graph);
        graph.mainParts.add(this);
    }

    /**
     * Every node of a main part is searched.
     */
    public SCNode addNode(int type, boolean isStartNode) {
        SCNode node = super.addNode(type, isStartNode);
        // Registering the node as searched makes it a start candidate in getSearchedNodes, which
        // findNewFrames calls for every changed node.
        searchedNodes.addNode(node);
        return node;
    }

    public void addConnectingPACPart(TypeDockingConnectingPACPart part) {
        connectingPACParts.add(part);
    }

    public void addAC(ApplicationCondition ac) {
        myACs.add(ac);
    }

    /**
     * Whether a frame holds the nodes the connecting PAC part's links to this part interpret.
     */
    public boolean existFittingFrames(TypeDockingConnectingPACPart pacPart) {
        // The set holds only the non-null interpretations of the PAC part's SCNodes linked to this
        // part.
        return myFrames.existFittingParts(pacPart.getInnerGraphLinkNodes(this));
    }

    public Stack getFittingFrames() {
        // Frames are pushed in container order, so the last fitting one is popped first.
        Stack fittingFrames = new Stack();
        for (Iterator it = myFrames.iterator(); it.hasNext(); ) {
            GraphPartFrame frame = (GraphPartFrame) it.next();
            if (frame.checkInterpretations()) {
                fittingFrames.push(frame);
            }
        }
        return fittingFrames;
    }

    public boolean existsFrame() {
        return myFrames.size() > 0;
    }

    public void checkFrame(GraphPartFrame frame) {
        if (myFrames.contains(frame)) {
            // Frames already dropped from myFrames are ignored, and the empty set means no
            // connecting PAC part searches again.
            matchFrame(frame, Collections.EMPTY_SET);
        }
    }

    /**
     * Drops the frames that hold deleted nodes or no longer fit after a reduction, then searches
     * from the added and augmented nodes and matches every new frame.
     */
    public void checkChangedNodes(Set addedNodes, Set deletedNodes, Set augmentedNodes, Set reducedNodes) {
        // A deleted node always drops its frame, while a reduced node drops it only when
        // checkInterpretations fails. Pruning runs before the new search, so an embedding equal to
        // a dropped frame can be found and stored again.
        for (Iterator it = myFrames.iterator(); it.hasNext(); ) {
            GraphPartFrame frame = (GraphPartFrame) it.next();
            if (holdsOneOf(frame, deletedNodes)
                    || (holdsOneOf(frame, reducedNodes) && !frame.checkInterpretations())) {
                it.remove();
            }
        }
        // Added and augmented nodes share one list, so an embedding reached from both is stored
        // once.
        Vector newFrames = new Vector();
        findNewFrames(addedNodes, newFrames);
        findNewFrames(augmentedNodes, newFrames);
        for (Iterator it = newFrames.iterator(); it.hasNext(); ) {
            GraphPartFrame frame = (GraphPartFrame) it.next();
            // The frame joins myFrames before matching, so callbacks during matchFrame already see
            // it.
            myFrames.add(frame);
            matchFrame(frame, connectingPACParts);
        }
    }

    public void printNodes() {
        for (Iterator it = nodes.iterator(); it.hasNext(); ) {
            SCNode node = (SCNode) it.next();
            // Prints only when the logger was switched on at level 2 or higher.
            dl.print(2, "\n " + node.typeID + ": " + node.getInterpretation());
        }
    }

    /**
     * A connecting PAC part embedded before a new frame existed was not stored then, so the given
     * connecting parts search again from the frame's nodes.
     */
    private void matchFrame(GraphPartFrame frame, Collection searchingParts) {
        if (frame.setInterpretations()) {
            for (Iterator it = searchingParts.iterator(); it.hasNext(); ) {
                ((TypeDockingConnectingPACPart) it.next()).findNewMatchesUsingMainPart();
            }
            ((SCTDockingGraph) mySCGraph).findAllMatchesWithPartFrame(frame);
            // Clearing the part again lets the next frame, or the next search, start from no
            // interpretations.
            frame.resetInterpretations();
        }
    }

    /**
     * Tests each changed node on its own; an empty set gives false. For {a, b} and a frame holding
     * b, the second test returns true.
     */
    private boolean holdsOneOf(GraphPartFrame frame, Set changedNodes) {
        for (Iterator it = changedNodes.iterator(); it.hasNext(); ) {
            if (frame.containsInterpretations(Collections.singleton(it.next()))) {
                return true;
            }
        }
        return false;
    }

    private void findNewFrames(Set changedNodes, Vector newFrames) {
        for (Iterator it = changedNodes.iterator(); it.hasNext(); ) {
            Node node = (Node) it.next();
            // One changed node can match several start SCNodes; each gets its own search, and
            // equal embeddings found from different starts are caught by containsEqualFrame.
            for (Iterator starts = getSearchedNodes(node).iterator(); starts.hasNext(); ) {
                SCNode start = (SCNode) starts.next();
                // findOneEmbedding(start) needs the start's interpretation, so the search runs
                // only when setInterpretation accepted the node.
                if (start.setInterpretation(node) && findOneEmbedding(start)) {
                    do {
                        // Each pass snapshots the current embedding before findNextEmbedding
                        // replaces it; when none is left that call undoes the search's own
                        // interpretations.
                        GraphPartFrame frame = new GraphPartFrame(this);
                        if (!containsEqualFrame(myFrames, frame) && !containsEqualFrame(newFrames, frame)) {
                            newFrames.add(frame);
                        }
                    } while (findNextEmbedding());
                }
                // Also clears the start's interpretation, which the search itself never set.
                resetInterpretations();
            }
        }
    }

    private boolean containsEqualFrame(Collection frames, GraphPartFrame frame) {
        for (Iterator it = frames.iterator(); it.hasNext(); ) {
            if (((GraphPartFrame) it.next()).sameInterpretations(frame)) {
                return true;
            }
        }
        return false;
    }
}
