// Stands in for the host: the power states of a VM.
package org.fenlario.header.vm;

public enum VmInstanceState {
    Running,
    Stopped
}
