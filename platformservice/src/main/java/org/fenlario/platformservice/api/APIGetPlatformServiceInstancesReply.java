/*
 * Reply that carries the list of platform service instance inventories for
 * APIGetPlatformServiceInstancesMsg.
 */
package org.fenlario.platformservice.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fenlario.header.message.APIReply;
import org.fenlario.header.rest.RestResponse;

@RestResponse(fieldsTo = {"all"})
public class APIGetPlatformServiceInstancesReply extends APIReply {
    // Starts as an empty ArrayList, so the getter returns an empty list rather than null until the
    // setter replaces it; the setter accepts any list, including null.
    private List<PlatformServiceInstanceInventory> inventories = new ArrayList<>();

    public List<PlatformServiceInstanceInventory> getInventories() {
        return inventories;
    }

    public void setInventories(List<PlatformServiceInstanceInventory> inventories) {
        this.inventories = inventories;
    }

    public static APIGetPlatformServiceInstancesReply __example__() {
        APIGetPlatformServiceInstancesReply reply = new APIGetPlatformServiceInstancesReply();
        // Collections.singletonList is immutable, so adding to the sample's list through
        // getInventories throws UnsupportedOperationException.
        reply.setInventories(Collections.singletonList(PlatformServiceInstanceInventory.__example__()));
        return reply;
    }
}
