package org.fenlario.platformservice.driver;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.fenlario.core.Platform;
import org.fenlario.core.ansible.AnsibleFacade;
import org.fenlario.core.thread.CancelablePeriodicTask;
import org.fenlario.core.thread.ThreadFacade;
import org.fenlario.header.core.AsyncSafe;
import org.fenlario.header.core.Completion;
import org.fenlario.platformservice.PlatformServiceGlobalConfig;
import org.fenlario.utils.Utils;
import org.fenlario.utils.logging.CLogger;
import org.fenlario.utils.network.NetworkUtils;
import org.fenlario.utils.ssh.Ssh;
import org.fenlario.utils.ssh.SshResult;

/**
 * Shared helpers for SSH-based platform service drivers.
 */
public abstract class AbstractPlatformServiceDriver implements PlatformServiceDriver {

    static final CLogger logger = Utils.getLogger(AbstractPlatformServiceDriver.class);

    private static final int MAX_OUTPUT_SUMMARY_LENGTH = 1024;

    @Autowired
    private AnsibleFacade asf;

    @Override
    @AsyncSafe
    public void waitSshReady(String managementIp, ThreadFacade thdf, Completion completion) {
        SshReadyRetry retry = new SshReadyRetry();
        thdf.submitCancelablePeriodicTask(new CancelablePeriodicTask(completion) {
            @Override
            public TimeUnit getTimeUnit() {
                return TimeUnit.SECONDS;
            }

            @Override
            public long getInterval() {
                return PlatformServiceGlobalConfig.SSH_READY_INTERVAL.value(Integer.class);
            }

            @Override
            public String getName() {
                return String.format("wait-%s-platform-service-ssh-%s", getServiceType(), managementIp);
            }

            @Override
            public boolean run() {
                try {
                    if (!NetworkUtils.isRemotePortOpen(managementIp, getSshPort(),
                            toMillisInt(PlatformServiceGlobalConfig.SSH_READY_PORT_TIMEOUT.value(Integer.class)))) {
                        retry.lastError = String.format("SSH port[%s] is not open", getSshPort());
                        return countDown();
                    }

                    SshResult passwordResult = runSshWithPassword(managementIp, "echo ready",
                            PlatformServiceGlobalConfig.SSH_READY_COMMAND_TIMEOUT.value(Integer.class));
                    if (passwordResult.getReturnCode() == 0) {
                        SshResult setup = configurePublicKeyAuthentication(managementIp);
                        if (setup.getReturnCode() == 0) {
                            completion.success();
                            return true;
                        }
                        retry.lastError = String.format("SSH password login is ready but failed to configure public key authentication: %s",
                                summarize(setup));
                        return countDown();
                    }

                    SshResult keyResult = runSshWithPrivateKeyOnly(managementIp, "echo ready",
                            PlatformServiceGlobalConfig.SSH_READY_COMMAND_TIMEOUT.value(Integer.class));
                    if (keyResult.getReturnCode() == 0) {
                        completion.success();
                        return true;
                    }

                    retry.lastError = summarizeAuthFailure(passwordResult, keyResult);
                    return countDown();
                } catch (Exception e) {
                    logger.warn(String.format("platform service[%s] VM[%s] SSH readiness check failed unexpectedly",
                                    getServiceType(), managementIp),
                            e);
                    retry.lastError = e.getMessage();
                    return countDown();
                }
            }

            private boolean countDown() {
                retry.remaining--;
                if (retry.remaining <= 0) {
                    completion.fail(Platform.operr("timeout waiting SSH ready for platform service[%s] VM[%s]: %s",
                            getServiceType(), managementIp, retry.lastError));
                    return true;
                }
                logger.debug(String.format("platform service[%s] VM[%s] SSH is not ready, remaining retries: %s",
                        getServiceType(), managementIp, retry.remaining));
                return false;
            }
        });
    }

    protected SshResult runSsh(String managementIp, String command, int timeoutSeconds) {
        Ssh ssh = buildSsh(managementIp, timeoutSeconds);
        ssh.command(command);
        return ssh.runAndClose();
    }

    protected SshResult runSshWithPassword(String managementIp, String command, int timeoutSeconds) {
        Ssh ssh = buildSshWithPassword(managementIp, timeoutSeconds);
        ssh.command(command);
        return ssh.runAndClose();
    }

    protected SshResult scpDownload(String managementIp, String remotePath, String localPath, int timeoutSeconds) {
        Ssh ssh = buildSsh(managementIp, timeoutSeconds);
        ssh.scpDownload(remotePath, localPath);
        return ssh.runAndClose();
    }

    protected Ssh buildSsh(String managementIp, int timeoutSeconds) {
        Ssh ssh = buildSshBase(managementIp, timeoutSeconds);
        ssh.setPrivateKey(getSshPrivateKey());
        ssh.setPassword(getSshPassword());
        return ssh;
    }

    protected Ssh buildSshWithPrivateKeyOnly(String managementIp, int timeoutSeconds) {
        Ssh ssh = buildSshBase(managementIp, timeoutSeconds);
        ssh.setPrivateKey(getSshPrivateKey());
        return ssh;
    }

