/*
 * Drives a remote service VM over SSH: it installs the service from an installer file under /root,
 * polls its inspection command for health, reads its version, and backs it up into a local
 * directory. A backup runs in a fixed order. It probes the SSH port, runs the remote backup script
 * and reads the artifact directory from its marker line, then tars that directory beside itself on
 * the VM. It copies the tarball into a per-instance local folder as a .tmp file, renames it into
 * place and hashes it. Remote artifacts are removed whether the transfer succeeds or fails, and
 * older local archives for the instance are pruned only after success.
 */
package org.fenlario.platformservice.zcenter;

import java.io.File;
import java.io.InputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.fenlario.core.Platform;
import org.fenlario.header.core.Completion;
import org.fenlario.header.errorcode.OperationFailureException;
import org.fenlario.platformservice.PlatformServiceGlobalConfig;
import org.fenlario.platformservice.driver.AbstractPlatformServiceDriver;
import org.fenlario.platformservice.driver.PlatformServiceBackupDriver;
import org.fenlario.platformservice.driver.PlatformServiceBackupResult;
import org.fenlario.utils.Utils;
import org.fenlario.utils.logging.CLogger;
import org.fenlario.utils.network.NetworkUtils;
import org.fenlario.utils.path.PathUtil;
import org.fenlario.utils.ssh.Ssh;
import org.fenlario.utils.ssh.SshResult;

/**
 * Takes its SSH helpers (runSsh, runSshOrFail, scpDownload, summarize, getSshPort) from the base
 * driver and supplies only credentials and the service type. Every field is static final, so each
 * call works only from its arguments.
 */
public class ZCenterPlatformServiceDriver extends AbstractPlatformServiceDriver implements PlatformServiceBackupDriver {
    private static final CLogger logger = Utils.getLogger(ZCenterPlatformServiceDriver.class);

