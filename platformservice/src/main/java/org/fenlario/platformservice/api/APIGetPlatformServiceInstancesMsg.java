/*
 * Synchronous GET request that lists platform service instances, with an optional type filter; it
 * is answered by APIGetPlatformServiceInstancesReply.
 */
package org.fenlario.platformservice.api;

import org.springframework.http.HttpMethod;
import org.fenlario.header.message.APIParam;
import org.fenlario.header.message.APISyncCallMessage;
import org.fenlario.header.rest.RestRequest;

@RestRequest(
        path = "/platform-services/instances",
        method = HttpMethod.GET,
        responseClass = APIGetPlatformServiceInstancesReply.class
)
public class APIGetPlatformServiceInstancesMsg extends APISyncCallMessage {

    /**
     * Not required, so it may be null; when it is given, the annotation limits it to one of the
     * two listed strings, ZCenter or ZLR.
     */
    @APIParam(required = false, validValues = {"ZCenter", "ZLR"})
    private String serviceType;

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * The sample uses ZLR, one of the two allowed values.
     */
    public static APIGetPlatformServiceInstancesMsg __example__() {
        APIGetPlatformServiceInstancesMsg msg = new APIGetPlatformServiceInstancesMsg();
        msg.setServiceType("ZLR");
        return msg;
    }
}
