// Stands in for the host: the API call that deletes a VM's NIC.
package org.fenlario.header.vm;

import org.fenlario.header.message.APIMessage;

public class APIDeleteVmNicMsg extends APIMessage {
    private String uuid;

    public String getUuid() {
        return uuid;
    }
}
