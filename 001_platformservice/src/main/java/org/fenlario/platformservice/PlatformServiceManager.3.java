package org.fenlario.platformservice;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.core.timeout.TimeHelper;
import org.fenlario.header.AbstractService;
import org.fenlario.header.core.Completion;
import org.fenlario.header.core.NopeCompletion;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.identity.AccountVO;
import org.fenlario.header.identity.AccountVO_;
import org.fenlario.header.managementnode.ManagementNodeReadyExtensionPoint;
import org.fenlario.header.message.MessageReply;
import org.fenlario.header.scheduler.APICreateSchedulerTriggerMsg;
import org.fenlario.header.scheduler.SchedulerConstant;
import org.fenlario.header.scheduler.SchedulerTriggerVO;
import org.fenlario.header.scheduler.SchedulerTriggerVO_;
import org.fenlario.header.vm.DestroyVmInstanceMsg;
import org.fenlario.header.vm.VmInstanceConstant;
import org.fenlario.header.vm.VmInstanceInventory;
import org.fenlario.network.service.CollectVmTypeNeedToApplyNetworkServiceExtensionPoint;
import org.fenlario.platformservice.api.APICheckPlatformServiceHealthEvent;
import org.fenlario.platformservice.api.APICheckPlatformServiceHealthMsg;
import org.fenlario.platformservice.api.APIGetPlatformServiceInstancesMsg;
import org.fenlario.platformservice.api.APIGetPlatformServiceInstancesReply;
import org.fenlario.platformservice.api.APIUndeployPlatformServiceEvent;
import org.fenlario.platformservice.api.APIUndeployPlatformServiceMsg;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;
import org.fenlario.platformservice.driver.PlatformServiceDeployContext;
import org.fenlario.platformservice.driver.PlatformServiceDriver;
import org.fenlario.utils.Utils;
import org.fenlario.utils.logging.CLogger;

public class PlatformServiceManager extends AbstractService implements ManagementNodeReadyExtensionPoint, CollectVmTypeNeedToApplyNetworkServiceExtensionPoint {
    static final CLogger logger = Utils.getLogger(PlatformServiceManager.class);
    private static final SecureRandom BOOTSTRAP_TOKEN_RANDOM = new SecureRandom();

    @Autowired
    DatabaseFacade dbf;
    @Autowired
    private TimeHelper timeHelper;

    private PlatformServiceDeployContext buildDeployContext(PlatformServiceInstanceVO instance, VmInstanceInventory vm,
                                                            String managementIp, String mnUsername, String mnPassword) {
        PlatformServiceDeployContext context = new PlatformServiceDeployContext();
        context.setInstanceUuid(instance.getUuid());
        context.setInstanceName(instance.getName());
        context.setServiceType(instance.getServiceType());
        context.setManagementIp(managementIp);
        context.setVmInstanceUuid(vm.getUuid());
        context.setHostUuid(vm.getHostUuid());
        context.setManagementNodeAddress(buildManagementNodeApiAddress());
        context.setManagementNodeUuid(Platform.getManagementServerId());
        // The resolved name is used both in the context and for the password lookup, so a blank
        // mnUsername yields the "admin" account's password, not a lookup by the blank name.
        String managementNodeUsername = resolveManagementNodeUsername(mnUsername);
        context.setManagementNodeUsername(managementNodeUsername);
        context.setManagementNodePassword(resolveManagementNodePassword(managementNodeUsername));
        // A new random token is generated on every call, so building the context again replaces
        // any earlier token.
        context.setBootstrapToken(newBootstrapToken(instance, vm));
        return context;
    }

    private String resolveManagementNodeUsername(String mnUsername) {
        return StringUtils.isBlank(mnUsername) ? "admin" : mnUsername.trim();
    }

    private String resolveManagementNodePassword(String mnUsername) {
        String password = (String) Q.New(AccountVO.class).select(AccountVO_.password)
                .eq(AccountVO_.name, mnUsername).findValue();
        // A missing or blank password is an error, not a fallback. The exception propagates out of
        // buildDeployContext.
        if (StringUtils.isBlank(password)) {
            throw Platform.operr("management node account[%s] password is not found", mnUsername).toException();
        }
        return password;
    }

    private String buildManagementNodeApiAddress() {
        return String.format("http://%s:%s/zstack", normalizeManagementNodeAddress(Platform.getManagementServerVip()),
                Platform.getManagementNodeServicePort());
    }

