package com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.instance;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.GraphPartFrame;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationConditionPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraphPart;

/**
 * 'Instance' steht für 'Instanz in einem Graphen'. Die Klasse ist
 * Teil einer ApplicationCondition in einem Instanzgraphen.
 */
public class InstanceDockingNACPart extends MovableSubgraphPart 
implements ApplicationConditionPart {
	
	/**
	 * Part of an NAC in an instance graph; match handling is done by the enclosing
	 * InstanceDockingNAC, not per part.
	 */
	public InstanceDockingNACPart(ApplicationCondition acpart){
        super(acpart);
    }

	@Override
	public ApplicationCondition getApplicationCondition() {
		return (ApplicationCondition)mySubgraph;
	}

	/**
	 * Always reports the match as handled so that embedding search can go on; this part records
	 * nothing itself.
	 */
	public boolean handleMatch() {return true;}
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
