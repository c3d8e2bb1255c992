/*
 * Tests static helpers of the ZLR driver directly, without starting a node. One nested group
 * covers the platform-context JSON body built from a deploy context and the bootstrap URL list for
 * a service VM address; the other covers reading the version from a reply body.
 */
package org.fenlario.platformservice.zlr;

import static org.fenlario.platformservice.zlr.ZlrPlatformServiceDriver.buildPlatformContextJson;
import static org.fenlario.platformservice.zlr.ZlrPlatformServiceDriver.parseVersion;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import org.fenlario.header.errorcode.OperationFailureException;
import org.fenlario.platformservice.driver.PlatformServiceDeployContext;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class ZlrPlatformServiceDriverTest {
    @Nested
    class PlatformContext {
        /**
         * Fills every field the body reads with fixed values, which the expected map repeats.
         */
        private PlatformServiceDeployContext context(String instanceName) {
            PlatformServiceDeployContext context = new PlatformServiceDeployContext();
            context.setInstanceName(instanceName);
            context.setManagementNodeAddress("http://192.0.2.1:8080/api");
            context.setManagementNodeUuid("mn-uuid");
            context.setManagementNodeUsername("admin");
            context.setManagementNodePassword("secret");
            context.setHostUuid("host-uuid");
            context.setBootstrapToken("token");
            return context;
        }

        private Map<?, ?> body(PlatformServiceDeployContext context) {
            // Decoding into a LinkedHashMap keeps the key order of the JSON text, which the
            // key-order assertion relies on.
            return new Gson().fromJson(buildPlatformContextJson(context), LinkedHashMap.class);
        }

        @Test
        void bodyCarriesTheManagementNodeTheHostAndTheToken() {
            Map<String, String> expected = new LinkedHashMap<>();
            expected.put("platform_type", "ZSPHERE_V5");
            expected.put("mn_address", "http://192.0.2.1:8080/api");
            expected.put("mn_uuid", "mn-uuid");
            expected.put("mn_username", "admin");
            expected.put("mn_password", "secret");
            expected.put("appliance_host_uuid", "host-uuid");
            expected.put("suggested_site_name", "site-a");
            expected.put("bootstrap_token", "token");
            Map<?, ?> body = body(context("site-a"));
            assertEquals(expected, body);
            // Map equality ignores order, so the key lists are compared separately to pin the
            // field order.
            assertEquals(List.copyOf(expected.keySet()), List.copyOf(body.keySet()));
        }

        @Test
        void siteIsNamedZlrWhenTheInstanceHasNoName() {
            // Both an empty name and a null name fall back to ZLR.
            assertEquals("ZLR", body(context("")).get("suggested_site_name"));
            assertEquals("ZLR", body(context(null)).get("suggested_site_name"));
        }

        @Test
        void isPostedToTheBootstrapEndpointOfTheServiceVm() {
            // Only the address is passed in; the https scheme, port 8096 and path come from the
            // driver.
            assertEquals(List.of("https://192.0.2.10:8096/zlr/v1/bootstrap/platform-context"),
                    ZlrPlatformServiceDriver.buildPlatformContextUrls("192.0.2.10"));
        }
    }

    @Nested
    class Version {
        @Test
        void isTheVersionField() {
            assertEquals("2.3.0", parseVersion("{\"build\": \"77\", \"version\": \"2.3.0\"}"));
        }

        @Test
        void emptyBrokenOrVersionlessBodyIsAnError() {
            // Covers null, empty, malformed JSON, a missing version field and an empty version,
            // each of which must throw. String.valueOf turns null into "null" for the failure
            // message.
            for (String body : new String[]{null, "", "{not json", "{\"build\": \"77\"}", "{\"version\": \"\"}"}) {
                assertThrows(OperationFailureException.class, () -> parseVersion(body), String.valueOf(body));
            }
        }
    }
}