    private static final String SSH_USERNAME = "root";
    private static final String SSH_PASSWORD = "<ssh-password>";
    /**
     * This is two hours (7200 seconds). It is used as the SSH timeout for the backup script and,
     * through BACKUP_COMMAND_TIMEOUT_SECONDS, as the timeout wrapped around the remote backUp
     * command itself.
     */
    private static final int BACKUP_TIMEOUT_SECONDS = 2 * 60 * 60;
    /**
     * This is twenty-four hours (86400 seconds), applied to the remote tar and to the scp download
     * of the archive.
     */
    private static final int TRANSFER_TIMEOUT_SECONDS = 24 * 60 * 60;
    /**
     * BACKUP_SCRIPT prints this in front of the artifact directory so parseMarker can pick that
     * line out of the mixed command output.
     */
    private static final String REMOTE_BACKUP_MARKER = "__ZSTACK_ZCENTER_BACKUP_PATH__=";
    private static final String LOCAL_ARCHIVE_PREFIX = "zcenter-backup-";
    private static final String LOCAL_ARCHIVE_SUFFIX = ".tar.gz";
    private static final String LOCAL_ARCHIVE_TMP_SUFFIX = ".tmp";
    private static final String LOCAL_ARCHIVE_TIME_FORMAT = "yyyyMMddHHmmss";
    /**
     * Inside BACKUP_SCRIPT, the backUp run is captured under set +e so its output is echoed before
     * a nonzero exit code is returned. The directory comes from the last 'artifact location :'
     * line, matched case-insensitively. If there is none, the newest entry under /cmp/backup is
     * used. The path must be a directory, and its trailing slash is stripped.
     */
    private static final String BACKUP_COMMAND_TIMEOUT_SECONDS = String.valueOf(BACKUP_TIMEOUT_SECONDS);
    /**
     * Multiline mode lets the anchors match each output line. The capture is the rest of the line
     * after the marker, so the marker followed by /cmp/backup/b1 yields /cmp/backup/b1.
     */
    private static final Pattern MARKER_PATTERN = Pattern.compile("(?m)^" + Pattern.quote(REMOTE_BACKUP_MARKER) + "(.+)$");
    /**
     * Matches a whole line such as '  Version: v1 ' and captures the single non-space token, here
     * v1. A line with more text after that token does not match.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("(?m)^\\s*Version:\\s*(\\S+)\\s*$");
    /**
     * A lowercase hex digit lookup for toHex, indexed by a 4-bit value from 0 to 15.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    // runs cmp-ctl backUp and prints the artifact directory after REMOTE_BACKUP_MARKER on the last line
    private static final String BACKUP_SCRIPT =
            "set -e; " +
                    "command -v timeout >/dev/null 2>&1 || { echo 'timeout not found'; exit 1; }; " +
                    "if command -v cmp-ctl >/dev/null 2>&1; then ctl=cmp-ctl; " +
                    "elif [ -x /cmp/shell/cmp-ctl ]; then ctl=/cmp/shell/cmp-ctl; " +
                    "else echo 'cmp-ctl not found'; exit 1; fi; " +
                    "cd /cmp/shell; " +
                    "set +e; " +
                    "output=$(timeout " + BACKUP_COMMAND_TIMEOUT_SECONDS + " \"$ctl\" backUp 2>&1); rc=$?; set -e; " +
                    "printf '%s\\n' \"$output\"; " +
                    "if [ $rc -ne 0 ]; then exit $rc; fi; " +
                    "backup_path=$(printf '%s\\n' \"$output\" | sed -n 's/.*artifact location[[:space:]]*:[[:space:]]*//Ip' | tail -1); " +
                    "if [ -z \"$backup_path\" ]; then backup_path=$(ls -td /cmp/backup/* 2>/dev/null | head -1); fi; " +
                    "test -n \"$backup_path\" || { echo 'ZCenter backup artifact path not found'; exit 1; }; " +
                    "test -d \"$backup_path\" || { echo \"ZCenter backup artifact path is not a directory: $backup_path\"; exit 1; }; " +
                    "backup_path=${backup_path%/}; " +
                    "printf '%s%s\\n' '" + REMOTE_BACKUP_MARKER + "' \"$backup_path\"";
    /**
     * The %s slot receives the language option from buildInstallScript. Because ls sorts names,
     * the first matching installer in name order is run. Installer output goes only to the log
     * file. On failure, its last 200 lines are echoed so the caller's error carries them, and the
     * installer's exit code is kept.
     */
    private static final String INSTALL_SCRIPT_TEMPLATE =
            "set -e; " +
                    "installer=$(ls -1 /root/ZCenter-installer*.bin 2>/dev/null | head -1); " +
                    "test -n \"$installer\" || { echo 'ZCenter installer not found'; exit 1; }; " +
                    "test -s \"$installer\" || { echo \"ZCenter installer is empty: $installer\"; exit 1; }; " +
                    "log=/tmp/platform-service-zcenter-install.log; " +
                    "chmod +x \"$installer\"; " +
                    "\"$installer\"%s > \"$log\" 2>&1 || { rc=$?; echo \"ZCenter installer failed, tail of $log:\"; tail -n 200 \"$log\"; exit $rc; }";
    /**
     * Tries up to six times, each inspection limited to 120 seconds and followed by a 20 second
     * pause, so it can run about 840 seconds. It succeeds on the first run that exits 0 with no
     * standalone NG word. Otherwise it prints the last output and exits 1. set +e stops nonzero
     * grep or timeout results from ending the loop early.
     */
    private static final String HEALTH_CHECK_SCRIPT =
            "set +e; " +
                    "command -v cmp-ctl >/dev/null 2>&1 || { echo 'cmp-ctl not found'; exit 1; }; " +
                    "command -v timeout >/dev/null 2>&1 || { echo 'timeout not found'; exit 1; }; " +
                    "last=''; " +
                    "for i in $(seq 1 6); do " +
                    "last=$(timeout 120 cmp-ctl inspection 2>&1); rc=$?; " +
                    "printf '%s\\n' \"$last\" | grep -Eq '(^|[[:space:]])NG([[:space:]]|$)'; has_ng=$?; " +
                    "if [ $rc -eq 0 ] && [ $has_ng -ne 0 ]; then printf '%s\\n' \"$last\"; exit 0; fi; " +
                    "sleep 20; " +
                    "done; " +
                    "printf '%s\\n' \"$last\"; exit 1";

