package org.fenlario.platformservice;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.fenlario.core.Platform;
import org.fenlario.core.aspect.AsyncSafeAspect;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.core.db.SQL;
import org.fenlario.core.thread.ChainTask;
import org.fenlario.core.thread.SyncTaskChain;
import org.fenlario.core.thread.ThreadFacade;
import org.fenlario.core.workflow.SimpleFlowChain;
import org.fenlario.header.AbstractService;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.core.workflow.Flow;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.errorcode.OperationFailureException;
import org.fenlario.header.image.AddImageMsg;
import org.fenlario.header.image.AddImageReply;
import org.fenlario.header.image.ImageConstant;
import org.fenlario.header.image.ImagePlatform;
import org.fenlario.header.managementnode.ManagementNodeReadyExtensionPoint;
import org.fenlario.header.message.MessageReply;
import org.fenlario.header.storage.backup.BackupStorageConstant;
import org.fenlario.header.storage.backup.UploadFileToBackupStorageHostMsg;
import org.fenlario.header.vm.CreateVmInstanceMsg;
import org.fenlario.header.vm.CreateVmInstanceReply;
import org.fenlario.header.vm.DestroyVmInstanceMsg;
import org.fenlario.header.vm.VmInstanceConstant;
import org.fenlario.header.vm.VmInstanceDeletionPolicyManager;
import org.fenlario.header.vm.VmInstanceInventory;
import org.fenlario.header.vm.VmInstanceVO;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.network.service.CollectVmTypeNeedToApplyNetworkServiceExtensionPoint;
import org.fenlario.platformservice.api.APICheckPlatformServiceHealthEvent;
import org.fenlario.platformservice.api.APICheckPlatformServiceHealthMsg;
import org.fenlario.platformservice.api.APIDeployPlatformServiceEvent;
import org.fenlario.platformservice.api.APIDeployPlatformServiceMsg;
import org.fenlario.platformservice.api.APIGetPlatformServiceInstancesMsg;
import org.fenlario.platformservice.api.APIGetPlatformServiceInstancesReply;
import org.fenlario.platformservice.api.APIQueryPlatformServicePackageMsg;
import org.fenlario.platformservice.api.APIQueryPlatformServicePackageReply;
import org.fenlario.platformservice.api.PlatformServiceInstanceInventory;
import org.fenlario.platformservice.api.PlatformServicePackageInventory;
import org.fenlario.platformservice.driver.PlatformServiceDriver;
import org.fenlario.query.QueryFacade;

public class PlatformServiceManager extends AbstractService implements ManagementNodeReadyExtensionPoint, CollectVmTypeNeedToApplyNetworkServiceExtensionPoint {
    @Autowired
    CloudBus bus;
    @Autowired
    DatabaseFacade dbf;
    @Autowired
    private ThreadFacade thdf;
    @Autowired
    private QueryFacade qf;
    private static JoinPoint.StaticPart ajc$tjp_45;

    static final void handle_aroundBody4(PlatformServiceManager self, APIQueryPlatformServicePackageMsg msg, JoinPoint point) {
        APIQueryPlatformServicePackageReply reply = new APIQueryPlatformServicePackageReply();
        reply.setInventories(self.qf.query(msg, PlatformServicePackageInventory.class));
        self.bus.reply(msg, reply);
    }

    static final void uploadPackage_aroundBody6(PlatformServiceManager self, UploadPlatformServicePackageMsg msg,
                                                ReturnValueCompletion completion, JoinPoint point) {
        PlatformServicePackageVO vo = new PlatformServicePackageVO();
        vo.setUuid(msg.getResourceUuid());
        vo.setName(msg.getName());
        vo.setDescription(msg.getDescription());
        vo.setServiceType(msg.getServiceType());
        // An empty or null artifact type defaults to "Qcow2".
        vo.setArtifactType(StringUtils.isEmpty(msg.getArtifactType()) ? "Qcow2" : msg.getArtifactType());
        vo.setVersion(msg.getVersion());
        vo.setStatus(PlatformServicePackageStatus.Uploading.toString());
        vo.setActiveApiId(msg.getActiveApiId());
        // The same isUpload test picks both the starting stage and the path taken below. Upload
        // goes to the backup storage first and then imports; otherwise the URL is imported as an
        // image directly.
        String initialStage = self.isUpload(msg.getUrl()) ? "UploadFile" : "ImportImage";
        String initialStep = self.isUpload(msg.getUrl()) ? "waiting for local qcow2 upload" : "import qcow2 as root volume template";
        // Progress is reported before persistAndRefresh, so whatever it sets on vo goes into the
        // first insert. Status starts as Uploading.
        self.reportPackageProgress(vo, PlatformServiceOperationState.Running, initialStage, 1, 2, 10, initialStep, null);
        vo = self.dbf.persistAndRefresh(vo);

        if (self.isUpload(msg.getUrl())) {
            self.uploadLocalPackageFileToBackupStorage(msg, vo, completion);
        } else {
            self.importPackageImage(msg, vo, msg.getUrl(), completion);
        }
    }

