/*
 * Turns a stored platform service package record into the object returned by the API, adding
 * details the record does not hold. valueOf copies the plain fields, then fills in three derived
 * groups in order: backup storage details from database queries, live progress from the latest
 * progress report of the package's active API call, and an upload URL read from a system tag. The
 * derived steps read fields that earlier setters filled, so the order of calls in valueOf matters.
 * __example__ supplies a fixed sample instance.
 */
package org.fenlario.platformservice.api;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.fenlario.core.Platform;
import org.fenlario.core.db.Q;
import org.fenlario.core.progress.ActionProgressService;
import org.fenlario.header.configuration.PythonClassInventory;
import org.fenlario.header.core.progress.TaskProgressInventory;
import org.fenlario.header.image.ImageBackupStorageRefVO;
import org.fenlario.header.image.ImageBackupStorageRefVO_;
import org.fenlario.header.image.ImageStatus;
import org.fenlario.header.query.Unqueryable;
import org.fenlario.header.search.Inventory;
import org.fenlario.header.storage.backup.BackupStorageAO_;
import org.fenlario.header.storage.backup.BackupStorageVO;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.platformservice.PlatformServicePackageVO;
import org.fenlario.platformservice.PlatformServiceSystemTags;
import org.fenlario.storage.ceph.backup.CephBackupStorageVO;
import org.fenlario.storage.ceph.backup.CephBackupStorageVO_;

@Inventory(mappingVOClass = PlatformServicePackageVO.class)
@PythonClassInventory
public class PlatformServicePackageInventory implements Serializable {
    private String uuid;
    private String name;
    private String description;

    private String serviceType;
    private String artifactType;
    private String imageUuid;
    /**
     * Copied from the record, but applyBackupStorageInfo may fill it from the image's backup
     * storage references when the record leaves it null.
     */
    @Unqueryable
    private String backupStorageUuid;
    @Unqueryable
    private String backupStorageFsid;
    @Unqueryable
    private String backupStorageType;

    private String status;
    private String version;
    /**
     * This field and the progress fields after it are never copied from the record; applyProgress
     * derives them from a progress report or from status.
     */
    private String operationState;
    private String currentStage;
    private Integer currentStageIndex;
    private Integer totalStages;
    private Integer progress;
    private String currentStep;
    private String lastError;

    @Unqueryable
    private String uploadFileUrl;
    private Timestamp createDate;
    private Timestamp lastOpDate;

    /**
     * Each call runs database queries and a progress lookup, so the object is not a pure copy of
     * the record.
     */
    public static PlatformServicePackageInventory valueOf(PlatformServicePackageVO vo) {
        PlatformServicePackageInventory inv = new PlatformServicePackageInventory();
        inv.setUuid(vo.getUuid());
        inv.setName(vo.getName());
        inv.setDescription(vo.getDescription());
        inv.setServiceType(vo.getServiceType());
        inv.setArtifactType(vo.getArtifactType());
        inv.setImageUuid(vo.getImageUuid());
        inv.setBackupStorageUuid(vo.getBackupStorageUuid());
        // Must come after setImageUuid and setBackupStorageUuid, because the lookup reads both
        // fields.
        inv.applyBackupStorageInfo();
        inv.setStatus(vo.getStatus());
        inv.setVersion(vo.getVersion());
        inv.setLastError(vo.getLastError());
        inv.setCreateDate(vo.getCreateDate());
        inv.setLastOpDate(vo.getLastOpDate());
        // Must come after setStatus: when no progress report exists, the fallback chooses its
        // values by the status field.
        inv.applyProgress(vo.getActiveApiId());
        inv.applyUploadFileUrl(vo);
        return inv;
    }

    /**
     * Keeps the collection's iteration order and converts each record separately, so every element
     * repeats the queries and the progress lookup.
     */
    public static List<PlatformServicePackageInventory> valueOf(Collection<PlatformServicePackageVO> vos) {
        List<PlatformServicePackageInventory> invs = new ArrayList<>(vos.size());
        for (PlatformServicePackageVO vo : vos) {
            invs.add(valueOf(vo));
        }
        return invs;
    }

