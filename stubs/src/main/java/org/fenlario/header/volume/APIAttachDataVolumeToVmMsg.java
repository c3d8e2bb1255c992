// Stands in for the host: the API call that attaches a data volume to a VM.
package org.fenlario.header.volume;

import org.fenlario.header.message.APIMessage;

public class APIAttachDataVolumeToVmMsg extends APIMessage {
    private String vmInstanceUuid;
    private String volumeUuid;

    public String getVmInstanceUuid() {
        return vmInstanceUuid;
    }
}
