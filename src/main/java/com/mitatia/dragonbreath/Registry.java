package com.mitatia.dragonbreath;

import com.mitatia.dragonbreath.constraintgraph.ConventionalConstraint;
import com.mitatia.dragonbreath.constraintgraph.Node;
import com.mitatia.dragonbreath.constraintgraph.ObjectConstraint;
import com.mitatia.dragonbreath.constraintgraph.Variable;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Hands out node and edge type ids and knows the class of every registered node type. Node and
 * edge ids are counted separately.
 */
public class Registry {
    /**
     * Node and edge ids are counted separately, so 0 is both VARIABLE and PLAIN_EDGE.
     */
    public static final int VARIABLE = 0;

    public static final int PLAIN_EDGE = 0;

    public static final int CONSTANT_EDGE = 1;

    public static final int SUM_EDGE = 2;

    public static final int ADD_EDGE = 3;

    /**
     * The first registered edge type gets 4.
     */
    private static int myNextEdgeTypeID = ADD_EDGE + 1;

    /**
     * The first produced node type id is 1.
     */
    private static int myNextNodeTypeID = VARIABLE + 1;

    /** type id -> class */
    private static HashMap myNodeClasses = new HashMap();

    /** names of the classes whose create_graphs already ran */
    private static HashSet myClassesWithGraphs = new HashSet();

    private Registry() {
    }

    /**
     * The name is not kept. Every call gives a new id, even for a name already registered.
     */
    public static int registerEdgeType(String name) {
        return myNextEdgeTypeID++;
    }

    public static int produceNodeTypeID() {
        return myNextNodeTypeID++;
    }

    /**
     * Binds the type id to the class. The class's static base and extension graphs are filled the
     * first time the class is registered, by calling create_graphs on a throwaway instance.
     */
    public static void registerNodeType(int typeID, String className) {
        Class nodeClass;
        try {
            nodeClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new Error("Unknown node class " + className, e);
        }
        // Registering an id again replaces its class.
        myNodeClasses.put(Integer.valueOf(typeID), nodeClass);
        // create_graphs runs once per class name, even when that class is registered under several
        // ids.
        if (myClassesWithGraphs.add(className)) {
            Object instance = instantiate(nodeClass);
            if (instance instanceof ObjectConstraint)
                ((ObjectConstraint) instance).create_graphs();
            else if (instance instanceof ConventionalConstraint)
                ((ConventionalConstraint) instance).create_graphs();
        }
    }

    public static Node createNode(int typeID) {
        // Variables need no registration. Their id comes from the Variable constructor.
        if (typeID == VARIABLE)
            return new Variable();
        Class nodeClass = (Class) myNodeClasses.get(Integer.valueOf(typeID));
        if (nodeClass == null)
            throw new Error("Node type " + typeID + " is not registered");
        Node node = (Node) instantiate(nodeClass);
        // Set after construction, so it overrides any id the constructor gave.
        node.typeID = typeID;
        return node;
    }

    private static Object instantiate(Class nodeClass) {
        try {
            // The class needs an accessible no-argument constructor. Reflective failures become an
            // Error.
            return nodeClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new Error("Cannot create an instance of " + nodeClass.getName(), e);
        }
    }
}
