/*
 * Unconnected part of an instance PAC. It copies interpretations from its type-graph counterpart
 * and keeps that counterpart in myPartType. On a missing match, it reports one connected main-part
 * frame of the counterpart's condition back to the counterpart.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.instance;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.StructuralConstraintGraphPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationConditionPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.UnconnectedACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type.TypeDockingACPart;

/**
 * Unverbundener Teil einer InstanceDockingPAC.
 */
public class InstanceDockingUnconnectedPACPart extends UnconnectedACPart {

	public InstanceDockingUnconnectedPACPart(ApplicationCondition acpart) {
		super(acpart);
	}

	@Override
	public ApplicationCondition getApplicationCondition() {
		return (ApplicationCondition)mySubgraph;
	}

	@Override
	public void copyInterpretations(StructuralConstraintGraphPart acPart) {
		super.copyInterpretations(acPart);
		// The counterpart must be an UnconnectedACPart. registerMissingMatch also needs it to
		// implement ApplicationConditionPart and TypeDockingACPart, so this method has to run
		// before registerMissingMatch.
		myPartType = (UnconnectedACPart)acPart;
	}
	
	public void registerMissingMatch(){
		ApplicationCondition pac = ((ApplicationConditionPart)myPartType).getApplicationCondition();
		((TypeDockingACPart)myPartType).registerMainPartFrame(pac.getAnyConnectedMainPartFrame());
	}
}
