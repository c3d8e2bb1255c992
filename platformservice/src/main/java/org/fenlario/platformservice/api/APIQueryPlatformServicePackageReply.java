/*
 * Reply for APIQueryPlatformServicePackageMsg that carries the matching package inventories.
 */
package org.fenlario.platformservice.api;

import java.util.Collections;
import java.util.List;

import org.fenlario.header.query.APIQueryReply;
import org.fenlario.header.rest.RestResponse;

/**
 * allTo points the REST response at the inventories field, while the other replies in this package
 * use fieldsTo all.
 */
@RestResponse(allTo = "inventories")
public class APIQueryPlatformServicePackageReply extends APIQueryReply {
    /**
     * Has no initializer, so getInventories returns null until it is set, unlike the instance
     * replies, which start with an empty list.
     */
    private List<PlatformServicePackageInventory> inventories;

    public List<PlatformServicePackageInventory> getInventories() {
        return inventories;
    }

    public void setInventories(List<PlatformServicePackageInventory> inventories) {
        this.inventories = inventories;
    }

    /**
     * The sample wraps the package inventory's example in an immutable single-element list.
     */
    public static APIQueryPlatformServicePackageReply __example__() {
        APIQueryPlatformServicePackageReply reply = new APIQueryPlatformServicePackageReply();
        reply.setInventories(Collections.singletonList(PlatformServicePackageInventory.__example__()));
        return reply;
    }
}