    static final void importPackageImage_aroundBody8(PlatformServiceManager self, UploadPlatformServicePackageMsg msg,
                                                     PlatformServicePackageVO vo, String url,
                                                     ReturnValueCompletion completion, JoinPoint point) {
        AddImageMsg amsg = new AddImageMsg();
        amsg.setSession(msg.getSession());
        amsg.setResourceUuid(Platform.getUuid());
        amsg.setName(msg.getName());
        amsg.setDescription(msg.getDescription());
        amsg.setUrl(url);
        amsg.setFormat(ImageConstant.QCOW2_FORMAT_STRING);
        amsg.setMediaType(ImageConstant.ImageMediaType.RootVolumeTemplate.toString());
        amsg.setType(ImageConstant.ZSTACK_IMAGE_TYPE);
        amsg.setPlatform(ImagePlatform.Linux.toString());
        amsg.setVirtio(true);
        amsg.setSystem(true);
        // Without a backup storage uuid, no backup storage list is set on the image message.
        if (msg.getBackupStorageUuid() != null) {
            amsg.setBackupStorageUuids(Collections.singletonList(msg.getBackupStorageUuid()));
        }
        self.bus.makeLocalServiceId(amsg, ImageConstant.SERVICE_ID);
        // The final copy of vo is needed because the callback below captures it.
        PlatformServicePackageVO finalVo = vo;
        self.bus.send(amsg, new CloudBusCallBack(completion) {
            @Override
            public void run(MessageReply reply) {
                if (!reply.isSuccess()) {
                    finalVo.setStatus(PlatformServicePackageStatus.UploadFailed.toString());
                    self.reportPackageProgress(finalVo, PlatformServiceOperationState.Failed, "ImportImage", 1, 2, 100,
                            "import service image failed", reply.getError().getDetails());
                    // activeApiId is cleared on both outcomes, so the package never stays bound to
                    // a finished upload.
                    finalVo.setActiveApiId(null);
                    self.dbf.updateAndRefresh(finalVo);
                    completion.fail(reply.getError());
                    return;
                }

                AddImageReply r = reply.castReply();
                finalVo.setImageUuid(r.getInventory().getUuid());
                finalVo.setStatus(PlatformServicePackageStatus.Uploaded.toString());
                self.reportPackageProgress(finalVo, PlatformServiceOperationState.Succeeded, "ImportImage", 2, 2, 100,
                        "service image imported", null);
                finalVo.setActiveApiId(null);
                // The inventory is built from the refreshed row, which carries the new image uuid
                // and the Uploaded status.
                PlatformServicePackageVO uploaded = self.dbf.updateAndRefresh(finalVo);
                completion.success(PlatformServicePackageInventory.valueOf(uploaded));
            }
        });
    }

