/*
 * Synchronous GET request for the VM instances of one platform service instance, named by uuid in
 * the path; it is answered by APIGetPlatformServiceVmInstancesReply.
 */
package org.fenlario.platformservice.api;

import org.springframework.http.HttpMethod;
import org.fenlario.header.message.APIParam;
import org.fenlario.header.message.APISyncCallMessage;
import org.fenlario.header.rest.RestRequest;
import org.fenlario.platformservice.PlatformServiceInstanceVO;

@RestRequest(
        path = "/platform-services/instances/{uuid}/vm-instances",
        method = HttpMethod.GET,
        responseClass = APIGetPlatformServiceVmInstancesReply.class
)
public class APIGetPlatformServiceVmInstancesMsg extends APISyncCallMessage {
    /**
     * Matches the {uuid} placeholder in the vm-instances path and is declared as the uuid of a
     * PlatformServiceInstanceVO, not a VM.
     */
    @APIParam(resourceType = PlatformServiceInstanceVO.class)
    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The sample takes its uuid from the uuid helper for the instance VO class.
     */
    public static APIGetPlatformServiceVmInstancesMsg __example__() {
        APIGetPlatformServiceVmInstancesMsg msg = new APIGetPlatformServiceVmInstancesMsg();
        msg.setUuid(uuid(PlatformServiceInstanceVO.class));
        return msg;
    }
}
