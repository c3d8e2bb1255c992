/*
 * Query request for platform service packages that can hit the general packages path or one
 * package by uuid; AutoQuery names the reply class and the inventory class.
 */
package org.fenlario.platformservice.api;

import java.util.Collections;
import java.util.List;

import org.springframework.http.HttpMethod;
import org.fenlario.header.query.APIQueryMessage;
import org.fenlario.header.query.AutoQuery;
import org.fenlario.header.rest.RestRequest;
import org.fenlario.platformservice.PlatformServicePackageVO;

@AutoQuery(replyClass = APIQueryPlatformServicePackageReply.class, inventoryClass = PlatformServicePackageInventory.class)
@RestRequest(path = "/platform-services/packages",
        optionalPaths = {
                "/platform-services/packages/{uuid}"
        },
        method = HttpMethod.GET,
        responseClass = APIQueryPlatformServicePackageReply.class
)
public class APIQueryPlatformServicePackageMsg extends APIQueryMessage {
    // Unlike the other samples here, this returns query condition strings rather than a message;
    // in this case one condition of the form uuid= followed by a sample package uuid.
    public static List<String> __example__() {
        return Collections.singletonList("uuid=" + uuid(PlatformServicePackageVO.class));
    }
}
