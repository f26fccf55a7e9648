/*
 * Unconnected part of an instance NAC. InstanceDockingNAC.copyInterpretations calls this part's
 * copy step for the positionally matching type part, and the step only stores that counterpart in
 * myPartType; no interpretations are copied.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.instance;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.StructuralConstraintGraphPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.UnconnectedACPart;

/**
 * Unverbundener Teil einer InstanceDockingNAC.
 */
public class InstanceDockingUnconnectedNACPart extends UnconnectedACPart {
	InstanceDockingNAC myAC;
	
	public InstanceDockingUnconnectedNACPart(ApplicationCondition acpart){
        super(acpart);
    }

	@Override
	public ApplicationCondition getApplicationCondition() {
		return (ApplicationCondition)mySubgraph;
	}
	@Override

	public void copyInterpretations(StructuralConstraintGraphPart acPart) {
		myPartType = (UnconnectedACPart)acPart;
	}
}
