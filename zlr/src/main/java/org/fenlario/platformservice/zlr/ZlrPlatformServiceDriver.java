/*
 * Sets up and monitors a "ZLR" platform service VM: it points the VM's chrony at the management
 * node's NTP servers, polls the VM over SSH until a health script passes or a configured timeout
 * runs out, pushes a JSON platform context to the VM over HTTPS with capped exponential backoff,
 * and reads the service version over HTTPS. install asks the "zops" service on the message bus for
 * NTP servers, filters them in collectNtpServers and runs the command from
 * buildConfigureChronyCommand on the VM. checkHealth hands the polling to HealthCheckTimer, which
 * shares the start time and the timeout with the timing and error helpers below it.
 * configureAfterHealthCheck loops over the URLs from buildPlatformContextUrls and calls
 * postPlatformContext, whose PlatformContextPostException tells the loop whether to retry or stop.
 */
package org.fenlario.platformservice.zlr;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.core.thread.AsyncTimer;
import org.fenlario.core.timeout.TimeHelper;
import org.fenlario.header.core.AsyncSafe;
import org.fenlario.header.core.Completion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.errorcode.OperationFailureException;
import org.fenlario.header.message.MessageReply;
import org.fenlario.header.rest.DefaultSSLVerifier;
import org.fenlario.platformservice.PlatformServiceGlobalConfig;
import org.fenlario.platformservice.driver.AbstractPlatformServiceDriver;
import org.fenlario.platformservice.driver.PlatformServiceDeployContext;
import org.fenlario.utils.Utils;
import org.fenlario.utils.gson.JSONObjectUtil;
import org.fenlario.utils.logging.CLogger;
import org.fenlario.utils.network.NetworkUtils;
import org.fenlario.utils.ssh.SshResult;
import org.fenlario.zops.ChronyServerInfoPair;
import org.fenlario.zops.GetChronyServersMsg;
import org.fenlario.zops.GetChronyServersReply;

public class ZlrPlatformServiceDriver extends AbstractPlatformServiceDriver {
    private static final CLogger logger = Utils.getLogger(ZlrPlatformServiceDriver.class);
    private static final String SSH_USERNAME = "centos";
    private static final String SSH_PASSWORD = "<ssh-password>";
    private static final int VERSION_QUERY_TIMEOUT_MILLIS = 5000;
    private static final int PLATFORM_CONTEXT_CONNECT_TIMEOUT_MILLIS = 10 * 1000;
    private static final int PLATFORM_CONTEXT_READ_TIMEOUT_MILLIS = 30 * 1000;
    /**
     * Retry schedule for the platform context push. Waits start at 2 s and double up to 10 s until
     * 5 minutes have passed, so the waits run 2, 4, 8, 10, 10, … seconds.
     */
    private static final long PLATFORM_CONTEXT_DEADLINE_MILLIS = TimeUnit.MINUTES.toMillis(5);
    private static final long PLATFORM_CONTEXT_INITIAL_RETRY_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(2);
    private static final long PLATFORM_CONTEXT_MAX_RETRY_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(10);
    private static final String PLATFORM_TYPE_ZSPHERE_V5 = "ZSPHERE_V5";
    /**
     * HttpURLConnection has no constant for 429, so it is named here for shouldRetryStatus.
     */
    private static final int HTTP_TOO_MANY_REQUESTS = 429;
    /**
     * Upper limit for a single SSH run of the health script. remainingCommandTimeoutSeconds lowers
     * it as the deadline gets close.
     */
    private static final int HEALTH_CHECK_COMMAND_TIMEOUT_SECONDS = 30;
    /**
     * Wait between health check attempts, passed to AsyncTimer as its interval.
     */
    private static final long HEALTH_CHECK_RETRY_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(10);
    // checks that zlr, zrm and zlr-ui are active and that the UI answers 200 on port 3200
    static final String HEALTH_CHECK_SCRIPT = String.join("\n",
            "set +e",
            "if ! systemctl is-active --quiet zlr; then echo \"zlr service is not active: $(systemctl is-active zlr 2>&1)\"; exit 1; fi",
            "if ! systemctl is-active --quiet zrm; then echo \"zrm service is not active: $(systemctl is-active zrm 2>&1)\"; exit 1; fi",
            "if ! systemctl is-active --quiet zlr-ui; then echo \"zlr-ui service is not active: $(systemctl is-active zlr-ui 2>&1)\"; exit 1; fi",
            "if ! ss -lntp | grep -q ':3200'; then echo 'zlr-ui port 3200 is not listening'; exit 1; fi",
            "code=$(curl -sS -o /dev/null -w \"%{http_code}\" --connect-timeout 5 --max-time 10 http://127.0.0.1:3200/ || true)",
            "test \"$code\" = \"200\" || { echo \"zlr-ui health check failed: http://127.0.0.1:3200/ returned [$code]\"; exit 1; }");