    @Override
    public String getServiceType() {
        return "ZCenter";
    }

    @Override
    protected String getSshUsername() {
        return SSH_USERNAME;
    }

    @Override
    protected String getSshPassword() {
        return SSH_PASSWORD;
    }

    @Override
    public void install(String managementIp) {
        // Defaults to the zh_CN installer language, which adds no installer option.
        install(managementIp, "zh_CN");
    }

    public void install(String managementIp, String language) {
        // The installer is given up to 3600 seconds.
        runSshOrFail(managementIp, buildInstallScript(language), 3600, "install ZCenter");
    }

    @Override
    public void checkHealth(String managementIp, Completion completion) {
        // This SSH timeout comes from global config. If it is shorter than the script's retry loop
        // of up to about 840 seconds, the later retries cannot run.
        runSshOrFail(managementIp, HEALTH_CHECK_SCRIPT,
                PlatformServiceGlobalConfig.ZCENTER_HEALTH_CHECK_TIMEOUT.value(Integer.class), "check ZCenter health");
        // This method calls only completion.success, and only after runSshOrFail has returned.
        completion.success();
    }

    @Override
    public String getVersion(String managementIp) {
        // Uses runSsh and checks the return code here, so the error names the VM and includes the
        // output summary.
        SshResult result = runSsh(managementIp, "cmp-ctl version", 120);
        if (result.getReturnCode() != 0) {
            throw Platform.operr("failed to get ZCenter version from VM[%s]: %s", managementIp, summarize(result)).toException();
        }
        return parseVersion(result.getStdout());
    }

    /**
     * A null language is accepted and treated like zh_CN, giving no extra option. Only en_US
     * appends ' -I en_US' after the installer path, and any other value is rejected before a
     * script is built.
     */
    public static String buildInstallScript(String language) {
        if (language != null && !"zh_CN".equals(language) && !"en_US".equals(language)) {
            throw new IllegalArgumentException(String.format("unsupported ZCenter language[%s]", language));
        }
        String languageArgument = "en_US".equals(language) ? " -I en_US" : "";
        return String.format(INSTALL_SCRIPT_TEMPLATE, languageArgument);
    }

    public static String parseVersion(String output) {
        // Null or whitespace-only output fails early with its own message.
        if (output == null || output.trim().isEmpty()) {
            throw Platform.operr("failed to parse ZCenter version: empty output").toException();
        }

        Matcher matcher = VERSION_PATTERN.matcher(output);
        if (!matcher.find()) {
            throw Platform.operr("failed to parse ZCenter version from output[%s]", output).toException();
        }
        // If several lines match, only the first Version line counts.
        return matcher.group(1);
    }

