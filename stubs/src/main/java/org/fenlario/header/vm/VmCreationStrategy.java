// Stands in for the host: whether a new VM starts at once.
package org.fenlario.header.vm;

public enum VmCreationStrategy {
    InstantStart
}
