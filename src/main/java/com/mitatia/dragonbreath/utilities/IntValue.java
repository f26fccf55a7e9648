package com.mitatia.dragonbreath.utilities;

/**
 * A mutable int that can serve as a map key; equal values are equal keys.
 */
public class IntValue implements Comparable {
    /**
     * Mutable, and hashCode is the value. Changing it while it is a key in a hash map leaves that
     * entry unreachable.
     */
    public int value;

    public IntValue(int value) {
        this.value = value;
    }

    public int compareTo(Object other) {
        return Integer.compare(value, ((IntValue) other).value);
    }

    public boolean equals(Object other) {
        return other instanceof IntValue && ((IntValue) other).value == value;
    }

    public int hashCode() {
        return value;
    }
}
