package com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.instance;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.GraphPartFrame;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.StructuralConstraintGraphPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationConditionPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type.TypeDockingACPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraphPart;

/**
 * 'Instance' steht für 'Instanz in einem Graphen'. Die Klasse ist
 * Teil einer ApplicationCondition in einem Instanzgraphen und meldet
 * fehlende Matches an den zugeordneten Teil aus dem Typgraphen.
 */
public class InstanceDockingPACPart extends MovableSubgraphPart 
implements ApplicationConditionPart {
	/**
	 * Counterpart in the type graph; set by copyInterpretations and needed before
	 * registerMissingMatch runs, which would otherwise fail on null.
	 */
	ApplicationConditionPart typePart;
	GraphPartFrame typeMainPartFrame;
	
	public InstanceDockingPACPart(ApplicationCondition acpart){
        super(acpart);
    }

	@Override
	public ApplicationCondition getApplicationCondition() {
		return (ApplicationCondition)mySubgraph;
	}

	@Override
	public void copyInterpretations(StructuralConstraintGraphPart acpart) {
		super.copyInterpretations(acpart);
		// The argument must also implement ApplicationConditionPart, and in practice
		// TypeDockingACPart, or registerMissingMatch throws ClassCastException.
		typePart = (ApplicationConditionPart)acpart;
		typeMainPartFrame = (typePart.getApplicationCondition()).getAnyConnectedMainPartFrame();
	}
	
	/**
	 * Reports the remembered type main-part frame as lacking this AC part.
	 */
	public void registerMissingMatch(){
		((TypeDockingACPart)typePart).registerMainPartFrame(typeMainPartFrame);
	}

	/**
	 * Nur die AC als Ganzes können diese Methode bearbeiten.
	 */
	public boolean testAC(GraphPartFrame acGraphPart) {
		return true;
	}

	/**
	 * Nur die AC als Ganzes können diese Methode bearbeiten.
	 */
	public boolean testPartAC(GraphPartFrame acGraphPart) {
		return true;
	}
}