    @Autowired
    private CloudBus bus;

    @Autowired
    private TimeHelper timeHelper;

    @Override
    public String getServiceType() {
        return "ZLR";
    }

    @Override
    protected String getSshUsername() {
        return SSH_USERNAME;
    }

    @Override
    protected String getSshPassword() {
        return SSH_PASSWORD;
    }

    /**
     * If the management node reports no usable NTP server, the VM keeps its own chrony setup and
     * install returns without error. A failed bus reply throws from getNtpServers, and a failing
     * remote command fails through runSshOrFail.
     */
    @Override
    public void install(String managementIp) {
        List<String> ntpServers = getNtpServers();
        if (ntpServers.isEmpty()) {
            logger.warn(String.format("no management node NTP server is available, skip NTP configuration for ZLR VM[%s]", managementIp));
            return;
        }

        logger.info(String.format("configure ZLR VM[%s] to use management node NTP servers%s", managementIp, ntpServers));
        runSshOrFail(managementIp, buildConfigureChronyCommand(ntpServers), 120, "configure NTP servers");
    }

    @Override
    @AsyncSafe
    public void checkHealth(String managementIp, Completion completion) {
        // The setting is in seconds and negative values are clamped to 0. A zero timeout makes the
        // first timer run fail at once with the "did not run before deadline" detail.
        int timeoutSeconds = PlatformServiceGlobalConfig.ZLR_HEALTH_CHECK_TIMEOUT.value(Integer.class);
        long timeoutMillis = TimeUnit.SECONDS.toMillis(Math.max(0, timeoutSeconds));
        long startedAt = timeHelper.getCurrentTimeMillis();
        new HealthCheckTimer(TimeUnit.MILLISECONDS, HEALTH_CHECK_RETRY_INTERVAL_MILLIS, managementIp,
                startedAt, timeoutMillis, completion).startRightNow();
    }

    /**
     * Each execute call is one attempt. lastResult keeps the latest failed script output so a
     * timeout can report why the VM was unhealthy. retry only counts failed attempts for the debug
     * log.
     */
    private class HealthCheckTimer extends AsyncTimer {
        private final String managementIp;
        private final long startedAt;
        private final long timeoutMillis;
        private final Completion completion;
        private int retry;
        private SshResult lastResult;

        HealthCheckTimer(TimeUnit timeUnit, long interval, String managementIp, long startedAt,
                         long timeoutMillis, Completion completion) {
            super(timeUnit, interval);
            this.managementIp = managementIp;
            this.startedAt = startedAt;
            this.timeoutMillis = timeoutMillis;
            this.completion = completion;
            __name__ = String.format("check-%s-platform-service-health-%s", getServiceType(), managementIp);
        }

