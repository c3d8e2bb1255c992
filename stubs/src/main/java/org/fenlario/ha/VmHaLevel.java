// Stands in for the host: how hard the node keeps a VM running.
package org.fenlario.ha;

public enum VmHaLevel {
    NeverStop
}
