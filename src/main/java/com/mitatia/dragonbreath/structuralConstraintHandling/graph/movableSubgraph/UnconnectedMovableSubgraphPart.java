package com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph;

import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCNode;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.UnconnectedGraphPartInterface;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Part without a single connected start; it tries every registered seed interpretation, then
 * alternative seeds ranked by match size.
 */
public class UnconnectedMovableSubgraphPart extends MovableSubgraphPart
        implements UnconnectedGraphPartInterface {
    public UnconnectedMovableSubgraphPart myPartType = null;
    protected AlternativeSeeds alternativeSeeds = new AlternativeSeeds();
    protected Node lastUsedSeedInterpretation = null;
    HashSet seedInterpretations = new HashSet();
    Iterator lastUsedSeedInterpretationIt = null;
    boolean findNewSeeds = false;
    boolean usedAlternativeSeed = false;
    private SCNode actualSeed = null;
    private int smallestPartlyFoundMatch = 0;

    public UnconnectedMovableSubgraphPart(MovableSubgraph mySubgraph) {
        super(mySubgraph);
    }


    /**
     * Starts the iteration over a copy of the seed interpretations, using those of
     * myPartType if it is set.
     */
    public void setFirstSeedInterpretation() {
        lastUsedSeedInterpretation = null;
        if (myPartType == null) {
            lastUsedSeedInterpretationIt = new HashSet(seedInterpretations).iterator();
        } else {
            // Parts of the same type share the seed pool and alternative seeds of myPartType
            // instead of their own; the copy lets another part change the pool meanwhile.
            alternativeSeeds = myPartType.alternativeSeeds;
            lastUsedSeedInterpretationIt =
                    new HashSet(myPartType.seedInterpretations).iterator();
        }
        alternativeSeeds.setFirstSeedInterpretation(nodes.size());
    }

    public boolean setNextAlternativeSeedInterpretation(int matchSize) {
        boolean result = false;

        if (setNextSeedInterpretation()) {
            actualSeed = seed;
            result = true;
        } else {
            // The previous alternative seed is cleared before the next one is chosen so two seeds
            // never hold interpretations at once.
            if (actualSeed != null) {
                actualSeed.resetInterpretation();
            }
            actualSeed = alternativeSeeds.setNextSeed(matchSize);
            if (actualSeed != null) {
                usedAlternativeSeed = true;
                result = true;
            } else {
                // With alternatives exhausted, the regular seed is the active seed again.
                actualSeed = seed;
                result = false;
                usedAlternativeSeed = false;
            }
        }
        return result;
    }

    /**
     * Sets the seed to the next usable seed interpretation.
     *
     * @return false if no seed interpretation is left
     */
    public boolean setNextSeedInterpretation() {
        // Skips candidates the seed refuses; the iterator is left exhausted when false is
        // returned.
        while (lastUsedSeedInterpretationIt.hasNext()) {
            lastUsedSeedInterpretation = (Node) lastUsedSeedInterpretationIt.next();
            if (seed.setInterpretation(lastUsedSeedInterpretation)) {
                return true;
            }
        }
        if (!lastUsedSeedInterpretationIt.hasNext()) {
            lastUsedSeedInterpretation = null;
            return false;
        }
        lastUsedSeedInterpretation = null;
        return false;
    }


    /**
     * Returns <code>true</code> if the given node is inside the seedInterpretations.
     *
     * @param n The nodes that will be tested.
     * @return boolean
     */
    public boolean isSeedInterpretation(Node n) {
        return seedInterpretations.contains(n);
    }

    /**
     * Returns the objects <code> seedInterpretations</code>.
     *
     * @return This objects <code> seedInterpretations</code>.
     */
    public HashSet getSeedInterpretations() {
        return (seedInterpretations);
    }


    public SCNode addNode(int type, boolean isStartNode) {
        SCNode sN = super.addNode(type, isStartNode);

        if (!isStartNode) {
            searchedNodes.addNode(sN);
        }
        return sN;
    }


    /**
     * Removes the candidate last returned by the iterator from the seed pool, which may be
     * myPartType's pool.
     */
    public void deleteActualSeedInterpretation() {
        if (lastUsedSeedInterpretation != null) {
            (myPartType == null ? this : myPartType).removeSeedInterpretation(lastUsedSeedInterpretation);
        }
    }


    public boolean findBiggestEmbedding() {
        Collection biggestInter = null;
        int biggestNrInter = 0;
        boolean result = false;

        setFirstSeedInterpretation();
        if (setNextAlternativeSeedInterpretation(0)) {
            Node node = actualSeed.getInterpretation();
            SCNode sN = actualSeed;
            // Ends either when a full match is found, or after cycling back to the starting seed
            // and node, or when no seed is left. In the last case the largest partial match found,
            // by interpretation count, is restored.
            while (!result) {
                result = findBiggestEmbedding(actualSeed);
                int nrInter = getActualMatchSize();

                if (nrInter > biggestNrInter) {
                    biggestNrInter = nrInter;
                    biggestInter = getCopyOfInterpretations();
                }
                alternativeSeeds.actualizeAlternativeSeed(actualSeed,
                        actualSeed.peekInterpretation(), nrInter);
                // If something is found: result=true = will break while loop
                if (!result) {
                    // Seeds are discarded only when they failed on their own. A collision with
                    // another part, the base seed, or an alternative seed may succeed later.
                    if (intersectionWithOtherGraphPart || (actualSeed == seed) ||
                            (usedAlternativeSeed)) {
                    } else {
                        deleteActualSeedInterpretation();
                    }
                    resetInterpretations();
                    if (setNextAlternativeSeedInterpretation(biggestNrInter)) {
                        if ((sN == actualSeed) &&
                                (actualSeed.peekInterpretation() == node)) {
                            break;
                        }
                    } else {
                        setCopyOfInterpretations(biggestInter);
                        break;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Attempts to find an embedding with a new seedInterpretation. If it isn't
     * one left the method returns 'false'. Otherwise the corresponding embedding
     * will be search as minimum one time. For every new seedInterpretation the
     * former interpretation will be deleted (if no intersections with another
     * subGraphPart is occurred). The seedInterpretations, which doesn't found an
     * embedding will be deleted.
     */
    public boolean findEmbeddingWithNextSeedInterpretation() {
        boolean result = false;

        if (setNextSeedInterpretation()) {
            Node node = seed.getInterpretation();

            while (!result) {
                result = findOneEmbedding(seed);
                if (!result) {
                    if (!intersectionWithOtherGraphPart) {
                        deleteActualSeedInterpretation();
                    }
                    if (setNextSeedInterpretation()) {
                        // Seeing the first seed node again means a full cycle has passed without
                        // success, so the search stops.
                        if (seed.peekInterpretation() == node) {
                            seed.resetInterpretation();
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        return result;
    }


    public void findNewSeedsOn(boolean findNewSeeds) {
        this.findNewSeeds = findNewSeeds;
    }


    /**
     * @return The findNewSeeds value
     */
    public boolean findNewSeedsOn() {
        return findNewSeeds;
    }


    /**
     * New seeds may be collected only during this call.
     */
    public boolean findNextEmbedding() {
        findNewSeedsOn(true);
        boolean result = super.findNextEmbedding();

        findNewSeedsOn(false);
        return result;
    }

    public boolean findNextEmbeddingWithSeedInterpretations() {
        if (!super.findNextEmbedding()) {
            return findEmbeddingWithNextSeedInterpretation();
        } else {
            return true;
        }
    }


    public boolean findOneEmbeddingWithSeedInterpretations() {
        setFirstSeedInterpretation();
        return findEmbeddingWithNextSeedInterpretation();
    }


    public boolean findOneEmbeddingWithoutOtherPartNodes() {
        useOtherPartNodes = false;
        return findOneEmbeddingWithSeedInterpretations();
    }


    public int nrSeedInterpretations() {
        return seedInterpretations.size();
    }


    public void registerSeedInterpretation() {
        Node n = seed.getInterpretation();

        if (n != null) {
            registerSeedInterpretation(n);
            // The current match size is recorded so findBiggestEmbedding can prefer this seed as
            // an alternative.
            alternativeSeeds.addAlternativeSeed(seed, n, getActualMatchSize());
        }
    }


    public void registerSeedInterpretation(Node n) {
        seedInterpretations.add(n);
    }


    public void removeSeedInterpretation(Node n) {
        seedInterpretations.remove(n);
    }


    /**
     * checks whether one of the interpretations is inside the parameter and
     * removes it. Furthermore if it is an alternative interpretation it will be
     * unable for interpretation.
     */
    public void testForDeletedSeeds(Collection deletedInterpretations) {
        seedInterpretations.removeAll(deletedInterpretations);
        alternativeSeeds.testForDeletedSeeds(deletedInterpretations);
    }


    boolean findNextEmbeddingWithOtherPartNodes() {
        useOtherPartNodes = true;
        boolean result = findNextEmbeddingWithSeedInterpretations();

        useOtherPartNodes = false;
        return result;
    }


    boolean findOneEmbeddingWithOtherPartNodes() {
        useOtherPartNodes = true;
        boolean result = findOneEmbeddingWithSeedInterpretations();

        useOtherPartNodes = false;
        return result;
    }

}