        @Override
        protected void execute() {
            // Checked before running, so no attempt starts after the deadline has passed.
            if (isHealthCheckTimedOut(startedAt, timeoutMillis)) {
                cancel();
                completion.fail(buildHealthCheckError(managementIp, lastResult));
                return;
            }

            SshResult result;
            try {
                // The SSH limit shrinks to the time left in the budget, so one slow attempt can
                // overrun the deadline by at most about a second.
                result = runSsh(managementIp, HEALTH_CHECK_SCRIPT,
                        remainingCommandTimeoutSeconds(startedAt, timeoutMillis));
            } catch (Throwable t) {
                cancel();
                completion.fail(throwableToErrorCode(managementIp, t));
                return;
            }

            // The script exits 0 only after every one of its checks has passed.
            if (result.getReturnCode() == 0) {
                cancel();
                completion.success();
                return;
            }

            lastResult = result;
            retry++;
            logger.debug(String.format("ZLR VM[%s] health is not ready, retry[%s]: %s",
                    managementIp, retry, summarize(lastResult)));
            // Checked again after a failed attempt, so the timer does not wait another interval
            // only to fail on its next run.
            if (isHealthCheckTimedOut(startedAt, timeoutMillis)) {
                cancel();
                completion.fail(buildHealthCheckError(managementIp, lastResult));
                return;
            }

            continueToRunThisTimer();
        }
    }

    /**
     * Uses the same timeHelper clock that checkHealth used for startedAt, so both values in the
     * difference come from one source.
     */
    final boolean isHealthCheckTimedOut(long startedAt, long timeoutMillis) {
        long elapsedMillis = timeHelper.getCurrentTimeMillis() - startedAt;
        return elapsedMillis >= timeoutMillis;
    }

    /**
     * Example with a 300 s timeout after 290.5 s have elapsed: 9500 ms remain, which is 9 s, and
     * min(30, 9) gives 9. Under 1 s left floors to 0 s and is raised back to 1. The elapsed time
     * is clamped at 0 in case the clock reads earlier than startedAt.
     */
    final int remainingCommandTimeoutSeconds(long startedAt, long timeoutMillis) {
        long elapsedMillis = Math.max(0, timeHelper.getCurrentTimeMillis() - startedAt);
        long remainingMillis = Math.max(1, timeoutMillis - elapsedMillis);
        long remainingSeconds = TimeUnit.MILLISECONDS.toSeconds(remainingMillis);
        return (int) Math.max(1, Math.min(HEALTH_CHECK_COMMAND_TIMEOUT_SECONDS, remainingSeconds));
    }

    final ErrorCode buildHealthCheckError(String managementIp, SshResult lastResult) {
        // A null lastResult means no attempt finished before the deadline.
        String detail = lastResult == null ? "health check did not run before deadline" : summarize(lastResult);
        return Platform.operr(
                "failed to check health of platform service[%s] on VM[%s]: %s",
                getServiceType(),
                managementIp,
                detail);
    }

    final ErrorCode throwableToErrorCode(String managementIp, Throwable t) {
        if (t instanceof OperationFailureException) {
            return ((OperationFailureException) t).getErrorCode();
        }
        return Platform.operr(
                "failed to check health of platform service[%s] on VM[%s]: %s",
                getServiceType(),
                managementIp,
                t.getMessage());
    }

    /**
     * Blocks the calling thread and uses System.currentTimeMillis, not timeHelper. Each round
     * tries every URL. The first success returns, and a non-retryable error throws at once.
     * Otherwise the loop stops if the deadline has passed, or sleeps for the current interval (cut
     * down to the time left) and doubles that interval up to the 10 s cap.
     */
    @Override
    public void configureAfterHealthCheck(PlatformServiceDeployContext context) {
        List<String> urls = buildPlatformContextUrls(context.getManagementIp());
        long deadline = System.currentTimeMillis() + PLATFORM_CONTEXT_DEADLINE_MILLIS;
        long retryInterval = PLATFORM_CONTEXT_INITIAL_RETRY_INTERVAL_MILLIS;
        int retry = 0;
        Exception lastError = null;

        // The do-while makes sure at least one round of posts runs.
        do {
            for (String url : urls) {
                try {
                    postPlatformContext(url, context);
                    return;
                } catch (PlatformContextPostException e) {
                    lastError = e;
                    if (!e.isRetryable()) {
                        throw Platform.operr("failed to push ZLR platform context: %s", e.getMessage()).toException();
                    }
                }
            }

            if (System.currentTimeMillis() >= deadline) {
                break;
            }

            retry++;
            logger.debug(String.format("ZLR platform context endpoint%s is not ready, retry[%s], next interval[%sms]: %s",
                    urls, retry, retryInterval, lastError.getMessage()));
            // lastError is set by this point, because every URL in the round failed and
            // buildPlatformContextUrls always returns one URL.
            sleepBeforeRetry(urls.toString(), lastError, Math.min(retryInterval, deadline - System.currentTimeMillis()));
            retryInterval = Math.min(PLATFORM_CONTEXT_MAX_RETRY_INTERVAL_MILLIS, retryInterval * 2);
        } while (System.currentTimeMillis() < deadline);

        if (lastError instanceof OperationFailureException) {
            throw (OperationFailureException) lastError;
        }

        if (lastError instanceof PlatformContextPostException) {
            throw Platform.operr("failed to push ZLR platform context: %s", lastError.getMessage()).toException();
        }

        throw Platform.operr("failed to push ZLR platform context to %s before deadline[%sms]: %s",
                urls,
                PLATFORM_CONTEXT_DEADLINE_MILLIS,
                lastError.getMessage()).toException();
    }