    @Override
    public PlatformServiceBackupResult backup(String instanceUuid, String managementIp, String localBackupDir) {
        // A 5 second port probe fails fast before the two hour backup command is attempted.
        checkSshReachable(managementIp);

        SshResult result = runSsh(managementIp, BACKUP_SCRIPT, BACKUP_TIMEOUT_SECONDS);
        if (result.getReturnCode() != 0) {
            throwBackupFailure(managementIp, result, "run cmp-ctl backUp");
        }

        // Even with exit code 0, a missing marker line leaves the artifact directory unknown, so
        // the backup fails.
        String remoteBackupPath = parseMarker(result.getStdout());
        if (remoteBackupPath == null) {
            throwBackupFailure(managementIp, result, "parse ZCenter backup path");
        }

        String namespace = normalizeLocalArchiveNamespace(instanceUuid);
        File localDir = new File(localBackupDir, namespace);
        ensureLocalBackupDirWritable(localDir);

        // For instance uuid 'ab 12' and remote path /cmp/backup/b1, this gives
        // zcenter-backup-ab_12-<yyyyMMddHHmmss>-b1.tar.gz inside localBackupDir/ab_12.
        String archiveName = String.format("%s%s-%s-%s%s", LOCAL_ARCHIVE_PREFIX, namespace, currentTime(),
                PathUtil.fileName(remoteBackupPath), LOCAL_ARCHIVE_SUFFIX);
        String localArchivePath = PathUtil.join(localDir.getAbsolutePath(), archiveName);
        File localArchive = new File(localArchivePath);
        // The download lands in a .tmp sibling and is renamed only once it is complete, so a
        // partial file never carries the final .tar.gz name.
        File temporaryArchive = new File(localArchivePath + LOCAL_ARCHIVE_TMP_SUFFIX);
        // The archive is built beside the backup directory on the VM, for example
        // /cmp/backup/zcenter-backup-...-b1.tar.gz.
        String remoteArchivePath = buildRemoteArchivePath(remoteBackupPath, archiveName);

        try {
            // Clears a .tmp left by an earlier attempt with the same name before scp writes to it.
            FileUtils.deleteQuietly(temporaryArchive);

            createRemoteArchive(managementIp, remoteBackupPath, remoteArchivePath);
            downloadRemoteArchive(managementIp, remoteArchivePath, temporaryArchive);
            moveToFinalArchive(temporaryArchive, localArchive);
        } catch (OperationFailureException e) {
            cleanupAfterTransferFailure(managementIp, remoteBackupPath, remoteArchivePath, localDir, temporaryArchive);
            throw e;
        } catch (Exception e) {
            cleanupAfterTransferFailure(managementIp, remoteBackupPath, remoteArchivePath, localDir, temporaryArchive);
            throw Platform.operr("failed to transfer ZCenter backup[%s] from VM[%s] to local path[%s]: %s",
                    remoteBackupPath, managementIp, localArchivePath, e.getMessage()).toException();
        }

        // The finally block removes the VM backup and tarball after success, and also when hashing
        // or building the result throws. The local archive is kept in both cases.
        try {
            PlatformServiceBackupResult backupResult = new PlatformServiceBackupResult();
            backupResult.setRemoteBackupPath(remoteBackupPath);
            backupResult.setLocalArchivePath(localArchivePath);
            backupResult.setSize(localArchive.length());
            backupResult.setSha256(sha256(localArchive));

            // Pruning runs only after the new archive is renamed and hashed, so a failed transfer
            // never deletes the previous archive.
            cleanupLocalBackupsBestEffort(localDir, localArchive);
            return backupResult;
        } finally {
            cleanupRemoteBackupBestEffort(managementIp, remoteBackupPath, remoteArchivePath);
        }
    }

    private void checkSshReachable(String managementIp) {
        if (!NetworkUtils.isRemotePortOpen(managementIp, getSshPort(), (int) TimeUnit.SECONDS.toMillis(5))) {
            throw Platform.operr("failed to connect to ZCenter service VM for platform service[%s] on VM[%s]: SSH port[%s] is not open",
                    getServiceType(), managementIp, getSshPort()).toException();
        }
    }

