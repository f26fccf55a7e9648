package com.mitatia.dragonbreath.structuralConstraintHandling.graph;

import java.util.Set;
import java.util.Stack;

/**
 * A part the docking graph search walks over: it offers its stored frames that fit the
 * interpretations already set.
 */
public interface ConnectingPartInterface {
    public Stack getFittingFrames();

    public boolean existsFrame();

    public Set getInnerGraphLinkParts();
}