    protected Ssh buildSshWithPassword(String managementIp, int timeoutSeconds) {
        Ssh ssh = buildSshBase(managementIp, timeoutSeconds);
        ssh.setPassword(getSshPassword());
        return ssh;
    }

    private Ssh buildSshBase(String managementIp, int timeoutSeconds) {
        int connectTimeout = Math.min(timeoutSeconds,
                PlatformServiceGlobalConfig.SSH_CONNECT_TIMEOUT.value(Integer.class));

        Ssh ssh = new Ssh();
        ssh.setHostname(managementIp);
        ssh.setUsername(getSshUsername());
        ssh.setPort(getSshPort());
        ssh.setTimeout(connectTimeout);
        ssh.setSocketTimeout(connectTimeout);
        ssh.setExecTimeout(timeoutSeconds);
        ssh.setSuppressException(true);
        return ssh;
    }

    protected String getSshPrivateKey() {
        if (asf == null || StringUtils.isBlank(asf.getPrivateKey())) {
            throw Platform.operr("management node SSH private key is not available").toException();
        }
        return asf.getPrivateKey();
    }

    protected String getSshPublicKey() {
        if (asf == null || StringUtils.isBlank(asf.getPublicKey())) {
            throw Platform.operr("management node SSH public key is not available").toException();
        }
        return asf.getPublicKey();
    }

    protected SshResult configurePublicKeyAuthentication(String managementIp) {
        String publicKey = getSshPublicKey();
        String quotedPublicKey = Ssh.shellQuote(publicKey);
        String command = String.format("set -e; umask 077; mkdir -p ~/.ssh; touch ~/.ssh/authorized_keys; "
                        + "grep -qxF %s ~/.ssh/authorized_keys || printf '%%s\\n' %s >> ~/.ssh/authorized_keys; "
                        + "chmod 700 ~/.ssh; chmod 600 ~/.ssh/authorized_keys; echo public-key-ready",
                quotedPublicKey, quotedPublicKey);
        SshResult result = runSshWithPassword(managementIp, command,
                PlatformServiceGlobalConfig.SSH_READY_COMMAND_TIMEOUT.value(Integer.class));
        if (result.getReturnCode() != 0) {
            return result;
        }
        return verifyPublicKeyAuthentication(managementIp);
    }

    protected SshResult runSshWithPrivateKeyOnly(String managementIp, String command, int timeoutSeconds) {
        Ssh ssh = buildSshWithPrivateKeyOnly(managementIp, timeoutSeconds);
        ssh.command(command);
        return ssh.runAndClose();
    }

    protected SshResult verifyPublicKeyAuthentication(String managementIp) {
        return runSshWithPrivateKeyOnly(managementIp, "echo ready",
                PlatformServiceGlobalConfig.SSH_READY_COMMAND_TIMEOUT.value(Integer.class));
    }

    final int toMillisInt(int seconds) {
        return Math.toIntExact(TimeUnit.SECONDS.toMillis(seconds));
    }

    protected abstract String getSshUsername();

    protected abstract String getSshPassword();

    protected int getSshPort() {
        return 22;
    }

    protected void runSshOrFail(String managementIp, String command, int timeoutSeconds, String action) {
        SshResult result = runSsh(managementIp, command, timeoutSeconds);
        if (result.getReturnCode() != 0) {
            logger.warn(String.format("platform service [%s] failed on %s: %s",
                    getServiceType(), action, summarize(result)));
            throw Platform.operr("failed to %s platform service[%s] on VM[%s]: %s",
                    action, getServiceType(), managementIp, summarize(result)).toException();
        }
    }

    protected String summarize(SshResult result) {
        StringBuilder sb = new StringBuilder();
        if (result.isSshFailure()) {
            sb.append("ssh connection failed; ");
        }
        sb.append(String.format("returnCode=%s", result.getReturnCode()));
        append(sb, "stdout", result.getStdout());
        append(sb, "stderr", result.getStderr());
        append(sb, "error", result.getExitErrorMessage());
        return sb.toString();
    }

    protected String summarizeAuthFailure(SshResult passwordResult, SshResult keyResult) {
        return String.format("password login failed: %s; key login failed: %s",
                summarize(passwordResult), summarize(keyResult));
    }

    private void append(StringBuilder sb, String name, String value) {
        if (value == null || value.trim().isEmpty()) {
            return;
        }
        String trimmed = sanitize(value).trim();
        if (trimmed.length() > MAX_OUTPUT_SUMMARY_LENGTH) {
            trimmed = "...<truncated>...\n" + trimmed.substring(trimmed.length() - MAX_OUTPUT_SUMMARY_LENGTH);
        }
        sb.append(String.format("; %s=%s", name, trimmed));
    }

    private String sanitize(String value) {
        return value.replace("\r\n", "\n")
                .replace('\r', '\n')
                .replaceAll("\\u001B\\[[;\\d]*[ -/]*[@-~]", "")
                .replaceAll("[^\n\t]\\u0008", "")
                .replaceAll("[\\p{Cntrl}&&[^\n\t]]", "");
    }
}