    /**
     * Returns a single endpoint on port 8096, as a list so the caller can loop over it.
     */
    public static List<String> buildPlatformContextUrls(String managementIp) {
        List<String> urls = new ArrayList<>();
        urls.add(String.format("https://%s:8096/zlr/v1/bootstrap/platform-context", managementIp));
        return urls;
    }

    /**
     * Statuses 200, 201 and 409 all count as done. Any other status throws with that status. Every
     * other exception is wrapped with status -1, which makes it retryable. The same bootstrap
     * token is sent in the Idempotency-Key header and in the body on every retry.
     */
    private void postPlatformContext(String url, PlatformServiceDeployContext context) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The cast needs an https URL. The ClassCastException an http URL would raise is
            // wrapped by the catch-all below like any other error.
            HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
            SSLSocketFactory sslFactory = DefaultSSLVerifier.getSSLFactory(DefaultSSLVerifier.trustAllCerts);
            if (sslFactory == null) {
                throw new IllegalStateException("failed to initialize SSL context");
            }

            httpsConn.setSSLSocketFactory(sslFactory);
            httpsConn.setHostnameVerifier(DefaultSSLVerifier::verify);
            conn.setConnectTimeout(PLATFORM_CONTEXT_CONNECT_TIMEOUT_MILLIS);
            conn.setReadTimeout(PLATFORM_CONTEXT_READ_TIMEOUT_MILLIS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("X-ZStack-Platform-Service-Instance-UUID", context.getInstanceUuid());
            conn.setRequestProperty("X-ZStack-Platform-Service-VM-UUID", context.getVmInstanceUuid());
            conn.setRequestProperty("Idempotency-Key", context.getBootstrapToken());

            byte[] body = buildPlatformContextJson(context).getBytes(StandardCharsets.UTF_8);
            try (OutputStream outputStream = conn.getOutputStream()) {
                outputStream.write(body);
            }

            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
                return;
            }

            // Non-2xx bodies come from the error stream. readResponseBody turns a null stream into
            // "".
            String responseBody = readResponseBody(conn.getErrorStream());
            if (status != HttpURLConnection.HTTP_CONFLICT) {
                throw new PlatformContextPostException(url, status, responseBody);
            }