    /**
     * Reads the keys "operationState", "stage" and "progress" from the report's opaque map. The
     * stage counters and the step text come from the report itself. Example: a report with
     * currentStep 2, totalStep 5, content "pulling image" and opaque
     * {"stage":"Deploy","progress":"40"} gives currentStageIndex 2, totalStages 5, currentStage
     * "Deploy", progress 40 and currentStep "pulling image".
     */
    private void applyProgress(String activeApiId) {
        TaskProgressInventory progress = latestProgress(activeApiId);
        if (progress == null) {
            applyDefaultProgress();
            return;
        }

        Map<String, Object> opaque = progress.getOpaque();
        setOperationState(getString(opaque, "operationState"));
        setCurrentStage(getString(opaque, "stage"));
        setCurrentStageIndex(toInt(progress.getCurrentStep()));
        setTotalStages(toInt(progress.getTotalStep()));
        setProgress(getInteger(opaque, "progress"));
        setCurrentStep(progress.getContent());
    }

    /**
     * Returns null when there is no active API id or when no report is found for it. Otherwise it
     * picks the report with the largest lastOpTime, which is the most recently updated one.
     */
    private TaskProgressInventory latestProgress(String activeApiId) {
        if (activeApiId == null) {
            return null;
        }
        return ActionProgressService.findProgressesByApiId(activeApiId).stream()
                .max(Comparator.comparingLong(TaskProgressInventory::getLastOpTime))
                .orElse(null);
    }

    /**
     * Only "Uploaded", "UploadFailed", "Uploading", "Deploying" and "Deleting" set anything here.
     * For any other status, or a null status, every progress field stays null.
     */
    private void applyDefaultProgress() {
        if ("Uploaded".equals(status)) {
            setOperationState("Succeeded");
            setCurrentStage("Uploaded");
            setProgress(100);
            setCurrentStep("qcow2 imported");
        } else if ("UploadFailed".equals(status)) {
            setOperationState("Failed");
            setCurrentStage("UploadFailed");
            setProgress(100);
            setCurrentStep("upload failed");
        } else if ("Uploading".equals(status)
                || "Deploying".equals(status)
                || "Deleting".equals(status)) {
            // The in-progress statuses give only a state and a 0 percent progress; stage and step
            // text stay null.
            setOperationState("Running");
            setProgress(0);
        }
    }

    /**
     * Reads the status from the record rather than from the field, so this step does not depend on
     * the order of the setters in valueOf.
     */
    private void applyUploadFileUrl(PlatformServicePackageVO vo) {
        if (!"Uploading".equals(vo.getStatus())) {
            return;
        }

        setUploadFileUrl(PlatformServiceSystemTags.UPLOAD_URL.getTokenByResourceUuid(vo.getUuid(),
                PlatformServiceSystemTags.UPLOAD_URL_TOKEN));
    }

    private void applyBackupStorageInfo() {
        // The lookup runs only when the record names no backup storage but does name an image.
        // When the record names one, it is used as is.
        if (backupStorageUuid == null && imageUuid != null) {
            List<String> backupStorageUuids = Q.New(ImageBackupStorageRefVO.class)
                    .select(ImageBackupStorageRefVO_.backupStorageUuid)
                    .eq(ImageBackupStorageRefVO_.imageUuid, imageUuid)
                    .eq(ImageBackupStorageRefVO_.status, ImageStatus.Ready)
                    .limit(2)
                    .listValues();
            backupStorageUuid = backupStorageUuids.size() == 1 ? backupStorageUuids.get(0) : null;
        }

        // Clears both derived fields so that a package with no known storage reports neither type
        // nor fsid.
        if (backupStorageUuid == null) {
            backupStorageType = null;
            backupStorageFsid = null;
            return;
        }

        backupStorageType = Q.New(BackupStorageVO.class)
                .select(BackupStorageAO_.type)
                .eq(ResourceVO_.uuid, backupStorageUuid)
                .findValue();
        // The second query runs only for the type "Ceph". For example, a storage of type "Ceph"
        // gets its fsid from the Ceph table, and any other type gets null.
        backupStorageFsid = "Ceph".equals(backupStorageType) ?
                Q.New(CephBackupStorageVO.class).select(CephBackupStorageVO_.fsid).eq(ResourceVO_.uuid, backupStorageUuid).findValue() : null;
    }

