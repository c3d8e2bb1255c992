/*
 * Reply that carries the VM instance inventories for APIGetPlatformServiceVmInstancesMsg.
 */
package org.fenlario.platformservice.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fenlario.header.message.APIReply;
import org.fenlario.header.rest.RestResponse;
import org.fenlario.header.vm.VmInstanceInventory;

@RestResponse(fieldsTo = {"all"})
public class APIGetPlatformServiceVmInstancesReply extends APIReply {
    // Starts as an empty ArrayList, so callers get an empty list rather than null until the setter
    // replaces it.
    private List<VmInstanceInventory> inventories = new ArrayList<>();

    public List<VmInstanceInventory> getInventories() {
        return inventories;
    }

    public void setInventories(List<VmInstanceInventory> inventories) {
        this.inventories = inventories;
    }

    public static APIGetPlatformServiceVmInstancesReply __example__() {
        APIGetPlatformServiceVmInstancesReply reply = new APIGetPlatformServiceVmInstancesReply();
        // The sample holds one VmInstanceInventory built with the default constructor rather than
        // an example method, in an immutable single-element list.
        reply.setInventories(Collections.singletonList(new VmInstanceInventory()));
        return reply;
    }
}