    private void createRemoteArchive(String managementIp, String remoteBackupPath, String remoteArchivePath) {
        File remoteBackup = new File(remoteBackupPath);
        String parent = remoteBackup.getParent();
        String name = remoteBackup.getName();
        // Both paths are checked before any shell command. The backup must sit under /cmp/backup/,
        // and the archive must start with /cmp/backup/zcenter-backup-, which holds only when the
        // backup's parent is /cmp/backup itself. For example, /cmp/backup/x/b1 gives
        // /cmp/backup/x/zcenter-backup-... and is rejected.
        if (parent == null || name.isEmpty() || !remoteBackupPath.startsWith("/cmp/backup/")) {
            throw Platform.operr("invalid ZCenter backup path[%s]", remoteBackupPath).toException();
        }
        if (!remoteArchivePath.startsWith("/cmp/backup/" + LOCAL_ARCHIVE_PREFIX)
                || !remoteArchivePath.endsWith(LOCAL_ARCHIVE_SUFFIX)) {
            throw Platform.operr("invalid ZCenter backup archive path[%s]", remoteArchivePath).toException();
        }

        // Every argument is shell-quoted. The rm clears a stale archive of the same name, and tar
        // -C parent stores just the directory name, so the tarball unpacks to one top-level
        // folder.
        String command = String.format("rm -f -- %s; tar -C %s -czf %s %s",
                Ssh.shellQuote(remoteArchivePath),
                Ssh.shellQuote(parent),
                Ssh.shellQuote(remoteArchivePath),
                Ssh.shellQuote(name));
        SshResult result = runSsh(managementIp, command, TRANSFER_TIMEOUT_SECONDS);
        if (result.getReturnCode() != 0) {
            throwBackupFailure(managementIp, result, "create remote ZCenter backup archive");
        }
    }

    private void downloadRemoteArchive(String managementIp, String remoteArchivePath, File temporaryArchive) {
        SshResult result = scpDownload(managementIp, remoteArchivePath, temporaryArchive.getAbsolutePath(),
                TRANSFER_TIMEOUT_SECONDS);
        if (result.getReturnCode() != 0) {
            throwBackupFailure(managementIp, result, "download remote ZCenter backup archive");
        }

        // A zero exit code is not enough: the file must also exist as a regular file with nonzero
        // length.
        if (!temporaryArchive.isFile() || temporaryArchive.length() <= 0) {
            throw Platform.operr("downloaded ZCenter backup archive[%s] is empty", temporaryArchive.getAbsolutePath()).toException();
        }
    }

    private void ensureLocalBackupDirWritable(File localDir) {
        try {
            // forceMkdir creates missing parents and does nothing when the directory already
            // exists. The checks below confirm the result is a directory this process can write
            // to.
            FileUtils.forceMkdir(localDir);
        } catch (Exception e) {
            throw Platform.operr("failed to create local ZCenter backup directory[%s]: %s", localDir.getAbsolutePath(), e.getMessage()).toException();
        }

        if (!localDir.isDirectory()) {
            throw Platform.operr("local ZCenter backup path[%s] is not a directory", localDir.getAbsolutePath()).toException();
        }
        if (!Files.isWritable(localDir.toPath())) {
            throw Platform.operr("local ZCenter backup directory[%s] is not writable", localDir.getAbsolutePath()).toException();
        }
    }

    private String buildRemoteArchivePath(String remoteBackupPath, String archiveName) {
        // Uses the same parent as createRemoteArchive so the archive sits beside the backup
        // directory. A path with no parent, such as a bare name, is rejected.
        String parent = new File(remoteBackupPath).getParent();
        if (parent == null) {
            throw Platform.operr("invalid ZCenter backup path[%s]", remoteBackupPath).toException();
        }
        return PathUtil.join(parent, archiveName);
    }

    private void cleanupAfterTransferFailure(String managementIp, String remoteBackupPath, String remoteArchivePath,
                                             File localDir, File temporaryArchive) {
        cleanupLocalTemporaryBackups(localDir, temporaryArchive);
        cleanupRemoteBackupQuietly(managementIp, remoteBackupPath, remoteArchivePath);
    }

