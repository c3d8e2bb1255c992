/*
 * Response event for the health-check action, carrying one platform service instance inventory;
 * APICheckPlatformServiceHealthMsg names this class as its responseClass, and the static sample
 * fills the inventory with that class's own example.
 */
package org.fenlario.platformservice.api;

import org.fenlario.header.message.APIEvent;
import org.fenlario.header.rest.RestResponse;

@RestResponse(fieldsTo = {"all"})
public class APICheckPlatformServiceHealthEvent extends APIEvent {
    // Null until setInventory is called, because neither constructor sets it.
    private PlatformServiceInstanceInventory inventory;

    public APICheckPlatformServiceHealthEvent() {
        super();
    }

    public APICheckPlatformServiceHealthEvent(String apiId) {
        super(apiId);
    }

    public PlatformServiceInstanceInventory getInventory() {
        return inventory;
    }

    public void setInventory(PlatformServiceInstanceInventory inventory) {
        this.inventory = inventory;
    }

    // The sample is built without an apiId.
    public static APICheckPlatformServiceHealthEvent __example__() {
        APICheckPlatformServiceHealthEvent event = new APICheckPlatformServiceHealthEvent();
        event.setInventory(PlatformServiceInstanceInventory.__example__());
        return event;
    }
}
