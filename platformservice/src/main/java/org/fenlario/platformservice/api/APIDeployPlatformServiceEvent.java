/*
 * Response event returning the inventory of a deployed platform service instance; it has the same
 * shape as the health-check and undeploy events: one inventory field that is filled after
 * construction.
 */
package org.fenlario.platformservice.api;

import org.fenlario.header.message.APIEvent;
import org.fenlario.header.rest.RestResponse;

@RestResponse(fieldsTo = {"all"})
public class APIDeployPlatformServiceEvent extends APIEvent {
    // Stays null unless setInventory is called.
    private PlatformServiceInstanceInventory inventory;

    public APIDeployPlatformServiceEvent() {
        super();
    }

    public APIDeployPlatformServiceEvent(String apiId) {
        super(apiId);
    }

    public PlatformServiceInstanceInventory getInventory() {
        return inventory;
    }

    public void setInventory(PlatformServiceInstanceInventory inventory) {
        this.inventory = inventory;
    }

    // The sample reuses the instance inventory's own example and sets no apiId.
    public static APIDeployPlatformServiceEvent __example__() {
        APIDeployPlatformServiceEvent event = new APIDeployPlatformServiceEvent();
        event.setInventory(PlatformServiceInstanceInventory.__example__());
        return event;
    }
}
