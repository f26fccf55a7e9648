package com.mitatia.dragonbreath.structuralConstraintHandling;

import java.util.Set;

/**
 * Receives the changes of the constraint graph as four node sets, always in this order: added
 * nodes, deleted nodes, augmented nodes (gained connections), reduced nodes (lost connections or
 * changed).
 */
public interface NodeChangedInterface {
    /**
     * GlobalSearchControl.commitChanges passes a fresh set of each kind per batch and does not
     * touch them afterwards.
     */
    public void checkChangedNodes(Set addedNodes, Set deletedNodes, Set augmentedNodes, Set reducedNodes);
}