            // a conflict means the context was pushed before; treat it as done
            logger.warn(String.format("ZLR platform context at [%s] has already been configured: response[%s]", url, responseBody));
        } catch (PlatformContextPostException e) {
            // Rethrown as it is, so the catch-all below does not wrap it again and lose its
            // status.
            throw e;
        } catch (Exception e) {
            // I/O errors, timeouts and SSL setup failures end up here, with no HTTP status.
            throw new PlatformContextPostException(url, e);
        } finally {
            // Runs after every outcome, including the early return on 200/201, so each attempt
            // releases its connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * status holds the HTTP code, or -1 when no response was received.
     */
    private static class PlatformContextPostException extends RuntimeException {
        private final int status;

        private PlatformContextPostException(String url, int status, String responseBody) {
            super(String.format("failed to push ZLR platform context to [%s]: http status[%s], response[%s]",
                    url, status, responseBody));
            this.status = status;
        }

        private PlatformContextPostException(String url, Exception cause) {
            super(String.format("failed to push ZLR platform context to [%s]: %s", url, cause.getMessage()), cause);
            this.status = -1;
        }

        // connection errors (no status) are always retried
        private boolean isRetryable() {
            return status < 0 || shouldRetryStatus(status);
        }
    }

    /**
     * 429 and every 5xx status are retried. Other 4xx statuses, such as 400 or 401, abort the
     * push. 409 never gets here, because postPlatformContext treats it as done.
     */
    private static boolean shouldRetryStatus(int status) {
        return status == HTTP_TOO_MANY_REQUESTS || status >= HttpURLConnection.HTTP_INTERNAL_ERROR;
    }

    /**
     * A non-positive interval, which happens when the deadline passed during a round, returns
     * without sleeping. An interrupt restores the thread's flag and becomes an operation failure.
     */
    private static void sleepBeforeRetry(String url, Exception lastError, long intervalMillis) {
        if (intervalMillis <= 0) {
            return;
        }

        try {
            Thread.sleep(intervalMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw Platform.operr(
                    "interrupted while waiting for ZLR platform context endpoint[%s] to be ready: %s",
                    url,
                    lastError.getMessage()).toException();
        }
    }

    /**
     * Makes one attempt with 5 s connect and read timeouts. A 2xx body is read from the input
     * stream, any other from the error stream. Non-2xx fails with the status and body. Parse
     * failures from parseVersion are OperationFailureExceptions and pass through the first catch
     * unchanged.
     */
    @Override
    public String getVersion(String managementIp) {
        String url = String.format("https://%s:8096/zlr/v1/version", managementIp);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
            SSLSocketFactory sslFactory = DefaultSSLVerifier.getSSLFactory(DefaultSSLVerifier.trustAllCerts);
            if (sslFactory == null) {
                throw new IllegalStateException("failed to initialize SSL context");
            }

            httpsConn.setSSLSocketFactory(sslFactory);
            httpsConn.setHostnameVerifier(DefaultSSLVerifier::verify);
            conn.setConnectTimeout(VERSION_QUERY_TIMEOUT_MILLIS);
            conn.setReadTimeout(VERSION_QUERY_TIMEOUT_MILLIS);
            conn.setRequestMethod("GET");

            int status = conn.getResponseCode();
            String responseBody = readResponseBody(status >= HttpURLConnection.HTTP_OK
                    && status < HttpURLConnection.HTTP_MULT_CHOICE
                    ? conn.getInputStream()
                    : conn.getErrorStream());
            if (status < HttpURLConnection.HTTP_OK || status >= HttpURLConnection.HTTP_MULT_CHOICE) {
                throw Platform.operr("failed to get ZLR version from [%s]: http status[%s], response[%s]",
                        url, status, responseBody).toException();
            }

            return parseVersion(responseBody);
        } catch (OperationFailureException e) {
            throw e;
        } catch (Exception e) {
            throw Platform.operr("failed to get ZLR version from [%s]: %s", url, e.getMessage()).toException();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * LinkedHashMap keeps the keys in insertion order in the JSON. A null or empty instance name
     * falls back to "ZLR" as the suggested site name. The body carries the management node
     * credentials and the bootstrap token.
     */
    public static String buildPlatformContextJson(PlatformServiceDeployContext context) {
        Map<String, String> payload = new LinkedHashMap<>();
        payload.put("platform_type", PLATFORM_TYPE_ZSPHERE_V5);
        payload.put("mn_address", context.getManagementNodeAddress());
        payload.put("mn_uuid", context.getManagementNodeUuid());
        payload.put("mn_username", context.getManagementNodeUsername());
        payload.put("mn_password", context.getManagementNodePassword());
        payload.put("appliance_host_uuid", context.getHostUuid());
        payload.put("suggested_site_name", StringUtils.isNotEmpty(context.getInstanceName())
                ? context.getInstanceName()
                : "ZLR");
        payload.put("bootstrap_token", context.getBootstrapToken());
        return JSONObjectUtil.toJsonString(payload);
    }

    private static String readResponseBody(InputStream inputStream) {
        if (inputStream == null) {
            return "";
        }

        // The "\A" delimiter makes the Scanner return the whole stream as one token. An empty
        // stream has no token, so the result is "". Closing the Scanner also closes the stream.
        try (Scanner s = new Scanner(inputStream, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /**
     * Sends the request synchronously to the local "zops" service. A failed reply throws, with the
     * reply's error attached as the cause.
     */
    private List<String> getNtpServers() {
        GetChronyServersMsg msg = new GetChronyServersMsg();
        bus.makeLocalServiceId(msg, "zops");
        MessageReply reply = bus.call(msg);
        if (!reply.isSuccess()) {
            throw new OperationFailureException(
                    Platform.operr("failed to get management node NTP servers")
                            .withCause(reply.getError()));
        }

        GetChronyServersReply rsp = reply.castReply();
        return collectNtpServers(rsp.getServers());
    }

    /**
     * For each pair the internal hostname is used when it is non-empty, otherwise the external
     * one. The value is kept only if it is a valid IP address or hostname. LinkedHashSet drops
     * duplicates and keeps first-seen order, so pairs with internal a/b, a/c and none/d give [a,
     * d]. A null list gives an empty list.
     */
    private static List<String> collectNtpServers(List<ChronyServerInfoPair> pairs) {
        Set<String> servers = new LinkedHashSet<>();
        if (pairs == null) {
            return new ArrayList<>();
        }

        for (ChronyServerInfoPair pair : pairs) {
            if (pair == null) {
                continue;
            }

            String server = null;
            if (pair.getInternal() != null && StringUtils.isNotEmpty(pair.getInternal().getHostname())) {
                server = pair.getInternal().getHostname();
            } else if (pair.getExternal() != null && StringUtils.isNotEmpty(pair.getExternal().getHostname())) {
                server = pair.getExternal().getHostname();
            }

            if (server != null && (NetworkUtils.isValidIPAddress(server) || NetworkUtils.isHostname(server))) {
                servers.add(server);
            }
        }

        return new ArrayList<>(servers);
    }

    // replaces all server/pool lines in chrony.conf with the given servers and syncs the clock
    private static String buildConfigureChronyCommand(List<String> ntpServers) {
        // An empty list would delete every source line and add none, so it is rejected. install
        // returns before calling this when the list is empty.
        if (ntpServers == null || ntpServers.isEmpty()) {
            throw new IllegalArgumentException("ntpServers must not be empty");
        }

        String sources = ntpServers.stream()
                .map(server -> String.format("'server %s iburst'", server))
                .collect(Collectors.joining(" "));

        // The sed pattern deletes server and pool lines, including ones that are indented or
        // commented out with #. %% escapes the printf format from String.format. The steps are
        // joined with &&, so a failure stops the rest. makestep sets the clock at once instead of
        // slewing it, and hwclock -w copies the system time to the hardware clock.
        return String.format("sudo sed -i '/^[[:space:]#]*\\(server\\|pool\\)[[:space:]]/d' /etc/chrony.conf"
                        + " && printf '%%s\\n' %s | sudo tee -a /etc/chrony.conf >/dev/null"
                        + " && sudo systemctl restart chronyd"
                        + " && sudo chronyc -a makestep"
                        + " && sudo hwclock -w",
                sources);
    }

    /**
     * Expects a JSON object with a non-empty "version" field and returns that field's toString(),
     * so {"version":"1.2.0"} gives "1.2.0". An empty body, invalid JSON, a JSON null, or a missing
     * or empty field each throw an operation failure that includes the response.
     */
    public static String parseVersion(String responseBody) {
        if (StringUtils.isEmpty(responseBody)) {
            throw Platform.operr("failed to parse ZLR version: empty response").toException();
        }

        Map parsed;
        try {
            parsed = JSONObjectUtil.toObject(responseBody, Map.class);
        } catch (Exception e) {
            throw Platform.operr("failed to parse ZLR version from response[%s]: %s", responseBody, e.getMessage())
                    .toException();
        }

        Object version = parsed == null ? null : parsed.get("version");
        if (version == null || StringUtils.isEmpty(version.toString())) {
            throw Platform.operr("failed to parse ZLR version from response[%s]", responseBody).toException();
        }

        return version.toString();
    }
}
