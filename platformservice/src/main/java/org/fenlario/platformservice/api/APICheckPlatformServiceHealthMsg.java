/*
 * Request to run the health-check action on one platform service instance, named by uuid in the
 * path; it is answered by APICheckPlatformServiceHealthEvent and declares a default timeout of 15
 * minutes.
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
 * APIUndeployPlatformServiceMsg declares the same path and PUT method with isAction, so the URL
 * alone does not tell the two actions apart.
 */
@RestRequest(path = "/platform-services/instances/{uuid}/actions",
        method = HttpMethod.PUT,
        responseClass = APICheckPlatformServiceHealthEvent.class,
        isAction = true
)
@DefaultTimeout(timeunit = TimeUnit.MINUTES, value = 15)
public class APICheckPlatformServiceHealthMsg extends APIMessage {
    /**
     * Matches the {uuid} placeholder in the path by name and is declared as the uuid of a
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
    public static APICheckPlatformServiceHealthMsg __example__() {
        APICheckPlatformServiceHealthMsg msg = new APICheckPlatformServiceHealthMsg();
        msg.setUuid(uuid(PlatformServiceInstanceVO.class));
        return msg;
    }
}