    private void cleanupLocalTemporaryBackups(File localDir, File temporaryArchive) {
        // The exact tmp file is removed first, then any other *.tar.gz.tmp in the directory.
        // Failures are only logged, so the transfer error is what the caller sees.
        if (temporaryArchive != null && temporaryArchive.exists() && !FileUtils.deleteQuietly(temporaryArchive)) {
            logger.warn(String.format("failed to cleanup local temporary ZCenter backup archive[%s]",
                    temporaryArchive.getAbsolutePath()));
        }

        File[] files = localDir.listFiles(f -> f.isFile()
                && f.getName().startsWith(LOCAL_ARCHIVE_PREFIX)
                && f.getName().endsWith(LOCAL_ARCHIVE_SUFFIX + LOCAL_ARCHIVE_TMP_SUFFIX));
        // listFiles returns null when the directory is missing or cannot be read.
        if (files == null) {
            return;
        }

        for (File file : files) {
            try {
                FileUtils.forceDelete(file);
            } catch (Exception e) {
                logger.warn(String.format("failed to cleanup local temporary ZCenter backup archive[%s]: %s",
                        file.getAbsolutePath(), e.getMessage()));
            }
        }
    }

    private void cleanupLocalBackups(File localDir, File currentArchive) {
        // Keeps only the current archive: every other prefixed .tar.gz or .tar.gz.tmp in this
        // instance's folder is deleted. The first deletion failure throws and leaves the remaining
        // files in place.
        File[] files = localDir.listFiles(f -> f.isFile() && f.getName().startsWith(LOCAL_ARCHIVE_PREFIX)
                && (f.getName().endsWith(LOCAL_ARCHIVE_SUFFIX) || f.getName().endsWith(LOCAL_ARCHIVE_SUFFIX + LOCAL_ARCHIVE_TMP_SUFFIX)));
        if (files == null) {
            return;
        }

        String currentPath = currentArchive.getAbsolutePath();
        for (File file : files) {
            // Compares absolute paths because the listed File objects are separate instances from
            // currentArchive.
            if (currentPath.equals(file.getAbsolutePath())) {
                continue;
            }

            try {
                FileUtils.forceDelete(file);
            } catch (Exception e) {
                throw Platform.operr("failed to cleanup old local ZCenter backup archive[%s]: %s",
                        file.getAbsolutePath(), e.getMessage()).toException();
            }
        }
    }

    private void cleanupLocalBackupsBestEffort(File localDir, File currentArchive) {
        // OperationFailureException is logged with its error details and any other Exception with
        // its message. Nothing propagates, so a finished backup is still returned.
        try {
            cleanupLocalBackups(localDir, currentArchive);
        } catch (OperationFailureException e) {
            logger.warn(String.format("failed to cleanup old local ZCenter backup archives in directory[%s]: %s",
                    localDir.getAbsolutePath(), e.getErrorCode().getDetails()));
        } catch (Exception e) {
            logger.warn(String.format("failed to cleanup old local ZCenter backup archives in directory[%s]: %s",
                    localDir.getAbsolutePath(), e.getMessage()));
        }
    }

    private void cleanupRemoteBackup(String managementIp, String remoteBackupPath, String remoteArchivePath) {
        // The shell case patterns limit deletion. The archive is removed only when it matches
        // /cmp/backup/zcenter-backup-*.tar.gz. The backup directory is removed only under
        // /cmp/backup/, and otherwise the script exits 0 without deleting it.
        String command = String.format(
                "backup_path=%s; archive_path=%s; " +
                        "case \"$archive_path\" in /cmp/backup/zcenter-backup-*.tar.gz) rm -f -- \"$archive_path\";; *) ;; esac; " +
                        "case \"$backup_path\" in /cmp/backup/*) rm -rf -- \"$backup_path\";; *) exit 0;; esac",
                Ssh.shellQuote(remoteBackupPath),
                Ssh.shellQuote(remoteArchivePath));
        // Removal is given 300 seconds.
        SshResult result = runSsh(managementIp, command, 300);
        if (result.getReturnCode() != 0) {
            throwBackupFailure(managementIp, result, "cleanup remote ZCenter backup");
        }
    }

