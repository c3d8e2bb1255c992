package org.fenlario.platformservice.driver;

import org.fenlario.core.thread.ThreadFacade;
import org.fenlario.header.core.Completion;

/**
 * Driver contract of a platform service.
 */
public interface PlatformServiceDriver {

    /**
     * Identifier of the platform service type.
     */
    String getServiceType();

    /**
     * Waits until the management VM accepts SSH connections.
     *
     * @param managementIp management VM IP.
     * @param thdf thread facade used to create cancelable periodic tasks.
     * @param completion callback
     */
    void waitSshReady(String managementIp, ThreadFacade thdf, Completion completion);

    /**
     * Installs the platform service into the management VM.
     *
     * @param managementIp management VM IP.
     */
    void install(String managementIp);

    /**
     * Installs the platform service; by default the language is ignored.
     *
     * @param managementIp management VM IP.
     * @param language language of the platform service, if applicable.
     */
    default void install(String managementIp, String language) {
        // The language is dropped here, so a driver that needs it must override this overload;
        // otherwise both overloads install the same way.
        install(managementIp);
    }

    /**
     * Checks the health of the installed platform service.
     *
     * @param managementIp management VM IP.
     * @param completion callback completed after health is normal.
     */
    void checkHealth(String managementIp, Completion completion);

    /**
     * Configures the platform service after the health check passes.
     */
    default void configureAfterHealthCheck(PlatformServiceDeployContext context) {
    }

    /**
     * Queries installed platform service version, returns null if not available.
     */
    default String getVersion(String managementIp) {
        // Null means no version is available, so callers must handle it; drivers that can report a
        // version override this default.
        return null;
    }
}