    static final void uploadLocalPackageFileToBackupStorage_aroundBody10(PlatformServiceManager self,
                                                                         UploadPlatformServicePackageMsg msg,
                                                                         PlatformServicePackageVO vo,
                                                                         ReturnValueCompletion completion,
                                                                         JoinPoint point) {
        // A null result means no backup storage could be resolved. The error text names Enabled
        // and Connected as the requirement. The package is marked UploadFailed before the caller
        // is told.
        String backupStorageUuid = self.resolveBackupStorageUuid(msg.getBackupStorageUuid());
        if (backupStorageUuid == null) {
            vo.setStatus(PlatformServicePackageStatus.UploadFailed.toString());
            self.reportPackageProgress(vo, PlatformServiceOperationState.Failed, "UploadFile", 1, 2, 100,
                    "prepare local file upload failed",
                    "failed to find backup storage state=Enabled and status=Connected to upload package");
            vo.setActiveApiId(null);
            self.dbf.updateAndRefresh(vo);
            completion.fail(Platform.operr("failed to find backup storage state=Enabled and status=Connected to upload platform service package"));
            return;
        }

        // The install path is derived from the package uuid and the source URL. The same path is
        // later handed to importPackageImage as the image URL.
        String installPath = self.buildUploadInstallPath(vo.getUuid(), msg.getUrl());
        UploadFileToBackupStorageHostMsg umsg = new UploadFileToBackupStorageHostMsg();
        umsg.setBackupStorageUuid(backupStorageUuid);
        umsg.setUrl(msg.getUrl());
        umsg.setInstallPath(installPath);
        // The package uuid doubles as the upload task uuid.
        umsg.setTaskUuid(vo.getUuid());
        // Routed by backup storage uuid to the service that owns it, unlike the image import,
        // which goes to the local image service.
        self.bus.makeTargetServiceIdByResourceUuid(umsg, BackupStorageConstant.SERVICE_ID, backupStorageUuid);
        self.bus.send(umsg, new CloudBusCallBack(completion) {
            @Override
            public void run(MessageReply reply) {
                if (!reply.isSuccess()) {
                    vo.setStatus(PlatformServicePackageStatus.UploadFailed.toString());
                    self.reportPackageProgress(vo, PlatformServiceOperationState.Failed, "UploadFile", 1, 2, 100,
                            "upload file to backup storage failed", reply.getError().getDetails());
                    vo.setActiveApiId(null);
                    self.dbf.updateAndRefresh(vo);
                    completion.fail(reply.getError());
                    return;
                }

                // the uploaded file is imported as image from its place on the backup storage
                self.reportPackageProgress(vo, PlatformServiceOperationState.Running, "ImportImage", 2, 2, 50,
                        "import uploaded qcow2 as root volume template", null);
                self.importPackageImage(msg, vo, installPath, completion);
            }
        });
    }

    static final void handle_aroundBody12(PlatformServiceManager self, APIDeployPlatformServiceMsg msg, JoinPoint point) {
        self.thdf.chainSubmit(new ChainTask(msg) {
            @Override
            public String getSyncSignature() {
                // One queue per package, so deploys of the same package run one at a time.
                // Different packages do not wait on each other.
                return String.format("deploy-platform-service-%s", msg.getPackageUuid());
            }

            @Override
            public void run(SyncTaskChain chain) {
                // Guards chain.next so it runs at most once, even if the completion is invoked
                // more than once. A second call would advance the per-package queue early.
                final boolean[] completed = new boolean[1];
                self.deploy(msg, new ReturnValueCompletion<PlatformServiceInstanceInventory>(msg) {
                    @Override
                    public void success(PlatformServiceInstanceInventory returnValue) {
                        APIDeployPlatformServiceEvent evt = new APIDeployPlatformServiceEvent(msg.getId());
                        evt.setInventory(returnValue);
                        self.bus.publish(evt);
                        checkCompleted();
                    }

                    @Override
                    public void fail(ErrorCode errorCode) {
                        APIDeployPlatformServiceEvent evt = new APIDeployPlatformServiceEvent(msg.getId());
                        evt.setError(errorCode);
                        self.bus.publish(evt);
                        checkCompleted();
                    }

                    private void checkCompleted() {
                        if (!completed[0]) {
                            completed[0] = true;
                            chain.next();
                        }
                    }
                });
            }

            @Override
            public String getName() {
                return getSyncSignature();
            }
        });
    }

