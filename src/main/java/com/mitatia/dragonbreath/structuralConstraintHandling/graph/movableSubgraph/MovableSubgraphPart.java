/*
 * Finds embeddings for one part of a movable subgraph while keeping the graph nodes it uses apart
 * from those used by the subgraph's other parts. Each part records its own pairs of graph node and
 * pattern node in interpretedNodes. During ordinary searches it mirrors these pairs into the
 * shared MovableSubgraph, which reports nodes already taken by sibling parts. When no free
 * embedding exists, findOneEmbeddingWithoutNodes embeds over other parts' nodes and then asks each
 * intersecting part to re-embed without them, recursing through the same method. The flags
 * useOtherPartNodes and settingOriginalInterpretations change how tryInterpretation,
 * addInterpretation and removeInterpretation behave, so they are set just around the calls that
 * need them.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph;

import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCNode;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.StructuralConstraintGraphPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.UnconnectedGraphPartInterface;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MovableSubgraphPart extends StructuralConstraintGraphPart {
    /**
     * Indentation prefix for the debug trace. It is static, so nested calls on different parts
     * share it; each call adds four spaces and puts back the previous value before returning.
     */
    static String TAB = new String();
    public MovableSubgraph mySubgraph;
    GraphPartIntersections intersectingParts = new GraphPartIntersections();
    /**
     * Graph nodes that the running findOneEmbeddingWithoutNodes call must avoid; it fills this set
     * from its argument and clears it again before returning.
     */
    HashSet noUseInterpretations = new HashSet();
    /**
     * While true, tryInterpretation accepts every node, so a saved set of interpretations can be
     * restored without being rejected as conflicting.
     */
    boolean settingOriginalInterpretations = false;
    /**
     * When true, interpretations stay local to this part and are not registered with the subgraph,
     * so the part may overlap nodes of other parts.
     */
    boolean useOtherPartNodes = false;


    public MovableSubgraphPart(MovableSubgraph mySubgraph) {
        super(mySubgraph.mySCGraph);
        this.mySubgraph = mySubgraph;
        this.mySubgraph.addPart(this);
    }


    public void addInterpretation(Node n, SCNode sN) {
        SCNode findSCN = (SCNode) interpretedNodes.get(n);

        if (findSCN == null) {
            interpretedNodes.put(n, sN);
            // In the overlapping search the node may still belong to another part, so the subgraph
            // learns of it only later, through flushUsedInterpretations.
            if (!useOtherPartNodes) {
                mySubgraph.addInterpretation(n, sN);
            }
        } else {
            if (findSCN == sN) {
                throw (new Error("Interpretation was allready appointed for the node"));
            } else {
                throw (new Error("Interpretation allready used by other node"));
            }
        }
    }


    public boolean containsInterpretation(Node n) {
        if (interpretedNodes.containsKey(n)) {
            return true;
        } else if (noUseInterpretations.contains(n) || mySubgraph.containsInterpretation(n)) {
            // A node that is excluded or held by another part also counts as contained, and the
            // flag records that an overlapping search may help.
            this.intersectionWithOtherGraphPart = true;
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns a enumeration of the intersecting parts.
     *
     * @return The intersectingPartsIterator value
     */
    public Iterator getIntersectingPartsIterator() {
        return intersectingParts.intersectingPartsIterator();
    }


    /**
     * Finds one embedding of this part without excluding any nodes.
     */
    public boolean findOneEmbeddingAllParts() {
        return findOneEmbeddingWithoutNodes(new HashSet());
    }


    /**
     * Finds one embedding of this part that uses none of the given nodes,
     * moving intersecting parts to other embeddings if needed.
     */
    public boolean findOneEmbeddingWithoutNodes(HashSet noUseNodes) {
        // allready true ?
        if (isInterpreted() && !containsOneOfInterpretations(noUseNodes)) {
            // Example: with excluded nodes {a} and current nodes {b, c}, the present embedding is
            // kept; with current nodes {a, b} the search below runs again.
            return true;
        }

        String oldTAB = new String(TAB);

        TAB = TAB.concat("    ");
        dl.print(3, "\n" + TAB + "[" + mySubgraph.allParts.indexOf(this) + "]findOneEmbeddingWithoutNodes");
        dl.print(3, " /{");
        dl.printNodeList(3, noUseNodes);
        dl.print(3, "}");
        if (this instanceof UnconnectedGraphPartInterface) {
            dl.print(3, " #seeds:" + ((UnconnectedGraphPartInterface) this).nrSeedInterpretations());
        }
        dl.print(3, "   (");
        dl.printNodeList(3, mySubgraph.getInterpretedNodes());
        dl.print(3, ")");

        boolean saveActualSet = false;
        boolean result = false;
        Collection oldInterpretations = null;


        if (isInterpreted()) {
            oldInterpretations = getCopyOfInterpretations();
            saveActualSet = true;
            dl.print(3, "\n" + TAB + "interpretation before(");
            dl.printNodeList(3, interpretedNodes);
            dl.print(3, ")");

        }
        resetInterpretations();
        resetIntersection();

        // A clone, so the caller's set is not changed when this part clears its own copy.
        noUseInterpretations = (HashSet) noUseNodes.clone();
        if (findOneEmbeddingWithoutOtherPartNodes()) {
            result = true;
        } else if (this.intersectionWithOtherGraphPart && findOneEmbeddingWithOtherPartNodes()) {
            dl.print(3, "\n" + TAB + "[" + mySubgraph.allParts.indexOf(this) + "]1 uses: ");
            dl.printNodeList(3, interpretedNodes);
            if (findOtherEmbeddingForIntersectingParts()) {
                result = true;
            } else {

                // Each further overlapping embedding gives the intersecting parts a new set of
                // nodes to avoid, until they can all move or the embeddings run out.
                while (!result && findNextEmbeddingWithOtherPartNodes()) {
                    dl.print(3, "\n" + TAB + "[" + mySubgraph.allParts.indexOf(this) + "]2 uses: ");
                    dl.printNodeList(3, interpretedNodes);
                    result = findOtherEmbeddingForIntersectingParts();
                }
            }
            if (result) {
                // The overlapping pairs were kept local while useOtherPartNodes was true, so they
                // are registered with the subgraph only once all intersecting parts have moved.
                flushUsedInterpretations();
            }
        }
        noUseInterpretations.clear();
        if (!result) {
            dl.print(3, "\n" + TAB + "[" + mySubgraph.allParts.indexOf(this) + "]not found ");
            if (saveActualSet) {
                // Restoring goes through setOriginalInterpretations, so tryInterpretation does not
                // reject the old nodes.
                setOriginalInterpretations(oldInterpretations);
            }
            dl.print(3, "\n" + TAB + "interpretation after (");
            dl.printNodeList(3, interpretedNodes);
            dl.print(3, ")");
            dl.print(3, "   (");
            dl.printNodeList(3, mySubgraph.getInterpretedNodes());
            dl.print(3, ")");
        } else {
            dl.print(3, "\n" + TAB + "[" + mySubgraph.allParts.indexOf(this) + "]found: ");
            dl.printNodeList(3, interpretedNodes);
            dl.print(3, "   (");
            dl.printNodeList(3, mySubgraph.getInterpretedNodes());
            dl.print(3, ")");
        }
        TAB = oldTAB;
        return result;
    }


    public boolean findOneEmbeddingWithoutOtherPartNodes() {
        useOtherPartNodes = false;
        return findOneEmbedding();
    }


    public boolean handleMatch() {
        return true;        // by default: consider every embedding as result
    }


    public boolean interpretedNodesContains(Node n) {
        return (interpretedNodes.containsKey(n));
    }


    public void removeInterpretation(Node n, SCNode sCN) {
        if (n != null) {
            SCNode findSCN = (SCNode) interpretedNodes.get(n);

            if (findSCN == sCN) {
                // While the inherited resetInterpretations flag is set, the map entry stays, and
                // only the intersection and subgraph records are cleared.
                if (!this.resetInterpretations) {
                    interpretedNodes.remove(n);
                }
                intersectingParts.removeIntersection(n);
                if (!useOtherPartNodes) {
                    mySubgraph.removeInterpretation(n, sCN);
                }
            } else if (findSCN == null) {
                // Reached only for a node this part never paired; a node paired with a different
                // pattern node is ignored.
                throw (new Error("interpretation not part of subgraph!"));
            }
        }
    }


    public void resetIntersection() {
        intersectingParts.clear();
        this.intersectionWithOtherGraphPart = false;
        super.resetIntersection();
    }


    /**
     * Returns true if the node is already used, either by this part, by the
     * excluded nodes or by another part of the subgraph.
     */
    public boolean tryInterpretation(Node n, SCNode sCN) {
        // Returning false means the node is free, so every node of the saved embedding is accepted
        // while it is restored.
        if (settingOriginalInterpretations) {
            return false;
        }

        SCNode oldInter = (SCNode) interpretedNodes.get(n);
        if (oldInter != null) {
            // The same pairing again is not a conflict; a different pattern node on this node is.
            if (oldInter == sCN) {
                return false;
            }
            return true;        // check previously appointed interpret.
        } else {
            // A hit on excluded nodes or on other parts' nodes sets the intersection flag, which
            // findOneEmbeddingWithoutNodes reads to decide on the overlapping search.
            if (noUseInterpretations.contains(n)) {
                this.intersectionWithOtherGraphPart = true;
                return true;
            }
            // The subgraph receives useOtherPartNodes and this part, so it can allow the overlap
            // and record which part intersects.
            if (mySubgraph.tryInterpretation(n, sCN, useOtherPartNodes, this)) {
                this.intersectionWithOtherGraphPart = true;
                return true;
            }
        }
        return false;
    }


    /**
     * Stops at the first excluded node this part uses; an empty set gives false.
     */
    protected boolean containsOneOfInterpretations(Set noUseNodes) {
        Iterator it = noUseNodes.iterator();
        Node node;

        while (it.hasNext()) {
            node = (Node) it.next();
            if (interpretedNodes.containsKey(node)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Adds every local pair to the subgraph; it is used after an overlapping search, whose pairs
     * were not registered there as they were found.
     */
    protected void flushUsedInterpretations() {
        Iterator it = interpretedNodes.entrySet().iterator();
        Map.Entry entr;
        SCNode sN;
        Node n;

        while (it.hasNext()) {
            entr = (Map.Entry) it.next();
            sN = (SCNode) entr.getValue();
            n = (Node) entr.getKey();
            mySubgraph.addInterpretation(n, sN);
        }
    }


    void setOriginalInterpretations(Collection oldInterpretations) {
        settingOriginalInterpretations = true;
        setCopyOfInterpretations(oldInterpretations);
        settingOriginalInterpretations = false;
    }


    boolean findNextEmbeddingWithOtherPartNodes() {
        useOtherPartNodes = true;
        boolean result = findNextEmbedding();
        // The flag is reset, so later ordinary searches register their nodes with the subgraph
        // again.
        useOtherPartNodes = false;
        return result;
    }


    boolean findOneEmbeddingWithOtherPartNodes() {
        useOtherPartNodes = true;
        // Clears the intersections recorded by the failed free search, so only the parts
        // overlapped by this search are asked to move.
        resetIntersection();
        boolean result = findOneEmbedding();
        useOtherPartNodes = false;
        return result;
    }


    boolean findOtherEmbeddingForIntersectingParts() {
        Iterator it = intersectingParts.intersectingPartsIterator();
        boolean result = true;
        MovableSubgraphPart msgp;

        dl.print(3, "\n" + TAB + "[" + mySubgraph.allParts.indexOf(this) + "]1 findOther intersecting Parts ");
        HashSet no = (HashSet) noUseInterpretations.clone();

        // Example: excluded {a} and this part now using {b, c} give {a, b, c}, so no intersecting
        // part may take an excluded node or a node of this embedding.
        no.addAll(interpretedNodes.keySet());

        // Stops at the first part that cannot move; parts moved before it keep their new
        // embeddings.
        while (it.hasNext() && result) {
            msgp = (MovableSubgraphPart) it.next();
            result = msgp.findOneEmbeddingWithoutNodes(no);
        }
        if (result) {
            dl.print(3, "\n" + TAB + "[" + mySubgraph.allParts.indexOf(this) + "]others found, #intersecPts:");
            dl.print(3, intersectingParts.size());
        } else {
            dl.print(3, "\n" + TAB + "[" + mySubgraph.allParts.indexOf(this) + "]others not found, #intersecPts:");
            dl.print(3, intersectingParts.size());
        }
        return result;
    }


    void registerIntersection(MovableSubgraphPart msgp, Node n, boolean addToMsgParts) {
        // The intersection flag is set either way; addToMsgParts only decides whether the part is
        // listed for moving.
        if (addToMsgParts) {
            intersectingParts.addIntersection(msgp, n);
        }
        this.intersectionWithOtherGraphPart = true;
    }

}
