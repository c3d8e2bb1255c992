/*
 * Response event for a package upload that carries the resulting package inventory and a
 * LongJobInventory; both start null, and each is filled only through its own setter, independently
 * of the other.
 */
package org.fenlario.platformservice.api;

import org.fenlario.header.longjob.LongJobInventory;
import org.fenlario.header.message.APIEvent;
import org.fenlario.header.rest.RestResponse;

@RestResponse(fieldsTo = {"all"})
public class APIUploadPlatformServicePackageEvent extends APIEvent {
    // The package inventory, set through setInventory.
    private PlatformServicePackageInventory inventory;
    // Set apart from inventory; the sample leaves it null, so an event can carry a package
    // inventory with no long job.
    private LongJobInventory longJobInventory;

    public APIUploadPlatformServicePackageEvent() {
    }

    public APIUploadPlatformServicePackageEvent(String apiId) {
        super(apiId);
    }

    public PlatformServicePackageInventory getInventory() {
        return inventory;
    }

    public void setInventory(PlatformServicePackageInventory inventory) {
        this.inventory = inventory;
    }

    public LongJobInventory getLongJobInventory() {
        return longJobInventory;
    }

    public void setLongJobInventory(LongJobInventory longJobInventory) {
        this.longJobInventory = longJobInventory;
    }

    // The sample fills only the package inventory, from that class's own example, and sets no
    // apiId.
    public static APIUploadPlatformServicePackageEvent __example__() {
        APIUploadPlatformServicePackageEvent event = new APIUploadPlatformServicePackageEvent();
        event.setInventory(PlatformServicePackageInventory.__example__());
        return event;
    }
}
