/*
 * Request to delete one platform service package by uuid through a DELETE on the package path,
 * answered by APIDeletePlatformServicePackageEvent.
 */
package org.fenlario.platformservice.api;

import java.util.List;

import org.springframework.http.HttpMethod;
import org.fenlario.header.message.APIDeleteMessage;
import org.fenlario.header.message.APIParam;
import org.fenlario.header.rest.RestRequest;
import org.fenlario.platformservice.PlatformServicePackageVO;
import org.fenlario.utils.CollectionDSL;

@RestRequest(
        path = "/platform-services/packages/{uuid}",
        method = HttpMethod.DELETE,
        responseClass = APIDeletePlatformServicePackageEvent.class
)
public class APIDeletePlatformServicePackageMsg extends APIDeleteMessage {
    /**
     * Unlike the instance messages in this package, this uuid's annotation sets
     * successIfResourceNotExisting.
     */
    @APIParam(resourceType = PlatformServicePackageVO.class, successIfResourceNotExisting = true)
    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Builds the deleted-resource list from the single uuid field, so this message cannot name
     * more than one package.
     */
    public List<String> getDeletedResourceUuidList() {
        return CollectionDSL.list(uuid);
    }

    /**
     * The sample takes its uuid from the uuid helper for the package VO class.
     */
    public static APIDeletePlatformServicePackageMsg __example__() {
        APIDeletePlatformServicePackageMsg msg = new APIDeletePlatformServicePackageMsg();
        msg.setUuid(uuid(PlatformServicePackageVO.class));
        return msg;
    }
}