    static final void deploy_aroundBody14(PlatformServiceManager self, APIDeployPlatformServiceMsg msg,
                                          ReturnValueCompletion completion, JoinPoint point) {
        PlatformServicePackageVO pkg = self.dbf.findByUuid(msg.getPackageUuid(), PlatformServicePackageVO.class);
        if (pkg == null) {
            completion.fail(Platform.operr("platform service package[uuid:%s] not found", msg.getPackageUuid()));
            return;
        }
        if (!Objects.equals(pkg.getStatus(), PlatformServicePackageStatus.Uploaded.toString())) {
            completion.fail(Platform.operr("platform service package[uuid:%s] is in status[%s], only [%s] can be deployed",
                    pkg.getUuid(), pkg.getStatus(), PlatformServicePackageStatus.Uploaded));
            return;
        }
        // This conditional update works as a compare-and-set. Only a row that is still Uploaded
        // flips to Deploying and records this API id. If a concurrent deploy or status change got
        // in after the check above, the update matches 0 rows and this request fails instead of
        // deploying twice.
        int updated = SQL.New(PlatformServicePackageVO.class)
                .eq(ResourceVO_.uuid, pkg.getUuid())
                .eq(PlatformServicePackageVO_.status, PlatformServicePackageStatus.Uploaded.toString())
                .set(PlatformServicePackageVO_.status, PlatformServicePackageStatus.Deploying.toString())
                .set(PlatformServicePackageVO_.activeApiId, msg.getId())
                .update();
        // A missing row at this point is reported as status "Deleted" rather than as a null
        // status.
        if (updated != 1) {
            PlatformServicePackageVO current = self.dbf.findByUuid(msg.getPackageUuid(), PlatformServicePackageVO.class);
            completion.fail(Platform.operr("platform service package[uuid:%s] is in status[%s], cannot deploy now",
                    msg.getPackageUuid(), current == null ? "Deleted" : current.getStatus()));
            return;
        }
        // Re-read so that pkg carries the Deploying status and activeApiId just written by the
        // update.
        pkg = self.dbf.findByUuid(msg.getPackageUuid(), PlatformServicePackageVO.class);

        // From here on the package is in Deploying, so every failure exit must call
        // releaseDeployingPackage. Otherwise the package stays in Deploying and can never be
        // deployed again.
        if (!self.isPackageImageReady(pkg, msg)) {
            self.releaseDeployingPackage(pkg.getUuid());
            completion.fail(Platform.operr("platform service package[uuid:%s] image[uuid:%s] is not ready for deployment",
                    pkg.getUuid(), pkg.getImageUuid()));
            return;
        }

        ErrorCode activeInstanceError = self.validateNoActiveInstanceForDeploy(pkg);
        if (activeInstanceError != null) {
            self.releaseDeployingPackage(pkg.getUuid());
            completion.fail(activeInstanceError);
            return;
        }

        // Wraps the caller's completion so that both success and failure release the package
        // before the caller sees the result. All later asynchronous steps must be given
        // releaseCompletion, not completion.
        final ReturnValueCompletion<PlatformServiceInstanceInventory> releaseCompletion =
                new ReturnValueCompletion<PlatformServiceInstanceInventory>(completion) {
                    @Override
                    public void success(PlatformServiceInstanceInventory returnValue) {
                        self.releaseDeployingPackage(msg.getPackageUuid());
                        completion.success(returnValue);
                    }

                    @Override
                    public void fail(ErrorCode errorCode) {
                        self.releaseDeployingPackage(msg.getPackageUuid());
                        completion.fail(errorCode);
                    }
                };

        PlatformServiceInstanceVO instance = new PlatformServiceInstanceVO();
        instance.setUuid(Platform.getUuid());
        instance.setName(StringUtils.isEmpty(msg.getName()) ? pkg.getName() : msg.getName());
        instance.setDescription(msg.getDescription());
        instance.setServiceType(pkg.getServiceType());
        instance.setPackageUuid(pkg.getUuid());
        instance.setState(PlatformServiceInstanceState.Deploying.toString());
        instance.setHealthStatus(PlatformServiceHealthStatus.Unknown.toString());
        instance.setActiveApiId(msg.getId());
        // Progress is reported on the instance before the first persist, so whatever it records
        // goes into the initial insert. The instance starts in Deploying with health Unknown.
        self.reportInstanceProgress(instance, PlatformServiceOperationState.Running, "CreateVm", 1, 6, 5, "create service VM", null);
        instance = self.dbf.persistAndRefresh(instance);

        // The VM message is built after the instance row exists, since buildCreateVmMsg receives
        // the persisted instance.
        CreateVmInstanceMsg cmsg = self.buildCreateVmMsg(msg, pkg, instance);
        PlatformServiceInstanceVO finalInstance = instance;
        self.bus.makeLocalServiceId(cmsg, VmInstanceConstant.SERVICE_ID);
        // The callback is bound to releaseCompletion, so the package is released on every outcome
        // of VM creation.
        self.bus.send(cmsg, new CloudBusCallBack(releaseCompletion) {
            @Override
            public void run(MessageReply reply) {
                if (!reply.isSuccess()) {
                    self.markDeployFailedAndCleanup(finalInstance.getUuid(), "CreateVm", reply.getError(), releaseCompletion);
                    return;
                }

                CreateVmInstanceReply r = reply.castReply();
                VmInstanceInventory vm = r.getInventory();
                PlatformServiceInstanceVO current = self.getDeployingInstance(finalInstance.getUuid());
                // The VM exists but the instance has left Deploying in the meantime. The new VM is
                // destroyed and the deploy fails, rather than attaching the VM to an instance that
                // no longer expects it.
                if (current == null) {
                    self.cleanupFailedDeploymentVm(finalInstance.getUuid(), vm.getUuid(),
                            Platform.operr("platform service instance[uuid:%s] is no longer deploying", finalInstance.getUuid()),
                            releaseCompletion);
                    return;
                }
                // The VM uuid is stored before install starts, so any later failure can find and
                // destroy the VM through markDeployFailedAndCleanup.
                current.setVmInstanceUuid(vm.getUuid());
                self.reportInstanceProgress(current, PlatformServiceOperationState.Running, "CreateVm", 1, 6, 30, "service VM created", null);
                self.dbf.updateAndRefresh(current);
                self.submitInstallAndHealthCheck(current.getUuid(), vm, msg.getLanguage(), msg.getMnUsername(),
                        msg.getMnPassword(), releaseCompletion);
            }
        });
    }

