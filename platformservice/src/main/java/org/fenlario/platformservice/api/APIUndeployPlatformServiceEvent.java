/*
 * Response event for undeploying a platform service instance, returning that instance's inventory;
 * APIUndeployPlatformServiceMsg names it as its responseClass.
 */
package org.fenlario.platformservice.api;

import org.fenlario.header.message.APIEvent;
import org.fenlario.header.rest.RestResponse;

@RestResponse(fieldsTo = {"all"})
public class APIUndeployPlatformServiceEvent extends APIEvent {
    // Null until setInventory is called, because neither constructor sets it.
    private PlatformServiceInstanceInventory inventory;

    public APIUndeployPlatformServiceEvent() {
        super();
    }

    public APIUndeployPlatformServiceEvent(String apiId) {
        super(apiId);
    }

    public PlatformServiceInstanceInventory getInventory() {
        return inventory;
    }

    public void setInventory(PlatformServiceInstanceInventory inventory) {
        this.inventory = inventory;
    }

    // The sample fills only the inventory, from the instance inventory's own example.
    public static APIUndeployPlatformServiceEvent __example__() {
        APIUndeployPlatformServiceEvent event = new APIUndeployPlatformServiceEvent();
        event.setInventory(PlatformServiceInstanceInventory.__example__());
        return event;
    }
}
