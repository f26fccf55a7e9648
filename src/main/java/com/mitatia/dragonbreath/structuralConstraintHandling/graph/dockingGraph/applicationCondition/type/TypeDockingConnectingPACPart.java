/*
 * Type-graph PAC part that links to docking main parts through inner graph links. Each embedding
 * that every linked main part accepts is stored as a frame in foundMatches. Main-part frames
 * reported as lacking this part are collected. When a new valid frame appears, the collected
 * frames fitting its link nodes go to an SCTDockingGraph as improved matches. testPartAC replays
 * the stored frames instead of searching afresh.
 */
package com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.ConnectingPartInterface;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.GraphPartFrame;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.PartFrameContainer;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.SCNode;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.StructuralConstraintGraphPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.DockingMainPart;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.SCTDockingGraph;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.movableSubgraph.MovableSubgraphPart;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

public class TypeDockingConnectingPACPart extends MovableSubgraphPart 
		implements TypeDockingACPart, ConnectingPartInterface {
    /**
     * Frames of accepted embeddings; linked main parts query them through existFittingFrames, and
     * testPartAC replays them.
     */
    protected PartFrameContainer foundMatches = new PartFrameContainer();
    
    /**
     * Main-part frames reported as lacking this part; null frames are never added.
     */
    protected PartFrameContainer mainPartsMissingThisACPart = new PartFrameContainer();


    public TypeDockingConnectingPACPart(ApplicationCondition acpart){
        super(acpart);
    }

    public ApplicationCondition getApplicationCondition() {
        return (ApplicationCondition)mySubgraph;
    }
    
	/**
	 * Only frames whose interpretations still check out are pushed, so popping yields them
	 * last-first.
	 */
	public Stack getFittingFrames(){
		Stack fittingFrames = new Stack();
    	Iterator matches = foundMatches.getAll().iterator();
    	while(matches.hasNext()){
			GraphPartFrame pf = (GraphPartFrame)matches.next();
			if(pf.checkInterpretations()){
			    fittingFrames.push(pf);
			}
		}
		return fittingFrames;
    }
    
    /**
     * Linking also registers this part with the main part, which must be a DockingMainPart.
     */
    @Override
    public void addInnerGraphLink(StructuralConstraintGraphPart part, SCNode node){
		super.addInnerGraphLink(part, node);
		((DockingMainPart)part).addConnectingPACPart(this);
    }

    @Override
    public SCNode addNode(int type, boolean inInnerGraphLink){
		SCNode result = super.addNode(type, inInnerGraphLink);
	    // Link nodes are kept out of searchedNodes, so only the part's own nodes are searched.
	    if(!inInnerGraphLink){
    		searchedNodes.addNode(result);
	    }
	    return result;
    }
    
    /**
     * Meldet dem Graphen die MainPart-Frames, denen dieses ACPart gefehlt hat
     * und die zu den InnerGraphLink-Knoten passen.
     */
    public void checkWrongMainParts(){
    	Collection graphFrames = mainPartsMissingThisACPart.extractFittingParts(getInnerGraphLinkNodes());
    	// Reporting needs an SCTDockingGraph; with any other graph the extracted frames go
    	// nowhere.
    	if(mySCGraph instanceof SCTDockingGraph){
    		((SCTDockingGraph)mySCGraph).registerImprovedMainPartMatches(graphFrames);
    	}
    }

    public boolean existFittingFrames(StructuralConstraintGraphPart part){
        Set myInnerGraphLinks = part.getInnerGraphLinkNodes(this);
        return foundMatches.existFittingParts(myInnerGraphLinks);
    }
    
    public boolean existFittingMainParts(){
    	Iterator parts = getInnerGraphLinkParts().iterator();
    	boolean allPartsFitting = true;
    	// Every linked main part must have a fitting frame. The loop stops at the first that has
    	// none, and a part with no links yields true.
    	while(parts.hasNext() && allPartsFitting){
    		allPartsFitting = ((DockingMainPart)parts.next()).existFittingFrames(this);
    	}
    	return allPartsFitting;
    }
    
    public boolean existsFrame() {
        return foundMatches.size()>0;
    }

    public void findNewMatchesUsingMainPart(){
		// Enumerates every embedding and stores each one that passes checkMatchValidity.
		if(super.findOneEmbedding()){
			checkMatchValidity();
			while(super.findNextEmbedding()){
				checkMatchValidity();
			}
		}
    }
    
    public boolean findOneEmbedding(){
		dl.print(6, "\n ConnectingPACPart foe");
		boolean result = super.findOneEmbedding();
		// A failed search drops the frame it used, unless the failure came from overlap with
		// another graph part.
		if(!result && !intersectionWithOtherGraphPartOcurred()){
		    foundMatches.remove(usedGraphPartFrame);
		}
		return result;
	}
	
	public boolean handleMatch() {
		// Only a valid match triggers a graph-wide search with this part; the result is always
		// true.
		if(checkMatchValidity()){
			((SCTDockingGraph)mySCGraph).findAllMatchesWithPart(this);
		}
		return true;
	}
	
    public void registerMainPartFrame(GraphPartFrame pf){
        if(pf != null){
            mainPartsMissingThisACPart.add(pf);
        }
    }
	
	public boolean testAC(GraphPartFrame pf) {
    	boolean found = findOneEmbeddingAllParts();
		// A missing embedding is charged to this part and to every intersecting part.
		if(!found){
		    registerMainPartFrame(pf);
			Iterator intersectingACs = getIntersectingPartsIterator();
		    while(intersectingACs.hasNext()){
		        ((TypeDockingACPart)intersectingACs.next()).registerMainPartFrame(pf);
		    }
		}
		return found;
    }

	public boolean testPartAC(GraphPartFrame pf) {
		boolean found = false;
		Stack graphframes = getFittingFrames();
		// With no stored frame to replay, the frame is recorded and false is returned at once, and
		// intersecting parts are not told.
		if(graphframes.empty()){
		    registerMainPartFrame(pf);
		    return false;
		}
		GraphPartFrame matchFrame = null;
		while(!graphframes.empty() && !found){
		    GraphPartFrame nextFrame = (GraphPartFrame)graphframes.pop();
		    // Frames are tried newest first, and matchFrame keeps the last one whose
		    // interpretations were set.
		    if(nextFrame.setInterpretations()){
			    found = findOneEmbeddingAllParts();
			    matchFrame = nextFrame;
		    }
		}
		if(!found){
		    registerMainPartFrame(pf);
			Iterator intersectingACs = getIntersectingPartsIterator();
		    while(intersectingACs.hasNext()){
		        ((TypeDockingACPart)intersectingACs.next()).registerMainPartFrame(pf);
		    }
		}
		// Clears the interpretations set from that frame, whether or not an embedding was found.
		if(matchFrame!=null){
			matchFrame.resetInterpretations();
		}
		return found;
	}

	boolean checkMatchValidity() {
		// A new frame is stored only if each linked main part accepts it; frames missing this part
		// that fit it are then reported.
		if(existFittingMainParts()){
			foundMatches.add(createInnerGraphFrame());
			dl.print(6, "\nconnecting pac part frame added");
			checkWrongMainParts();
			return true;
		}else{
			return false;
		}
	}
}