    static final void submitInstallAndHealthCheck_aroundBody16(PlatformServiceManager self, String instanceUuid,
                                                               VmInstanceInventory vm, String language,
                                                               String mnUsername, String mnPassword,
                                                               ReturnValueCompletion completion, JoinPoint point) {
        // Each asynchronous step re-checks that the instance is still deploying. A null here fails
        // without VM cleanup, because the instance is no longer owned by this deploy.
        PlatformServiceInstanceVO instance = self.getDeployingInstance(instanceUuid);
        if (instance == null) {
            completion.fail(Platform.operr("platform service instance[uuid:%s] is no longer deploying", instanceUuid));
            return;
        }
        String managementIp = self.getManagementIp(vm);
        // The management IP is the one on the VM's deviceId=0 NIC. Without it the instance is
        // marked failed under stage ResolveManagementIp and the VM is destroyed.
        if (managementIp == null) {
            ErrorCode error = Platform.operr("service VM has no deviceId=0 IP address");
            self.markDeployFailedAndCleanup(instanceUuid, "ResolveManagementIp", error, completion);
            return;
        }

        // getDriver and waitSshReady may throw. An OperationFailureException keeps its own error
        // code, and any other exception is wrapped with its message. Both are reported under stage
        // WaitSsh.
        try {
            PlatformServiceDriver driver = self.getDriver(instance.getServiceType());
            driver.waitSshReady(managementIp, self.thdf, new ReturnValueCompletion<Void>(completion) {
                @Override
                public void success(Void returnValue) {
                    // SSH readiness may arrive long after the deploy started, so the deploying
                    // state is checked again before it is recorded.
                    PlatformServiceInstanceVO running = self.getDeployingInstance(instanceUuid);
                    if (running == null) {
                        completion.fail(Platform.operr("platform service instance[uuid:%s] is no longer deploying", instanceUuid));
                        return;
                    }
                    self.reportInstanceProgress(running, PlatformServiceOperationState.Running, "WaitSsh", 2, 6, 50,
                            "SSH ready, submit install-and-health-check task", null);
                    self.dbf.updateAndRefresh(running);
                    self.submitInstallAndHealthCheckWorker(instanceUuid, vm, managementIp, language, mnUsername, mnPassword, completion);
                }

                @Override
                public void fail(ErrorCode errorCode) {
                    self.markDeployFailedAndCleanup(instanceUuid, "WaitSsh", errorCode, completion);
                }
            });
        } catch (OperationFailureException e) {
            self.markDeployFailedAndCleanup(instanceUuid, "WaitSsh", e.getErrorCode(), completion);
        } catch (Exception e) {
            ErrorCode error = Platform.operr("failed to wait for platform service instance[uuid:%s] SSH readiness: %s", instanceUuid, e.getMessage());
            self.markDeployFailedAndCleanup(instanceUuid, "WaitSsh", error, completion);
        }
    }

