// Stands in for the host: the L3 network a new VM's NIC goes on.
package org.fenlario.header.vm;

public class VmNicSpec {
    private String l3NetworkUuid;

    public String getL3NetworkUuid() {
        return l3NetworkUuid;
    }

    public void setL3NetworkUuid(String l3NetworkUuid) {
        this.l3NetworkUuid = l3NetworkUuid;
    }
}
