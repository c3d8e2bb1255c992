/*
 * Registers the platform service's runtime settings under one category. The settings cover the
 * ZCenter backup schedule and directory, SSH connect and readiness retries, and ZLR and ZCenter
 * health-check timeouts. Each public static field is a setting whose default, type and bounds come
 * from its annotations. Every timeout setting is capped at MAX_TIMEOUT_SECONDS.
 */
package org.fenlario.platformservice;

import org.fenlario.core.config.GlobalConfig;
import org.fenlario.core.config.GlobalConfigDef;
import org.fenlario.core.config.GlobalConfigDefinition;
import org.fenlario.core.config.GlobalConfigValidation;

@GlobalConfigDefinition
public class PlatformServiceGlobalConfig {
    /**
     * Each field below pairs this category with its own dotted name to form the setting's key.
     */
    public static final String CATEGORY = "platformService";

    // largest number of seconds whose value in milliseconds still fits in an int
    private static final long MAX_TIMEOUT_SECONDS = Integer.MAX_VALUE / 1000L;

    /**
     * Only the literal strings "true" and "false" pass validation, and the default leaves the
     * scheduler switched on.
     */
    @GlobalConfigValidation(validValues = {"true", "false"})
    @GlobalConfigDef(defaultValue = "true", type = Boolean.class,
            description = "enable ZCenter database backup scheduler")
    public static GlobalConfig ZCENTER_BACKUP_SCHEDULER_ENABLED = new GlobalConfig(CATEGORY, "zcenter.backup.scheduler.enabled");

    /**
     * Validation allows an empty or null value here. The default is a six-field cron with seconds
     * first (0 s, 0 min, hour 0, any day), so it fires at midnight every day.
     */
    @GlobalConfigValidation(notEmpty = false, notNull = false)
    @GlobalConfigDef(defaultValue = "0 0 0 * * ?", type = String.class,
            description = "ZCenter database backup scheduler cron")
    public static GlobalConfig ZCENTER_BACKUP_SCHEDULER_CRON = new GlobalConfig(CATEGORY, "zcenter.backup.scheduler.cron");

    /**
     * This default repeats the literal in PlatformServiceConstant.DEFAULT_ZCENTER_BACKUP_LOCAL_DIR
     * instead of referencing it, so changing one leaves the other unchanged.
     */
    @GlobalConfigValidation(notEmpty = false, notNull = false)
    @GlobalConfigDef(defaultValue = "/var/lib/zstack/backup/zcenter", type = String.class,
            description = "ZCenter database backup local directory")
    public static GlobalConfig ZCENTER_BACKUP_LOCAL_DIR = new GlobalConfig(CATEGORY, "zcenter.backup.local.dir");

    /**
     * The cap works out to 2147483647 / 1000 = 2147483 seconds. So 2147483 is accepted, while
     * 2147484 is rejected because 2147484000 ms would exceed Integer.MAX_VALUE.
     */
    @GlobalConfigValidation(min = 1, max = MAX_TIMEOUT_SECONDS)
    @GlobalConfigDef(defaultValue = "30", type = Integer.class,
            description = "platform service SSH connect timeout, in seconds")
    public static GlobalConfig SSH_CONNECT_TIMEOUT = new GlobalConfig(CATEGORY, "ssh.connect.timeout");

    /**
     * This is a count, not a duration, so it has a lower bound of 1 and no upper bound, unlike the
     * timeout settings around it.
     */
    @GlobalConfigValidation(min = 1)
    @GlobalConfigDef(defaultValue = "30", type = Integer.class,
            description = "platform service SSH ready retry count")
    public static GlobalConfig SSH_READY_RETRY = new GlobalConfig(CATEGORY, "ssh.ready.retry");

    /**
     * Seconds between readiness retries, bounded like the other timeouts.
     */
    @GlobalConfigValidation(min = 1, max = MAX_TIMEOUT_SECONDS)
    @GlobalConfigDef(defaultValue = "10", type = Integer.class,
            description = "platform service SSH ready retry interval, in seconds")
    public static GlobalConfig SSH_READY_INTERVAL = new GlobalConfig(CATEGORY, "ssh.ready.interval");

    /**
     * Per-attempt timeout in seconds for checking the SSH port, bounded like the other timeouts.
     */
    @GlobalConfigValidation(min = 1, max = MAX_TIMEOUT_SECONDS)
    @GlobalConfigDef(defaultValue = "5", type = Integer.class,
            description = "platform service SSH ready port check timeout, in seconds")
    public static GlobalConfig SSH_READY_PORT_TIMEOUT = new GlobalConfig(CATEGORY, "ssh.ready.port.timeout");

    /**
     * Per-attempt timeout in seconds for the readiness command, bounded like the other timeouts.
     */
    @GlobalConfigValidation(min = 1, max = MAX_TIMEOUT_SECONDS)
    @GlobalConfigDef(defaultValue = "10", type = Integer.class,
            description = "platform service SSH ready command timeout, in seconds")
    public static GlobalConfig SSH_READY_COMMAND_TIMEOUT = new GlobalConfig(CATEGORY, "ssh.ready.command.timeout");

    /**
     * The default of 120 seconds is a total budget for the whole ZLR health check, not a
     * per-attempt limit.
     */
    @GlobalConfigValidation(min = 1, max = MAX_TIMEOUT_SECONDS)
    @GlobalConfigDef(defaultValue = "120", type = Integer.class,
            description = "ZLR health check total timeout, in seconds")
    public static GlobalConfig ZLR_HEALTH_CHECK_TIMEOUT = new GlobalConfig(CATEGORY, "zlr.healthCheck.timeout");

    /**
     * The default is 900 seconds (15 minutes), which is much longer than the ZLR health-check
     * total.
     */
    @GlobalConfigValidation(min = 1, max = MAX_TIMEOUT_SECONDS)
    @GlobalConfigDef(defaultValue = "900", type = Integer.class,
            description = "ZCenter health check SSH command timeout, in seconds")
    public static GlobalConfig ZCENTER_HEALTH_CHECK_TIMEOUT = new GlobalConfig(CATEGORY, "zcenter.healthCheck.timeout");
}
