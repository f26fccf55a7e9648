/*
 * Contract for a part of an application condition: it returns its owning condition, tests the
 * whole condition or only this part against a main-part frame, and handles a match.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.GraphPartFrame;

public interface ApplicationConditionPart {
    public ApplicationCondition getApplicationCondition();

    public boolean testAC(GraphPartFrame aPF);

    public boolean testPartAC(GraphPartFrame aPF);

    public boolean handleMatch();

}