    static final void submitInstallAndHealthCheckWorker_aroundBody18(PlatformServiceManager self, String instanceUuid,
                                                                     VmInstanceInventory vm, String managementIp,
                                                                     String language, String mnUsername,
                                                                     String mnPassword,
                                                                     ReturnValueCompletion completion,
                                                                     JoinPoint point) {
        try {
            self.thdf.chainSubmit(new ChainTask(completion) {
                @Override
                public String getSyncSignature() {
                    // Install and health check for one instance are serialised in their own queue,
                    // separate from the per-package deploy queue.
                    return String.format("install-platform-service-%s", instanceUuid);
                }

                @Override
                public void run(SyncTaskChain chain) {
                    self.runInstallAndHealthCheck(instanceUuid, vm, managementIp, language, mnUsername, mnPassword,
                            new ReturnValueCompletion<PlatformServiceInstanceInventory>(completion) {
                                @Override
                                public void success(PlatformServiceInstanceInventory returnValue) {
                                    // chain.next follows the completion in both branches. Unlike
                                    // the API handlers, there is no guard against the completion
                                    // firing twice.
                                    completion.success(returnValue);
                                    chain.next();
                                }

                                @Override
                                public void fail(ErrorCode errorCode) {
                                    completion.fail(errorCode);
                                    chain.next();
                                }
                            });
                }

                @Override
                public String getName() {
                    return getSyncSignature();
                }
            });
        } catch (Exception e) {
            ErrorCode error = Platform.operr("failed to submit platform service instance[uuid:%s] install task: %s", instanceUuid, e.getMessage());
            self.markDeployFailedAndCleanup(instanceUuid, "Install", error, completion);
        }
    }

    static final void runInstallAndHealthCheck_aroundBody20(PlatformServiceManager self, String instanceUuid,
                                                            VmInstanceInventory vm, String managementIp,
                                                            String language, String mnUsername, String mnPassword,
                                                            ReturnValueCompletion completion, JoinPoint point) {
        // failureStage names the stage that is reported when the chain fails
        final AtomicReference<String> failureStage = new AtomicReference<>("Install");
        // drvRef and inventoryRef carry values between the flows, which run in the order listed.
        // inventoryRef is handed only to the finish flow and then to the done handler, so the
        // success result depends on that flow filling it.
        final AtomicReference<PlatformServiceDriver> drvRef = new AtomicReference<>();
        final AtomicReference<PlatformServiceInstanceInventory> inventoryRef = new AtomicReference<>();

        SimpleFlowChain.of("install-and-health-check-platform-service")
                .then(Flow.of("install-platform-service")
                        .handle(trigger -> self._lambda$2(instanceUuid, drvRef, managementIp, language, trigger))
                        .build())
                .then(Flow.of("check-platform-service-health")
                        .handle(trigger -> self._lambda$3(failureStage, instanceUuid, drvRef, managementIp, trigger))
                        .build())
                .then(Flow.of("configure-platform-service")
                        .handle(trigger -> self._lambda$4(failureStage, instanceUuid, drvRef, vm, managementIp,
                                mnUsername, mnPassword, trigger))
                        .build())
                .then(Flow.of("finish-platform-service-deployment")
                        .handle(trigger -> self._lambda$5(instanceUuid, drvRef, managementIp, inventoryRef, trigger))
                        .build())
                .propagateExceptionTo(new AsyncBackup[]{completion})
                .done(() -> {
                    // The done handler passes completion and inventoryRef through AsyncSafeAspect
                    // together with donePoint. The error handler instead receives failureStage, so
                    // a failure is reported under the last stage set.
                    JoinPoint donePoint = Factory.makeJP(ajc$tjp_45, null, null, completion, inventoryRef);
                    AsyncSafeAspect aspect = AsyncSafeAspect.aspectOf();
                    Object[] closureArgs = new Object[3];
                    closureArgs[0] = completion;
                    closureArgs[1] = inventoryRef;
                    closureArgs[2] = donePoint;
                    aspect.ajc$around$org_fenlario_core_aspect_AsyncSafeAspect$1$290c01af(
                            new PlatformServiceManager$AjcClosure91(closureArgs), donePoint);
                })
                .error(errorCode -> self._lambda$7(instanceUuid, failureStage, completion, errorCode))
                .start();
    }

