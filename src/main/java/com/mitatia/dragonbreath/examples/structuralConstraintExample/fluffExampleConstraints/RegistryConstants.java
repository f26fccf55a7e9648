/*
 * Holds the edge and node type IDs for the fluff example, obtained from Registry at run time, and
 * binds each node type ID to its constraint class name. registerConstants must run before any of
 * these IDs is used; until then the int fields hold their default 0, and CRUFT_EDGE holds -1. The
 * class also holds the tunable probability that FluffSumConstraint reads when deciding whether to
 * try a structural repair.
 */
package com.mitatia.dragonbreath.examples.structuralConstraintExample.fluffExampleConstraints;

import com.mitatia.dragonbreath.Registry;

public class RegistryConstants {
    /**
     * -1 marks that registration has not happened yet; registerConstants checks it so that the
     * work runs only once.
     */
    public static int CRUFT_EDGE = -1;

    public static int FLUFF_EDGE;

    public static int FLUFF_FACTORY_A_CONSTRAINT;

    public static int FLUFF_FACTORY_AA_CONSTRAINT;

    public static int FLUFF_FACTORY_AAA_CONSTRAINT;

    public static int FLUFF_CHUTE_CONSTRAINT;

    public static int FLUFF_CONSTRAINT;

    public static int CRUFT_CONSTRAINT;

    public static int CRUFT_SUM_CONSTRAINT;

    public static int FLUFF_SUM_CONSTRAINT;

    /**
     * The chance, on each improveCosts call, that FluffSumConstraint tries a structural repair
     * even when some add variable could still be adjusted.
     */
    public static double structRepProp = 0.0015;

    public static void setStructRepProp(double structRepProp) {
        RegistryConstants.structRepProp = structRepProp;
    }

    public static double getStructRepProp() {
        return structRepProp;
    }

    /**
     * The first call registers two edge types and produces eight node type IDs. Once CRUFT_EDGE is
     * set, later calls skip the whole block.
     */
    public static void registerConstants() {
        if(CRUFT_EDGE == -1) {
            CRUFT_EDGE = Registry.registerEdgeType("cruft");
            FLUFF_EDGE = Registry.registerEdgeType("fluff");
            // All IDs are produced before any class is bound, so each field already holds its
            // value when the registrations below use it.
            FLUFF_FACTORY_A_CONSTRAINT = Registry.produceNodeTypeID();
            FLUFF_FACTORY_AA_CONSTRAINT = Registry.produceNodeTypeID();
            FLUFF_FACTORY_AAA_CONSTRAINT = Registry.produceNodeTypeID();
            FLUFF_CHUTE_CONSTRAINT = Registry.produceNodeTypeID();
            FLUFF_CONSTRAINT = Registry.produceNodeTypeID();
            CRUFT_CONSTRAINT = Registry.produceNodeTypeID();
            CRUFT_SUM_CONSTRAINT = Registry.produceNodeTypeID();
            FLUFF_SUM_CONSTRAINT = Registry.produceNodeTypeID();

            // Each ID is paired with the fully qualified name of its constraint class as a string,
            // so moving or renaming one of these classes means editing the matching string here.
            Registry.registerNodeType(
                FLUFF_FACTORY_A_CONSTRAINT
              , "com.mitatia.dragonbreath.examples.structuralConstraintExample.fluffExampleConstraints.FluffFactoryAObjectConstraint"
              );

            Registry.registerNodeType(
                FLUFF_FACTORY_AA_CONSTRAINT
              , "com.mitatia.dragonbreath.examples.structuralConstraintExample.fluffExampleConstraints.FluffFactoryAAObjectConstraint"
              );

            Registry.registerNodeType(
                FLUFF_FACTORY_AAA_CONSTRAINT
              , "com.mitatia.dragonbreath.examples.structuralConstraintExample.fluffExampleConstraints.FluffFactoryAAAObjectConstraint"
              );

            Registry.registerNodeType(
                FLUFF_CHUTE_CONSTRAINT
              , "com.mitatia.dragonbreath.examples.structuralConstraintExample.fluffExampleConstraints.FluffChuteObjectConstraint"
              );

            Registry.registerNodeType(
                FLUFF_CONSTRAINT
              , "com.mitatia.dragonbreath.examples.structuralConstraintExample.fluffExampleConstraints.FluffObjectConstraint"
              );

            Registry.registerNodeType(
                CRUFT_CONSTRAINT
              , "com.mitatia.dragonbreath.examples.structuralConstraintExample.fluffExampleConstraints.CruftObjectConstraint"
              );

            Registry.registerNodeType(
                FLUFF_SUM_CONSTRAINT
              , "com.mitatia.dragonbreath.examples.structuralConstraintExample.fluffExampleConstraints.FluffSumConstraint"
              );

            Registry.registerNodeType(
                CRUFT_SUM_CONSTRAINT
              , "com.mitatia.dragonbreath.examples.structuralConstraintExample.fluffExampleConstraints.CruftSumConstraint"
              );
        }
    }
}
