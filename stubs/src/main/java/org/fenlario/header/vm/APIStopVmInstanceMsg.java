// Stands in for the host: the API call that stops a VM.
package org.fenlario.header.vm;

import org.fenlario.header.message.APIMessage;
import org.fenlario.header.message.APIParam;

public class APIStopVmInstanceMsg extends APIMessage implements VmInstanceMessage {
    @APIParam(resourceType = VmInstanceVO.class)
    private String uuid;

    public String getUuid() {
        return uuid;
    }

    @Override
    public String getVmInstanceUuid() {
        return uuid;
    }
}
