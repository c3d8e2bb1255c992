// Stands in for the host: the API call that deletes a VM's CD-ROM.
package org.fenlario.header.vm.cdrom;

import org.fenlario.header.message.APIMessage;
import org.fenlario.header.vm.VmInstanceMessage;

public class APIDeleteVmCdRomMsg extends APIMessage implements VmInstanceMessage {
    private String uuid;

    public String getUuid() {
        return uuid;
    }

    // The call names only its CD-ROM; the VM is found through the CD-ROM row.
    @Override
    public String getVmInstanceUuid() {
        return null;
    }
}
