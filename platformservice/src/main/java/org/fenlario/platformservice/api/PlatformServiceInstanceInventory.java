/*
 * Builds the view of a platform service instance that is returned through the API, combining the
 * stored record with live progress. valueOf copies the persisted columns and then passes the
 * instance's active API id to applyProgress. applyProgress looks up the progress records held for
 * that id and fills operationState, stage, step counts, percentage and step text from the newest
 * record. With no id or no record, applyDefaultProgress infers operationState and progress from
 * state alone. The collection overload maps each record through the single one, and __example__
 * builds a sample without the database.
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
import org.fenlario.core.progress.ActionProgressService;
import org.fenlario.header.configuration.PythonClassInventory;
import org.fenlario.header.core.progress.TaskProgressInventory;
import org.fenlario.header.search.Inventory;
import org.fenlario.platformservice.PlatformServiceInstanceVO;

@Inventory(mappingVOClass = PlatformServiceInstanceVO.class)
@PythonClassInventory
public class PlatformServiceInstanceInventory implements Serializable {
    private String uuid;
    private String name;
    private String description;
    private String serviceType;
    private String packageUuid;
    private String vmInstanceUuid;
    private String state;
    private String healthStatus;
    private String version;
    /**
     * The fields from operationState through currentStep are not read from the VO. applyProgress
     * derives them, and they stay null when neither a progress record nor the state supplies a
     * value.
     */
    private String operationState;
    private String currentStage;
    private Integer currentStageIndex;
    private Integer totalStages;
    private Integer progress;
    private String currentStep;
    private String lastError;
    private Timestamp lastHealthCheckTime;
    private Timestamp createDate;
    private Timestamp lastOpDate;

    public static PlatformServiceInstanceInventory valueOf(PlatformServiceInstanceVO vo) {
        PlatformServiceInstanceInventory inv = new PlatformServiceInstanceInventory();
        inv.uuid = vo.getUuid();
        inv.name = vo.getName();
        inv.description = vo.getDescription();
        inv.serviceType = vo.getServiceType();
        inv.packageUuid = vo.getPackageUuid();
        inv.vmInstanceUuid = vo.getVmInstanceUuid();
        inv.state = vo.getState();
        inv.healthStatus = vo.getHealthStatus();
        inv.version = vo.getVersion();
        inv.lastError = vo.getLastError();
        inv.lastHealthCheckTime = vo.getLastHealthCheckTime();
        inv.createDate = vo.getCreateDate();
        inv.lastOpDate = vo.getLastOpDate();
        // Must come after state is copied, because the fallback in applyDefaultProgress reads
        // state.
        inv.applyProgress(vo.getActiveApiId());
        return inv;
    }

    public static List<PlatformServiceInstanceInventory> valueOf(Collection<PlatformServiceInstanceVO> vos) {
        // Presized to the input and filled in the collection's iteration order, one inventory per
        // VO.
        List<PlatformServiceInstanceInventory> invs = new ArrayList<>(vos.size());
        for (PlatformServiceInstanceVO vo : vos) {
            invs.add(valueOf(vo));
        }
        return invs;
    }

    /**
     * The latest progress the manager reported under the operation's API id wins; an instance
     * with no operation in flight shows what its state implies.
     */
    private void applyProgress(String activeApiId) {
        // When several records share the API id, the one with the largest lastOpTime is used. A
        // null id or an empty result leaves latest null and triggers the fallback.
        TaskProgressInventory latest = activeApiId == null ? null : ActionProgressService.findProgressesByApiId(activeApiId)
                .stream().max(Comparator.comparingLong(TaskProgressInventory::getLastOpTime)).orElse(null);
        if (latest == null) {
            applyDefaultProgress();
            return;
        }

        Map<String, Object> opaque = latest.getOpaque();
        // A missing opaque map or a missing key gives null; any other value is turned into text
        // with String.valueOf.
        operationState = opaque == null || opaque.get("operationState") == null ? null : String.valueOf(opaque.get("operationState"));
        currentStage = opaque == null || opaque.get("stage") == null ? null : String.valueOf(opaque.get("stage"));
        // Set only when the value is a Number and truncated by intValue, e.g. 42.9 becomes 42. A
        // String such as "42" gives null.
        progress = opaque != null && opaque.get("progress") instanceof Number ? ((Number) opaque.get("progress")).intValue() : null;
        // Step counts are capped at Integer.MAX_VALUE before the cast, so for example 3000000000
        // reads as 2147483647 instead of wrapping. These and currentStep are filled even when
        // opaque is null.
        currentStageIndex = (int) Math.min(latest.getCurrentStep(), Integer.MAX_VALUE);
        totalStages = (int) Math.min(latest.getTotalStep(), Integer.MAX_VALUE);
        currentStep = latest.getContent();
    }

    /**
     * Covers four states only. Deployed and DeployFailed report a finished operation with progress
     * 100, while Deploying and Undeploying report Running with 0. Any other state leaves
     * operationState and progress null, and the stage and step fields are never set here.
     */
    private void applyDefaultProgress() {
        if ("Deployed".equals(state)) {
            operationState = "Succeeded";
            progress = 100;
        } else if ("DeployFailed".equals(state)) {
            operationState = "Failed";
            progress = 100;
        } else if ("Deploying".equals(state) || "Undeploying".equals(state)) {
            operationState = "Running";
            progress = 0;
        }
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getPackageUuid() {
        return packageUuid;
    }

    public String getVmInstanceUuid() {
        return vmInstanceUuid;
    }

    public String getState() {
        return state;
    }

    public String getHealthStatus() {
        return healthStatus;
    }

    public String getVersion() {
        return version;
    }

    public String getOperationState() {
        return operationState;
    }

    public String getCurrentStage() {
        return currentStage;
    }

    public Integer getCurrentStageIndex() {
        return currentStageIndex;
    }

    public Integer getTotalStages() {
        return totalStages;
    }

    public Integer getProgress() {
        return progress;
    }

    public String getCurrentStep() {
        return currentStep;
    }

    public String getLastError() {
        return lastError;
    }

    public Timestamp getLastHealthCheckTime() {
        return lastHealthCheckTime;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public Timestamp getLastOpDate() {
        return lastOpDate;
    }

    /**
     * Builds a sample without touching the database: uuids are fresh on each call, the timestamps
     * are fixed, and description, lastError and all progress fields stay null.
     */
    public static PlatformServiceInstanceInventory __example__() {
        PlatformServiceInstanceInventory inv = new PlatformServiceInstanceInventory();
        inv.uuid = Platform.getUuid();
        inv.name = "zlr";
        inv.serviceType = "ZLR";
        inv.packageUuid = Platform.getUuid();
        inv.vmInstanceUuid = Platform.getUuid();
        inv.state = "Deployed";
        inv.healthStatus = "Healthy";
        inv.version = "1.0.0";
        inv.createDate = new Timestamp(1510669257141L);
        inv.lastOpDate = new Timestamp(1510669257141L);
        return inv;
    }
}
