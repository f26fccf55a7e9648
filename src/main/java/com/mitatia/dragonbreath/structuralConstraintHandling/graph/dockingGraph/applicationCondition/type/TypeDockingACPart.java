package com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.GraphPartFrame;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationConditionPart;

/**
 * Erbt vom ApplicationConditionPart-Interfaces und ermöglicht das Absetzen
 * von Fehlern z.B. an verbundene MainFrames.
 */
public interface TypeDockingACPart extends ApplicationConditionPart {
    /**
     * Records a main-part frame that lacked this AC part; the shown implementations ignore null.
     */
    public void registerMainPartFrame(GraphPartFrame pf);
}
