package com.s1.lib.internal;

/**
 * Marks a class whose methods are looked up by name, so they must keep their names.
 */
public interface ProguardMethod {
}
