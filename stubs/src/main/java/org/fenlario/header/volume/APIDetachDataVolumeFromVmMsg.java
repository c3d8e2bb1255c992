// Stands in for the host: the API call that detaches a data volume from its VM.
package org.fenlario.header.volume;

import org.fenlario.header.message.APIMessage;

public class APIDetachDataVolumeFromVmMsg extends APIMessage {
    private String vmUuid;
    private String volumeUuid;

    public String getVmUuid() {
        return vmUuid;
    }

    public String getVolumeUuid() {
        return volumeUuid;
    }
}