    static final void markDeployFailedAndCleanup_aroundBody22(PlatformServiceManager self, String instanceUuid,
                                                              String stage, ErrorCode originalError,
                                                              ReturnValueCompletion completion, JoinPoint point) {
        // If the instance is no longer deploying, nothing is marked or destroyed here. The caller
        // just gets the original error.
        PlatformServiceInstanceVO current = self.getDeployingInstance(instanceUuid);
        if (current == null) {
            completion.fail(originalError);
            return;
        }
        // A null stage is recorded as "Deploy".
        self.markDeployFailed(current, stage == null ? "Deploy" : stage, originalError.getDetails());
        // Cleanup always ends in completion.fail with originalError, whether or not a VM had to be
        // destroyed.
        self.cleanupFailedDeploymentVm(instanceUuid, current.getVmInstanceUuid(), originalError, completion);
    }

    static final void cleanupFailedDeploymentVm_aroundBody24(PlatformServiceManager self, String instanceUuid,
                                                             String vmUuid, ErrorCode originalError,
                                                             ReturnValueCompletion completion, JoinPoint point) {
        // A destroy is sent only when a VM uuid is known and its row still exists. Otherwise the
        // instance's VM reference is cleared directly.
        if (vmUuid != null && Q.New(VmInstanceVO.class).eq(ResourceVO_.uuid, vmUuid).isExists()) {
            DestroyVmInstanceMsg dmsg = new DestroyVmInstanceMsg();
            dmsg.setVmInstanceUuid(vmUuid);
            // Direct deletion, so the failed VM is removed immediately rather than kept for
            // recovery.
            dmsg.setDeletionPolicy(VmInstanceDeletionPolicyManager.VmInstanceDeletionPolicy.Direct);
            self.bus.makeTargetServiceIdByResourceUuid(dmsg, VmInstanceConstant.SERVICE_ID, vmUuid);
            self.bus.send(dmsg, new CloudBusCallBack(null) {
                @Override
                public void run(MessageReply reply) {
                    // A destroy error does not replace the result. Its details are recorded
                    // through clearFailedDeploymentVm, and the caller still receives
                    // originalError.
                    self.clearFailedDeploymentVm(instanceUuid, reply.isSuccess() ? null : reply.getError().getDetails());
                    completion.fail(originalError);
                }
            });
            return;
        }
        self.clearFailedDeploymentVm(instanceUuid, null);
        completion.fail(originalError);
    }

    static final void handle_aroundBody26(PlatformServiceManager self, APIGetPlatformServiceInstancesMsg msg, JoinPoint point) {
        APIGetPlatformServiceInstancesReply reply = new APIGetPlatformServiceInstancesReply();
        List<PlatformServiceInstanceVO> vos;
        // A null service type lists all instances. Otherwise the list is filtered by exact match.
        if (msg.getServiceType() == null) {
            vos = Q.New(PlatformServiceInstanceVO.class).list();
        } else {
            vos = Q.New(PlatformServiceInstanceVO.class).eq(PlatformServiceInstanceVO_.serviceType, msg.getServiceType()).list();
        }
        // Service versions are refreshed on the loaded rows before they are turned into
        // inventories.
        self.refreshServiceVersions(vos);
        reply.setInventories(PlatformServiceInstanceInventory.valueOf(vos));
        self.bus.reply(msg, reply);
    }

    static final void handle_aroundBody28(PlatformServiceManager self, APICheckPlatformServiceHealthMsg msg, JoinPoint point) {
        self.thdf.chainSubmit(new ChainTask(msg) {
            @Override
            public String getSyncSignature() {
                // Health checks for one instance run one at a time.
                return String.format("check-platform-service-health-%s", msg.getUuid());
            }

            @Override
            public void run(SyncTaskChain chain) {
                final boolean[] completed = new boolean[1];
                self.checkHealth(msg, new ReturnValueCompletion<PlatformServiceInstanceInventory>(msg) {
                    @Override
                    public void success(PlatformServiceInstanceInventory returnValue) {
                        APICheckPlatformServiceHealthEvent evt = new APICheckPlatformServiceHealthEvent(msg.getId());
                        evt.setInventory(returnValue);
                        self.bus.publish(evt);
                        checkCompleted();
                    }

                    @Override
                    public void fail(ErrorCode errorCode) {
                        APICheckPlatformServiceHealthEvent evt = new APICheckPlatformServiceHealthEvent(msg.getId());
                        evt.setError(errorCode);
                        self.bus.publish(evt);
                        checkCompleted();
                    }

                    private void checkCompleted() {
                        if (!completed[0]) {
                            completed[0] = true;
                            chain.next();
                        }
                    }
                });
            }

            @Override
            public String getName() {
                return getSyncSignature();
            }
        });
    }