    /**
     * A null map or a missing key yields null. Any other value is turned into text, so a number 3
     * becomes "3".
     */
    private static String getString(Map<String, Object> opaque, String key) {
        Object value = opaque == null ? null : opaque.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * A Number is truncated by intValue (42.9 becomes 42). Any other value is parsed as text ("40"
     * becomes 40), and text that is not a number, such as "abc", yields null instead of throwing.
     */
    private static Integer getInteger(Map<String, Object> opaque, String key) {
        Object value = opaque == null ? null : opaque.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? null : Integer.valueOf(String.valueOf(value));
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

    /**
     * Clamps large values to Integer.MAX_VALUE instead of letting the cast wrap; for example,
     * 3000000000 becomes 2147483647.
     */
    private static Integer toInt(long value) {
        return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) value;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getArtifactType() {
        return artifactType;
    }

    public void setArtifactType(String artifactType) {
        this.artifactType = artifactType;
    }

    public String getImageUuid() {
        return imageUuid;
    }

    public void setImageUuid(String imageUuid) {
        this.imageUuid = imageUuid;
    }

    public String getBackupStorageUuid() {
        return backupStorageUuid;
    }

    public void setBackupStorageUuid(String backupStorageUuid) {
        this.backupStorageUuid = backupStorageUuid;
    }

    public String getBackupStorageFsid() {
        return backupStorageFsid;
    }

    public void setBackupStorageFsid(String backupStorageFsid) {
        this.backupStorageFsid = backupStorageFsid;
    }

    public String getBackupStorageType() {
        return backupStorageType;
    }

    public void setBackupStorageType(String backupStorageType) {
        this.backupStorageType = backupStorageType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOperationState() {
        return operationState;
    }

    public void setOperationState(String operationState) {
        this.operationState = operationState;
    }

    public String getCurrentStage() {
        return currentStage;
    }

    public void setCurrentStage(String currentStage) {
        this.currentStage = currentStage;
    }

    public Integer getCurrentStageIndex() {
        return currentStageIndex;
    }

    public void setCurrentStageIndex(Integer currentStageIndex) {
        this.currentStageIndex = currentStageIndex;
    }

    public Integer getTotalStages() {
        return totalStages;
    }

    public void setTotalStages(Integer totalStages) {
        this.totalStages = totalStages;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public String getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(String currentStep) {
        this.currentStep = currentStep;
    }

    public String getLastError() {
        return lastError;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public String getUploadFileUrl() {
        return uploadFileUrl;
    }

    public void setUploadFileUrl(String uploadFileUrl) {
        this.uploadFileUrl = uploadFileUrl;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }

    public Timestamp getLastOpDate() {
        return lastOpDate;
    }

    public void setLastOpDate(Timestamp lastOpDate) {
        this.lastOpDate = lastOpDate;
    }

    /**
     * Builds a fixed sample in the "Uploaded" state with a Ceph backup storage, ids from
     * Platform.getUuid and a constant timestamp. It sets the fields directly and runs none of the
     * queries or lookups that valueOf performs.
     */
    public static PlatformServicePackageInventory __example__() {
        PlatformServicePackageInventory inv = new PlatformServicePackageInventory();
        inv.setUuid(Platform.getUuid());
        inv.setName("zlr-package");
        inv.setServiceType("ZLR");
        inv.setArtifactType("Qcow2");
        inv.setImageUuid(Platform.getUuid());
        inv.setBackupStorageUuid(Platform.getUuid());
        inv.setBackupStorageFsid(Platform.getUuid());
        inv.setBackupStorageType("Ceph");
        inv.setStatus("Uploaded");
        inv.setOperationState("Succeeded");
        inv.setProgress(100);
        inv.setUploadFileUrl("http://127.0.0.1:8001/imagestore/file/direct/upload");
        inv.setCreateDate(new Timestamp(1510669257141L));
        inv.setLastOpDate(new Timestamp(1510669257141L));
        return inv;
    }
}