    private void cleanupRemoteBackupQuietly(String managementIp, String remoteBackupPath, String remoteArchivePath) {
        // Used on the transfer failure path. Operation failures are logged as warnings so the
        // original transfer error is the one rethrown.
        try {
            cleanupRemoteBackup(managementIp, remoteBackupPath, remoteArchivePath);
        } catch (OperationFailureException e) {
            logger.warn(String.format("failed to cleanup remote ZCenter backup[%s] on VM[%s] after transfer failure: %s",
                    remoteBackupPath, managementIp, e.getErrorCode().getDetails()));
        }
    }

    private void cleanupRemoteBackupBestEffort(String managementIp, String remoteBackupPath, String remoteArchivePath) {
        // Used from the finally block of backup. Any Exception is logged, so cleanup cannot turn a
        // finished backup into a failure.
        try {
            cleanupRemoteBackup(managementIp, remoteBackupPath, remoteArchivePath);
        } catch (OperationFailureException e) {
            logger.warn(String.format("failed to cleanup remote ZCenter backup[%s] on VM[%s]: %s",
                    remoteBackupPath, managementIp, e.getErrorCode().getDetails()));
        } catch (Exception e) {
            logger.warn(String.format("failed to cleanup remote ZCenter backup[%s] on VM[%s]: %s",
                    remoteBackupPath, managementIp, e.getMessage()));
        }
    }

    private String currentTime() {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe, so no
        // instance is shared between calls.
        return new SimpleDateFormat(LOCAL_ARCHIVE_TIME_FORMAT).format(new Date());
    }

    private void moveToFinalArchive(File temporaryArchive, File localArchive) throws Exception {
        try {
            // ATOMIC_MOVE is tried first. Where the file system rejects it, the move is repeated
            // without it and still replaces an existing file of the same name.
            Files.move(temporaryArchive.toPath(), localArchive.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(temporaryArchive.toPath(), localArchive.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private String sha256(File file) {
        try (InputStream input = Files.newInputStream(file.toPath())) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Uses a 1 MiB buffer. read returns -1 only at end of stream, so a zero-length read
            // just loops again.
            byte[] buffer = new byte[1024 * 1024];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            throw Platform.operr("failed to calculate sha256 of ZCenter backup archive[%s]: %s",
                    file.getAbsolutePath(), e.getMessage()).toException();
        }
    }

    private String toHex(byte[] bytes) {
        // Each byte becomes two hex digits. For example, byte -89 masks to 167, 167 >>> 4 is 10
        // giving 'a', and 167 & 0x0F is 7 giving '7', so 'a7'. A 32-byte SHA-256 digest therefore
        // yields 64 characters.
        char[] value = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            value[i * 2] = HEX[b >>> 4];
            value[i * 2 + 1] = HEX[b & 0x0F];
        }
        return new String(value);
    }

    private String normalizeLocalArchiveNamespace(String instanceUuid) {
        if (instanceUuid == null || instanceUuid.trim().isEmpty()) {
            throw Platform.operr("ZCenter backup instance uuid is empty").toException();
        }
        // Trims, then replaces every character other than letters, digits, dot, underscore and
        // hyphen with '_'. For example, 'ab/c d' becomes 'ab_c_d', so the value cannot add path
        // separators to the folder or archive name.
        return instanceUuid.trim().replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private String parseMarker(String output) {
        if (output == null) {
            return null;
        }

        Matcher matcher = MARKER_PATTERN.matcher(output);
        String value = null;
        // Walks every match and keeps the last, so the line printed at the end of BACKUP_SCRIPT
        // wins over any marker-like line earlier in the backUp output. The method returns null
        // only when output is null or holds no marker.
        while (matcher.find()) {
            value = matcher.group(1).trim();
        }
        return value;
    }

    private void throwBackupFailure(String managementIp, SshResult result, String action) {
        // Always throws, so code after a call runs only when the checked condition held. The
        // message combines the action, service type, VM and the summarize output.
        throw Platform.operr("failed to %s for platform service[%s] on VM[%s]: %s",
                action, getServiceType(), managementIp, summarize(result)).toException();
    }
}