    static final void checkHealth_aroundBody30(PlatformServiceManager self, APICheckPlatformServiceHealthMsg msg,
                                               ReturnValueCompletion completion, JoinPoint point) {
        final String instanceUuid = msg.getUuid();
        final PlatformServiceInstanceVO vo = self.dbf.findByUuid(instanceUuid, PlatformServiceInstanceVO.class);
        // Fails when the instance is missing or has no VM uuid yet.
        if (vo == null || vo.getVmInstanceUuid() == null) {
            completion.fail(Platform.operr("platform service instance[uuid:%s] has no service VM", instanceUuid));
            return;
        }
        // Only Deployed instances can be checked. Deploying or failed ones are rejected without
        // touching their state.
        if (!Objects.equals(vo.getState(), PlatformServiceInstanceState.Deployed.toString())) {
            completion.fail(Platform.operr("platform service instance[uuid:%s] is in state[%s], only [%s] can be checked",
                    vo.getUuid(), vo.getState(), PlatformServiceInstanceState.Deployed));
            return;
        }

        // Here the IP comes from PlatformServiceUtils by VM uuid, not from a VM inventory as
        // during deploy.
        String ip = PlatformServiceUtils.getManagementIp(vo.getVmInstanceUuid());
        if (ip == null) {
            completion.fail(Platform.operr("platform service VM[uuid:%s] has no management IP", vo.getVmInstanceUuid()));
            return;
        }

        // Health is set to Checking and the API id is recorded before the driver runs. Success
        // clears the API id, and failures are handled by completeHealthCheckFailure.
        vo.setHealthStatus(PlatformServiceHealthStatus.Checking.toString());
        vo.setActiveApiId(msg.getId());
        self.reportInstanceProgress(vo, PlatformServiceOperationState.Running, "CheckHealth", 1, 1, 50, "check service health", null);
        self.dbf.updateAndRefresh(vo);

        try {
            PlatformServiceDriver driver = self.getDriver(vo.getServiceType());
            driver.checkHealth(ip, new ReturnValueCompletion<PlatformServiceDriver.HealthResult>(completion) {
                @Override
                public void success(PlatformServiceDriver.HealthResult result) {
                    // The row is re-read because the instance may have been deleted while the
                    // driver was checking it.
                    PlatformServiceInstanceVO updating = self.dbf.findByUuid(instanceUuid, PlatformServiceInstanceVO.class);
                    if (updating == null) {
                        completion.fail(Platform.operr("platform service instance[uuid:%s] was deleted during health check", instanceUuid));
                        return;
                    }
                    updating.setHealthStatus(result.isHealthy() ? PlatformServiceHealthStatus.Healthy.toString() : PlatformServiceHealthStatus.Unhealthy.toString());
                    updating.setActiveApiId(null);
                    self.reportInstanceProgress(updating, PlatformServiceOperationState.Succeeded, "CheckHealth", 1, 1, 100,
                            result.isHealthy() ? "service is healthy" : "service is unhealthy", null);
                    PlatformServiceInstanceVO responseVo = self.dbf.updateAndRefresh(updating);
                    completion.success(PlatformServiceInstanceInventory.valueOf(responseVo));
                }

                @Override
                public void fail(ErrorCode errorCode) {
                    self.completeHealthCheckFailure(instanceUuid, errorCode, completion);
                }
            });
        } catch (OperationFailureException e) {
            // A driver OperationFailureException keeps its error code. Any other exception is
            // wrapped with its message, and both go through the same failure handler.
            self.completeHealthCheckFailure(instanceUuid, e.getErrorCode(), completion);
        } catch (Exception e) {
            self.completeHealthCheckFailure(instanceUuid, Platform.operr("platform service instance[uuid:%s] health check failed: %s",
                    instanceUuid, e.getMessage()), completion);
        }
    }
}
