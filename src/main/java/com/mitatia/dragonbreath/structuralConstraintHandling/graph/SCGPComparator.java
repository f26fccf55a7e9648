package com.mitatia.dragonbreath.structuralConstraintHandling.graph;

import java.util.Comparator;

/**
 * Orders graph parts by their number of nodes, smallest first when ascending.
 */
public class SCGPComparator implements Comparator {
    boolean ascending;

    public SCGPComparator(boolean ascending) {
        this.ascending = ascending;
    }

    public int compare(Object a, Object b) {
        // Sizes are never negative, so the subtraction cannot overflow. For example, sizes 3 and 5
        // give -2, putting the 3-node part first.
        int difference = ((StructuralConstraintGraphPart) a).size() - ((StructuralConstraintGraphPart) b).size();
        return ascending ? difference : -difference;
    }
}
