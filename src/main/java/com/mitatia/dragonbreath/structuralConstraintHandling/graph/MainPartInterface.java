package com.mitatia.dragonbreath.structuralConstraintHandling.graph;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;

public interface MainPartInterface {
    /**
     * Matches the frame again, for example after an application condition now lets it through.
     */
    public void checkFrame(GraphPartFrame frame);

    /**
     * Adds a condition whose outcome can later call for checkFrame on a frame.
     */
    public void addAC(ApplicationCondition ac);
}
