package com.mitatia.dragonbreath.structuralConstraintHandling.graph.dockingGraph.applicationCondition.type;

import com.mitatia.dragonbreath.structuralConstraintHandling.graph.GraphPartFrame;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.ApplicationCondition;
import com.mitatia.dragonbreath.structuralConstraintHandling.graph.applicationCondition.UnconnectedACPart;

import java.util.Iterator;

/** handles one unconnected part of a negative application condition
 */
public class TypeDockingUnconnectedNACPart extends UnconnectedACPart implements
        TypeDockingACPart {

    /**
     * @param ac application condition, this part is from
     */
    public TypeDockingUnconnectedNACPart(ApplicationCondition ac) {
        super(ac);
    }

    public ApplicationCondition getApplicationCondition() {
        return (ApplicationCondition) mySubgraph;
    }
    
    /**
     * Returns true every time, so the caller goes on enumerating further embeddings.
     */
    public boolean handleMatch() {
//      keep the seed interpretation, so it can be used if seeds lose their interpretation
        registerSeedInterpretation();
        return true;
    }

    /**
     *  checks the application condition; if it fails, the frame is registered at this part and all intersecting parts
     **/
    public boolean testAC(GraphPartFrame frame) {
        // The condition fails where its structure is found; the failing frame is then registered
        // here and at all intersecting parts, the same way as in the positive parts.
        boolean result = !findOneEmbeddingAllParts();
        if (!result) {
            registerMainPartFrame(frame);
            for (Iterator it = this.getIntersectingPartsIterator(); it.hasNext(); ) {
                TypeDockingACPart typeDockingACPart = ((TypeDockingACPart) it.next());
                typeDockingACPart.registerMainPartFrame(frame);
            }
        }
        return result;
    }

    public boolean testPartAC(GraphPartFrame frame) {
        // Every frame is tested, because an unconnected part has no inner links that could exclude
        // a frame.
        return testAC(frame);
    }
}
