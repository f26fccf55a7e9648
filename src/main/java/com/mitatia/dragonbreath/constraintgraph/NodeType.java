/*
 * Base holding the integer type id that every graph node carries.
 */
package com.mitatia.dragonbreath.constraintgraph;

public class NodeType {
    public int typeID;
}
