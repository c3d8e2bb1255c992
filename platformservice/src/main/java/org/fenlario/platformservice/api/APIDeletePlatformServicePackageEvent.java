/*
 * Response event for deleting a platform service package; it adds no fields to APIEvent, so the
 * sample is a bare instance.
 */
package org.fenlario.platformservice.api;

import org.fenlario.header.message.APIEvent;
import org.fenlario.header.rest.RestResponse;

@RestResponse(fieldsTo = {"all"})
public class APIDeletePlatformServicePackageEvent extends APIEvent {
    public APIDeletePlatformServicePackageEvent() {
    }

    public APIDeletePlatformServicePackageEvent(String apiId) {
        super(apiId);
    }

    public static APIDeletePlatformServicePackageEvent __example__() {
        return new APIDeletePlatformServicePackageEvent();
    }
}
