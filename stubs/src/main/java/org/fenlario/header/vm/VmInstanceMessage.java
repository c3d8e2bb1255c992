// Stands in for the host: a message aimed at one VM.
package org.fenlario.header.vm;

public interface VmInstanceMessage {
    String getVmInstanceUuid();
}
