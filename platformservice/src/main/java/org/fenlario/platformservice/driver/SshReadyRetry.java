/*
 * Holds the retry budget and latest failure message for one SSH readiness wait, shared across its
 * periodic polling runs.
 */
package org.fenlario.platformservice.driver;

import org.fenlario.platformservice.PlatformServiceGlobalConfig;

class SshReadyRetry {
    /**
     * Read once per wait, so a configuration change does not alter a wait already in progress.
     */
    int remaining = PlatformServiceGlobalConfig.SSH_READY_RETRY.value(Integer.class);
    String lastError = "SSH port is not open";
}
