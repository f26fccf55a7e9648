package com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph;

import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCNode;
import com.mitatia.dragonbreath.utilities.Pair;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/** contains different seed interpretations for one embedding
 */
public class AlternativeSeeds {

    /**
     * Slot i holds the seeds whose scaled match size is i + 1.
     */
    Vector[] sortedSeeds;          // has at least seedCount entries
    int actualSeedSizeIndex;                // Index der akt. Seed Menge
    int smallestMatchThatFitSize = 0;       // Größe des kleinsten Matches das auch gefunden wurde
    private HashMap container = new HashMap();
    private Iterator actualSeedSizeVectorIt;      // Used for iterate through the different seed for one size
    private int biggestMatchFoundSize = 0;
    private int numStoredPartlyFoundMatches = 0;

    // Sorts seeds into the sortedSeeds vector for the given number of seeds 
    public void setFirstSeedInterpretation(int seedCount) {

        if (sortedSeeds == null) {
            sortedSeeds = new Vector[seedCount];
        } else if (sortedSeeds.length < seedCount) {
            sortedSeeds = new Vector[seedCount];
        }

        // clear out all seed vectors
        for (int i = 0; i < seedCount; i++) {
            if (sortedSeeds[i] != null) {
                sortedSeeds[i].clear();
            }
        }

//      sort the seeds by their match size into sortedSeeds
        for (Iterator itSCNode = container.keySet().iterator(); itSCNode.hasNext(); ) {
            SCNode part = (SCNode) itSCNode.next();
            HashMap matchSizeMap = (HashMap) container.get(part);
            for (Iterator itNode = matchSizeMap.keySet().iterator(); itNode.hasNext(); ) {
                Node node = (Node) itNode.next();
                int matchSize = ((Integer) matchSizeMap.get(node)).intValue();
//              if matchSize is smaller then the smallest fitting match then delete the old seed
                if (matchSize < smallestMatchThatFitSize) {
                    itNode.remove();
                    continue;
                }
                // Scales the match size to 1..seedCount against the biggest match found; with
                // matchSize 3, biggest 10 and seedCount 4, ceil(1.2) = 2, so slot index 1. If
                // biggestMatchFoundSize is 0, the division gives infinity or NaN and the clamp
                // below sets the bounds.
                int size = (int) (Math.ceil((double) matchSize / biggestMatchFoundSize * seedCount));
//              keep size between 1 and seedCount
                if (size > seedCount) {
                    size = seedCount;
                } else if (size < 1) {
                    size = 1;
                }
//              put the seed into the slot for its size
                if (sortedSeeds[size - 1] == null) {
                    sortedSeeds[size - 1] = new Vector();
                }
                sortedSeeds[size - 1].add(new Pair(part, node));
            }
            // A part with no seeds left is removed so it is not visited again.
            if (matchSizeMap.size() == 0) {
                itSCNode.remove();
            }
        }
        actualSeedSizeVectorIt = null;
        int seedCounted = 0;
        int i;
        // Iteration starts at the largest slot, which gets the first iterator, and stops once
        // seedCount seeds are counted.
        for (i = seedCount - 1; i >= 0 && seedCounted < seedCount; i--) {
            if (sortedSeeds[i] != null) {
                if (actualSeedSizeVectorIt == null) {
                    actualSeedSizeVectorIt = sortedSeeds[i].iterator();
                    actualSeedSizeIndex = i;
                }
                seedCounted += sortedSeeds[i].size();
            }
        }
        // Slots above the stop index i hold the seeds counted; their match sizes are above
        // (i + 1) / seedCount of the biggest match, which the next sort takes as its threshold.
        smallestMatchThatFitSize = i < 0 ? 0 : (i + 1) * biggestMatchFoundSize / seedCount + 1;
    }

    // sets the next available interpretation as actual interpretation
    public SCNode setNextSeed(int minSeedSizeIndex) {
        SCNode result = null;
        if (actualSeedSizeVectorIt != null) {
            // Only slots above minSeedSizeIndex are tried; otherwise null is returned.
            if (actualSeedSizeIndex > minSeedSizeIndex) { // is there anything greater the found match
                while (actualSeedSizeVectorIt.hasNext()) {
                    Pair pair = (Pair) actualSeedSizeVectorIt.next();
                    SCNode part = (SCNode) pair.first;
                    Node node = (Node) pair.second;
                    // On failure, once the current slot is used up, the search moves to the next
                    // lower slot that is not null, but not to minSeedSizeIndex or below.
                    if (part.setInterpretationBiggestEmbedding(node)) {
                        result = part;
                        break;
                    } else if (!actualSeedSizeVectorIt.hasNext()) { 
                        // if this seed set has no more seeds switch to a smaller one if possible
                        boolean found = false;
                        while (!found) { // search for the next seed set that is not empty
                            actualSeedSizeIndex--;

                            if (actualSeedSizeIndex > minSeedSizeIndex) {
                                if (sortedSeeds[actualSeedSizeIndex] != null) {
                                    actualSeedSizeVectorIt = sortedSeeds[actualSeedSizeIndex].iterator();
                                    found = true;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /** adds a new seed for this match
     * @param matchSize : size of the match this seed extends
     */
    public void actualizeAlternativeSeed(SCNode part, Node node, int matchSize) {
        addAlternativeSeed(part, node, matchSize);
    }

    /** add seed with part and one node
     * @param matchSize : size of the match this seed extends
     */
    public void addAlternativeSeed(SCNode part, Node node, int matchSize) {
        // Only the largest match size per part and node is kept; a smaller or equal size for a
        // known seed is ignored.
        HashMap matchSizeMap = (HashMap) container.get(part);
        if (matchSizeMap != null) {
            Integer matchSizeInt = (Integer) matchSizeMap.get(node);
            if (matchSizeInt != null) {
                if (matchSizeInt.intValue() < matchSize) {
                    matchSizeMap.put(node, new Integer(matchSize));
                    if (matchSize > biggestMatchFoundSize) {
                        biggestMatchFoundSize = matchSize;
                    }
                }
            } else {
                matchSizeMap.put(node, new Integer(matchSize));
                if (matchSize > biggestMatchFoundSize) {
                    biggestMatchFoundSize = matchSize;
                }
            }
        } else {
            matchSizeMap = new HashMap();
            matchSizeMap.put(node, new Integer(matchSize));
            container.put(part, matchSizeMap);
            if (matchSize > biggestMatchFoundSize) {
                    biggestMatchFoundSize = matchSize;
            }
        }
    }

    public void testForDeletedSeeds(Collection deletedNodes) {

        for (Iterator itDeletedNodes = deletedNodes.iterator(); itDeletedNodes.hasNext(); ) {
            Node deletedNode = (Node) itDeletedNodes.next();
            for (Iterator itSCNode = container.keySet().iterator(); itSCNode.hasNext(); ) {
                SCNode part = (SCNode) itSCNode.next();
                // Only parts of the same type as the deleted node can hold it as a seed.
                if (part.typeID == deletedNode.typeID) {
                    HashMap matchSizeMap = (HashMap) container.get(part);
                    matchSizeMap.remove(deletedNode);
                    if (matchSizeMap.isEmpty()) {
                        itSCNode.remove();
                    }
                }
            }

        }
    }
}
