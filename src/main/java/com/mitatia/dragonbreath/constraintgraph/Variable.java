/*
 * A bounded numeric graph node, always typed Registry.VARIABLE, with a flag marking it constant.
 */
package com.mitatia.dragonbreath.constraintgraph;

import com.mitatia.dragonbreath.Registry;

public class Variable extends Node {
    public double lowerBound;

    public double upperBound;

    private double myValue;

    private boolean myConstant = false;

    /**
     * Starts at 0 with bounds spanning all finite doubles, so clipping only touches infinities.
     */
    public Variable() {
        this(0, -Double.MAX_VALUE, Double.MAX_VALUE);
    }

    /**
     * Nothing checks that value lies within the bounds, or that lowerBound <= upperBound.
     */
    public Variable(double value, double lowerBound, double upperBound) {
        typeID = Registry.VARIABLE;
        myValue = value;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public double value() {
        return myValue;
    }

    public double lowerBound() {
        return lowerBound;
    }

    public double upperBound() {
        return upperBound;
    }

    public boolean isConstant() {
        return myConstant;
    }

    public void setConstant(boolean constant) {
        myConstant = constant;
    }

    /**
     * Only for GlobalSearchControl.setVariable_internal, which clips the value and tells the
     * constraints; anything else must go through that.
     */
    public void setValue_internal(double value) {
        myValue = value;
    }
}