    // reduces an address to its host: drops the scheme, the path and a port; an address with more than one ':' is kept as IPv6
    private String normalizeManagementNodeAddress(String address) {
        // A blank address, including null, is returned unchanged rather than trimmed.
        if (StringUtils.isBlank(address)) {
            return address;
        }
        String trimmed = address.trim();
        // Only an address with a scheme goes through URL parsing. If parsing fails, the warning is
        // logged and the address falls through to the manual path and port stripping below.
        if (trimmed.contains("://")) {
            try {
                return new URL(trimmed).getHost();
            } catch (MalformedURLException e) {
                logger.warn(String.format("failed to parse management node address[%s], use it directly", address), e);
            }
        }
        int pathIndex = trimmed.indexOf('/');
        if (pathIndex > 0) {
            trimmed = trimmed.substring(0, pathIndex);
        }
        int portIndex = trimmed.indexOf(':');
        if (portIndex > 0 && trimmed.indexOf(':', portIndex + 1) < 0) {
            trimmed = trimmed.substring(0, portIndex);
        }
        return trimmed;
    }

    // token is "<instanceUuid>-<vmUuid>-<64 random hex chars>"
    private static String newBootstrapToken(PlatformServiceInstanceVO instance, VmInstanceInventory vm) {
        byte[] random = new byte[32];
        BOOTSTRAP_TOKEN_RANDOM.nextBytes(random);
        StringBuilder token = new StringBuilder(128);
        token.append(instance.getUuid()).append('-').append(vm.getUuid()).append('-');
        for (byte b : random) {
            // "%02x" on a Java byte prints its unsigned value, so (byte) -1 gives "ff". Every byte
            // therefore adds exactly two characters, and 32 bytes give 64.
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private void updateVersionIfPresent(PlatformServiceInstanceVO vo, String version) {
        if (StringUtils.isNotEmpty(version)) {
            vo.setVersion(version);
        }
    }

    private void refreshVersionIfAvailable(PlatformServiceDriver driver, PlatformServiceInstanceVO vo,
                                           String managementIp) {
        try {
            // A failed or empty version lookup keeps the stored version, and errors are only
            // logged. Only the in-memory record changes; callers decide whether to persist it.
            updateVersionIfPresent(vo, driver.getVersion(managementIp));
        } catch (Exception e) {
            logger.warn(String.format("failed to refresh platform service instance[uuid:%s] version from VM[%s]: %s",
                    vo.getUuid(), managementIp, e.getMessage()));
        }
    }

    private PlatformServiceInstanceVO getDeployingInstance(String instanceUuid) {
        PlatformServiceInstanceVO vo = (PlatformServiceInstanceVO) dbf.findByUuid(instanceUuid,
                PlatformServiceInstanceVO.class);
        if (vo == null) {
            logger.debug(String.format("skip platform service deploy worker because instance[uuid:%s] has been removed",
                    instanceUuid));
            return null;
        }
        // States are compared as strings. Any state other than Deploying makes a worker stop
        // quietly instead of overwriting a concurrent change.
        if (!Objects.equals(vo.getState(), PlatformServiceInstanceState.Deploying.toString())) {
            logger.debug(String.format("skip platform service deploy worker for instance[uuid:%s] in state[%s]",
                    vo.getUuid(), vo.getState()));
            return null;
        }
        return vo;
    }

    /**
     * Same check as getDeployingInstance, but a stale instance becomes an error instead of a null.
     */
    private PlatformServiceInstanceVO getRequiredDeployingInstance(String instanceUuid) {
        PlatformServiceInstanceVO vo = getDeployingInstance(instanceUuid);
        if (vo == null) {
            throw Platform.operr("platform service instance[uuid:%s] is no longer deploying",
                    instanceUuid).toException();
        }
        return vo;
    }

    /**
     * Cleanup only happens while the instance is still Deploying. If it was removed or moved to
     * another state, the caller just gets the original error and neither the record nor the VM is
     * touched.
     */
    private void markDeployFailedAndCleanup(String instanceUuid, String stage, ErrorCode originalError,
                                            ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
        PlatformServiceInstanceVO vo = getDeployingInstance(instanceUuid);
        if (vo == null) {
            completion.fail(originalError);
            return;
        }
        // The state must be set to DeployFailed before cleanup. clearFailedDeploymentVm acts only
        // on instances in that state. The active API id is left set here and cleared once cleanup
        // finishes.
        markDeployFailed(vo, stage, originalError.getDetails());

        final String vmUuid = vo.getVmInstanceUuid();
        // If no VM was created yet there is nothing to destroy. The record is still finalised
        // through the same cleanup step.
        if (vmUuid == null) {
            clearFailedDeploymentVm(instanceUuid, null);
            completion.fail(originalError);
            return;
        }

        cleanupFailedDeploymentVm(instanceUuid, vmUuid, originalError, completion);
    }

    private void cleanupFailedDeploymentVm(String instanceUuid, String vmUuid, ErrorCode originalError,
                                           ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
        DestroyVmInstanceMsg destroyVmMsg = new DestroyVmInstanceMsg();
        destroyVmMsg.setVmInstanceUuid(vmUuid);
        bus.makeLocalServiceId(destroyVmMsg, VmInstanceConstant.SERVICE_ID);
        bus.send(destroyVmMsg, new CloudBusCallBack(completion) {
            @Override
            public void run(MessageReply reply) {
                // A destroy failure is only logged and recorded. The caller always receives the
                // original deployment error, never the cleanup error.
                String cleanupError = reply.isSuccess() ? null : reply.getError().toString();
                if (cleanupError != null) {
                    logger.warn(String.format(
                            "failed to clean up failed platform service instance[uuid:%s, vm:%s]: %s",
                            instanceUuid, vmUuid, cleanupError));
                }
                clearFailedDeploymentVm(instanceUuid, cleanupError);
                completion.fail(originalError);
            }
        });
    }

    final void clearFailedDeploymentVm(String instanceUuid, String cleanupError) {
        PlatformServiceInstanceVO current = (PlatformServiceInstanceVO) dbf.findByUuid(instanceUuid, PlatformServiceInstanceVO.class);
        // The record is re-read because the destroy reply arrives asynchronously. If the instance
        // was removed or left DeployFailed meanwhile, it is not touched.
        if (current == null || !Objects.equals(current.getState(), PlatformServiceInstanceState.DeployFailed.toString())) {
            return;
        }
        // The VM uuid is cleared only after a successful destroy. After a failed destroy it stays
        // on the record, so undeploy can still try to destroy that VM.
        if (cleanupError == null) {
            current.setVmInstanceUuid(null);
            reportInstanceProgress(current, PlatformServiceOperationState.Failed, "CleanupVm",
                    6, 6, 100, "deployment failed; service VM cleaned up", current.getLastError());
        } else {
            reportInstanceProgress(current, PlatformServiceOperationState.Failed, "CleanupVm",
                    6, 6, 100, "deployment failed; failed to clean up service VM",
                    String.format("%s; cleanup error: %s", current.getLastError(), cleanupError));
        }
        current.setActiveApiId(null);
        dbf.updateAndRefresh(current);
    }

    private void markDeployFailed(PlatformServiceInstanceVO vo, String stage, String error) {
        markDeployFailed(vo, stage, error, false);
    }

    final void markDeployFailed(PlatformServiceInstanceVO vo, String stage, String error, boolean clearActiveApiId) {
        vo.setState(PlatformServiceInstanceState.DeployFailed.toString());
        vo.setHealthStatus(PlatformServiceHealthStatus.Unhealthy.toString());
        // The progress total is always 6 stages. The current index comes from deployStageIndex,
        // which maps an unknown stage to 1.
        reportInstanceProgress(vo, PlatformServiceOperationState.Failed, stage, deployStageIndex(stage),
                6, 100, "deployment failed", error);
        if (clearActiveApiId) {
            vo.setActiveApiId(null);
        }
        dbf.updateAndRefresh(vo);
    }

    /**
     * Maps stage names onto the six-step deployment progress: CreateVm, WaitSsh, Install,
     * CheckHealth, Configure, then CleanupVm or Deployed. Null or unknown names count as step 1.
     */
    private static int deployStageIndex(String stage) {
        if (Objects.equals(stage, "CreateVm")) {
            return 1;
        }
        if (Objects.equals(stage, "WaitSsh")) {
            return 2;
        }
        if (Objects.equals(stage, "Install")) {
            return 3;
        }
        if (Objects.equals(stage, "CheckHealth")) {
            return 4;
        }
        if (Objects.equals(stage, "Configure")) {
            return 5;
        }
        if (Objects.equals(stage, "CleanupVm") || Objects.equals(stage, "Deployed")) {
            return 6;
        }
        return 1;
    }

    private void handle(APIGetPlatformServiceInstancesMsg msg) {
        APIGetPlatformServiceInstancesReply reply = new APIGetPlatformServiceInstancesReply();
        List<PlatformServiceInstanceVO> vos = Q.New(PlatformServiceInstanceVO.class).list();
        // Versions are refreshed on the listed records before they are turned into inventories.
        // This handler does not call dbf to save them.
        refreshServiceVersions(vos);
        reply.setInventories(vos.stream()
                .map(PlatformServiceInstanceInventory::valueOf)
                .collect(Collectors.toList()));
        bus.reply(msg, reply);
    }

    private void refreshServiceVersions(List<PlatformServiceInstanceVO> vos) {
        for (PlatformServiceInstanceVO vo : vos) {
            // Only deployed ZLR and ZCenter instances with a service VM get a live version lookup.
            if ((!Objects.equals(vo.getServiceType(), "ZLR")
                    && !Objects.equals(vo.getServiceType(), "ZCenter"))
                    || !Objects.equals(vo.getState(), PlatformServiceInstanceState.Deployed.toString())
                    || StringUtils.isEmpty(vo.getVmInstanceUuid())) {
                continue;
            }
            // Each instance is refreshed independently, so one unreachable VM does not stop the
            // rest or the reply.
            try {
                String managementIp = PlatformServiceUtils.getManagementIp(vo.getVmInstanceUuid());
                if (managementIp == null) {
                    logger.warn(String.format(
                            "failed to refresh platform service instance[uuid:%s, type:%s] version: service VM[%s] has no management IP",
                            vo.getUuid(), vo.getServiceType(), vo.getVmInstanceUuid()));
                    continue;
                }
                refreshVersionIfAvailable(getDriver(vo.getServiceType()), vo, managementIp);
            } catch (Exception e) {
                logger.warn(String.format("failed to refresh platform service instance[uuid:%s, type:%s] version: %s",
                        vo.getUuid(), vo.getServiceType(), e.getMessage()));
            }
        }
    }

    private void handle(APICheckPlatformServiceHealthMsg msg) {
        APICheckPlatformServiceHealthEvent event = new APICheckPlatformServiceHealthEvent(msg.getId());
        checkHealth(msg, new ReturnValueCompletion<PlatformServiceInstanceInventory>(msg) {
            @Override
            public void success(PlatformServiceInstanceInventory returnValue) {
                event.setInventory(returnValue);
                bus.publish(event);
            }

            @Override
            public void fail(ErrorCode errorCode) {
                event.setError(errorCode);
                bus.publish(event);
            }
        });
    }

    private void checkHealth(APICheckPlatformServiceHealthMsg msg,
            ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
        PlatformServiceInstanceVO vo = (PlatformServiceInstanceVO) dbf.findByUuid(msg.getUuid(),
                PlatformServiceInstanceVO.class);
        // Every failure in this block, including a throw from the driver call, is reported through
        // the completion with the instance uuid added.
        try {
            if (vo == null) {
                throw Platform.operr("platform service instance[uuid:%s] is not found", msg.getUuid()).toException();
            }

            if (!Objects.equals(vo.getState(), PlatformServiceInstanceState.Deployed.toString())) {
                throw Platform.operr("platform service instance[uuid:%s] is not deployed: %s",
                        vo.getUuid(), vo.getState()).toException();
            }

            if (vo.getVmInstanceUuid() == null) {
                throw Platform.operr("platform service instance[uuid:%s] has no service VM", vo.getUuid()).toException();
            }

            String ip = PlatformServiceUtils.getManagementIp(vo.getVmInstanceUuid());
            if (ip == null) {
                throw Platform.operr("service VM[%s] has no management IP", vo.getVmInstanceUuid()).toException();
            }

            final PlatformServiceDriver driver = getDriver(vo.getServiceType());
            driver.checkHealth(ip, new ReturnValueCompletion<Void>(completion) {
                @Override
                public void success(Void returnValue) {
                    // The callbacks pass the uuid rather than the captured record, so the result
                    // is written to a freshly loaded copy.
                    completeHealthCheckSuccess(vo.getUuid(), driver, ip, completion);
                }

                @Override
                public void fail(ErrorCode errorCode) {
                    completeHealthCheckFailure(vo.getUuid(), errorCode, completion);
                }
            });
        } catch (Throwable t) {
            completion.fail(Platform.operr("failed to check platform service instance[uuid:%s]: %s",
                    msg.getUuid(), t.getMessage()));
        }
    }

    private void completeHealthCheckSuccess(String instanceUuid, PlatformServiceDriver driver, String ip,
                                            ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
        // The record is re-read because the check is asynchronous. If the instance was removed in
        // the meantime, the check fails even though the driver reported healthy.
        PlatformServiceInstanceVO current = (PlatformServiceInstanceVO) dbf.findByUuid(instanceUuid, PlatformServiceInstanceVO.class);
        if (current == null) {
            completion.fail(Platform.operr("platform service instance[uuid:%s] has been removed", instanceUuid));
            return;
        }
        // A failed version refresh does not turn a passed health check into a failure.
        refreshVersionIfAvailable(driver, current, ip);
        current.setLastCheckedAt(currentTimestamp());
        current.setHealthStatus(PlatformServiceHealthStatus.Healthy.toString());
        current = (PlatformServiceInstanceVO) dbf.updateAndRefresh(current);
        completion.success(PlatformServiceInstanceInventory.valueOf(current));
    }

    private void completeHealthCheckFailure(String instanceUuid, ErrorCode errorCode,
                                            ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
        PlatformServiceInstanceVO current = (PlatformServiceInstanceVO) dbf.findByUuid(instanceUuid, PlatformServiceInstanceVO.class);
        // The unhealthy status is recorded only if the instance still exists. The caller gets the
        // failure either way.
        if (current != null) {
            current.setLastCheckedAt(currentTimestamp());
            current.setHealthStatus(PlatformServiceHealthStatus.Unhealthy.toString());
            dbf.updateAndRefresh(current);
        }
        completion.fail(Platform.operr("platform service instance[uuid:%s] is unhealthy: %s",
                instanceUuid, errorCode.toString()));
    }

    private Timestamp currentTimestamp() {
        return new Timestamp(timeHelper.getCurrentTimeMillis());
    }

    private void handle(APIUndeployPlatformServiceMsg msg) {
        APIUndeployPlatformServiceEvent event = new APIUndeployPlatformServiceEvent(msg.getId());
        undeploy(msg, new ReturnValueCompletion<PlatformServiceInstanceInventory>(msg) {
            @Override
            public void success(PlatformServiceInstanceInventory returnValue) {
                event.setInventory(returnValue);
                bus.publish(event);
            }

            @Override
            public void fail(ErrorCode errorCode) {
                event.setError(errorCode);
                bus.publish(event);
            }
        });
    }

    private void undeploy(APIUndeployPlatformServiceMsg msg,
            ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
        PlatformServiceInstanceVO vo = (PlatformServiceInstanceVO) dbf.findByUuid(msg.getUuid(),
                PlatformServiceInstanceVO.class);
        // An instance that no longer exists counts as already undeployed, so repeating the call
        // succeeds with a null inventory.
        if (vo == null) {
            completion.success(null);
            return;
        }
        // Undeploy does not check the instance state. Any instance without a service VM is removed
        // directly.
        if (vo.getVmInstanceUuid() == null) {
            removeUndeployed(vo, completion);
            return;
        }

        try {
            DestroyVmInstanceMsg destroyVmMsg = new DestroyVmInstanceMsg();
            destroyVmMsg.setVmInstanceUuid(vo.getVmInstanceUuid());
            bus.makeLocalServiceId(destroyVmMsg, VmInstanceConstant.SERVICE_ID);
            bus.send(destroyVmMsg, new CloudBusCallBack(completion) {
                @Override
                public void run(MessageReply reply) {
                    if (!reply.isSuccess()) {
                        // If the destroy fails, the record keeps its state and VM uuid, so
                        // undeploy can be retried.
                        completion.fail(reply.getError());
                        return;
                    }
                    removeUndeployed(vo, completion);
                }
            });
        } catch (Throwable t) {
            completion.fail(Platform.operr("failed to undeploy platform service instance[uuid:%s]: %s",
                    msg.getUuid(), t.getMessage()));
        }
    }

    private void removeUndeployed(PlatformServiceInstanceVO vo,
            ReturnValueCompletion<PlatformServiceInstanceInventory> completion) {
        completion.success(doRemoveUndeployed(vo));
    }

    final PlatformServiceInstanceInventory doRemoveUndeployed(PlatformServiceInstanceVO vo) {
        // The record is reloaded so fields changed during the asynchronous destroy are not
        // overwritten. If it is already gone, null is returned.
        PlatformServiceInstanceVO current = (PlatformServiceInstanceVO) dbf.reload(vo);
        if (current == null) {
            return null;
        }
        current.setState(PlatformServiceInstanceState.Undeployed.toString());
        current.setHealthStatus(PlatformServiceHealthStatus.Unknown.toString());
        current.setVmInstanceUuid(null);
        reportInstanceProgress(current, PlatformServiceOperationState.Succeeded, "Undeployed",
                1, 1, 100, "service VM destroyed", null);
        current.setActiveApiId(null);
        // The final Undeployed state is saved and captured in the inventory before the row is
        // deleted. The caller therefore gets that state even though the record no longer exists.
        current = (PlatformServiceInstanceVO) dbf.updateAndRefresh(current);
        PlatformServiceInstanceInventory inventory = PlatformServiceInstanceInventory.valueOf(current);
        dbf.remove(current);
        return inventory;
    }

    private void reconcileZCenterBackupSchedule(PlatformServiceInstanceVO instance) {
        // When the backup scheduler is disabled, reconciling removes any existing schedule for the
        // instance.
        if (!isZCenterBackupSchedulerEnabled()) {
            cleanupZCenterBackupSchedule(instance, new NopeCompletion());
            return;
        }
        ensureZCenterBackupSchedule(instance);
    }

    private void ensureZCenterBackupSchedule(PlatformServiceInstanceVO instance) {
        if (instance == null || !"ZCenter".equals(instance.getServiceType())) {
            return;
        }
        if (!Objects.equals(instance.getState(), PlatformServiceInstanceState.Deployed.toString())) {
            return;
        }

        // The uuids are derived from the instance uuid, so every reconcile targets the same job
        // and trigger instead of creating new ones.
        String jobUuid = deterministicUuid("zcenter-backup-job-" + instance.getUuid());
        String triggerUuid = deterministicUuid("zcenter-backup-trigger-" + instance.getUuid());
        ensureZCenterBackupTrigger(instance, triggerUuid, new Completion(null) {
            @Override
            public void success() {
                logger.info(String.format("ensured ZCenter backup trigger[uuid:%s] for job[uuid:%s] of instance[uuid:%s]",
                        triggerUuid, jobUuid, instance.getUuid()));
            }

            @Override
            public void fail(ErrorCode errorCode) {
                logger.warn(String.format("failed to ensure ZCenter backup trigger[uuid:%s] for instance[uuid:%s]: %s",
                        triggerUuid, instance.getUuid(), errorCode.toString()));
                // If the trigger cannot be ensured, the schedule is cleaned up by its derived
                // uuids, and that cleanup's result is ignored.
                cleanupZCenterBackupSchedule(instance.getUuid(), jobUuid, triggerUuid, new NopeCompletion());
            }
        });
    }

    private void ensureZCenterBackupTrigger(PlatformServiceInstanceVO instance, String triggerUuid,
                                            Completion completion) {
        // The existence check by uuid makes this idempotent. An existing trigger is accepted as it
        // is, even if its settings differ.
        if (Q.New(SchedulerTriggerVO.class).eq(SchedulerTriggerVO_.uuid, triggerUuid).isExists()) {
            completion.success();
            return;
        }

        APICreateSchedulerTriggerMsg msg = new APICreateSchedulerTriggerMsg();
        msg.setResourceUuid(triggerUuid);
        msg.setName("ZCenter daily backup " + instance.getUuid());
        msg.setDescription("Daily default backup trigger for ZCenter platform service instance " +
                instance.getUuid());
        msg.setSchedulerType("simple");
        // A simple trigger that repeats every 86400 seconds, one day.
        msg.setSchedulerInterval((int) TimeUnit.DAYS.toSeconds(1));
        bus.makeLocalServiceId(msg, SchedulerConstant.SERVICE_ID);
        bus.send(msg, new CloudBusCallBack(completion) {
            @Override
            public void run(MessageReply reply) {
                if (reply.isSuccess()) {
                    completion.success();
                } else {
                    completion.fail(reply.getError());
                }
            }
        });
    }
}
