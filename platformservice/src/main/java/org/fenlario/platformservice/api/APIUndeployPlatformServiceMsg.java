/*
 * Request to undeploy one platform service instance by uuid, answered by
 * APIUndeployPlatformServiceEvent; it declares a default timeout of 2 hours.
 */
package org.fenlario.platformservice.api;

import java.util.concurrent.TimeUnit;

import org.springframework.http.HttpMethod;
import org.fenlario.header.message.APIMessage;
import org.fenlario.header.message.APIParam;
import org.fenlario.header.message.DefaultTimeout;
import org.fenlario.header.rest.RestRequest;
import org.fenlario.platformservice.PlatformServiceInstanceVO;

/**
 * Shares its path, PUT method and isAction flag with APICheckPlatformServiceHealthMsg, but
 * declares a timeout of 2 hours instead of 15 minutes.
 */
@RestRequest(path = "/platform-services/instances/{uuid}/actions",
        method = HttpMethod.PUT,
        responseClass = APIUndeployPlatformServiceEvent.class,
        isAction = true
)
@DefaultTimeout(timeunit = TimeUnit.HOURS, value = 2)
public class APIUndeployPlatformServiceMsg extends APIMessage {
    /**
     * Matches the {uuid} placeholder in the path and is declared as the uuid of a
     * PlatformServiceInstanceVO.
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
    public static APIUndeployPlatformServiceMsg __example__() {
        APIUndeployPlatformServiceMsg msg = new APIUndeployPlatformServiceMsg();
        msg.setUuid(uuid(PlatformServiceInstanceVO.class));
        return msg;
    }
}
