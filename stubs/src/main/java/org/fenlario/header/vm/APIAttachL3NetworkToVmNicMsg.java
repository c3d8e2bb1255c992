// Stands in for the host: the API call that adds an L3 network to a VM's NIC.
package org.fenlario.header.vm;

import org.fenlario.header.message.APIMessage;

public class APIAttachL3NetworkToVmNicMsg extends APIMessage {
    private String vmNicUuid;
    private String l3NetworkUuid;

    public String getVmNicUuid() {
        return vmNicUuid;
    }
}
