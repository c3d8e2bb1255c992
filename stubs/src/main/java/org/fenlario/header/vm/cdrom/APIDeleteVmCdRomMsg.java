// Stands in for the host: the API call that deletes a VM's CD-ROM.
package org.fenlario.header.vm.cdrom;

import org.fenlario.header.message.APIMessage;

public class APIDeleteVmCdRomMsg extends APIMessage {
    private String uuid;

    public String getUuid() {
        return uuid;
    }
}
