package com.mitatia.dragonbreath.structuralConstraintHandling.graph;

import java.util.Collection;

/**
 * A graph part without a link to a fixed node; it starts its searches from registered seeds.
 */
public interface UnconnectedGraphPartInterface {
    /**
     * Receives the interpretations just deleted, to check the registered seeds against them.
     */
    public void testForDeletedSeeds(Collection deletedInterpretations);

    public int nrSeedInterpretations();
}
