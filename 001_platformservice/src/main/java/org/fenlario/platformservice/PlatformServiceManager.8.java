package org.fenlario.platformservice;

import java.util.concurrent.atomic.AtomicReference;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.fenlario.header.AbstractService;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.managementnode.ManagementNodeReadyExtensionPoint;
import org.fenlario.network.service.CollectVmTypeNeedToApplyNetworkServiceExtensionPoint;

/**
 * Service for platform service packages and instances: upload, query and delete packages; deploy,
 * check health of, list and undeploy instances. The static join point fields below hold one
 * descriptor per method execution that AspectJ advice can observe, and ajc$preClinit fills them
 * all.
 */
public class PlatformServiceManager extends AbstractService implements ManagementNodeReadyExtensionPoint, CollectVmTypeNeedToApplyNetworkServiceExtensionPoint {
    /**
     * Each ajc$tjp_N field is null until ajc$preClinit runs. Its index N is only a key into that
     * method and says nothing about which handler it describes.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_30;
    /**
     * Fields 31 to 44 have package access, unlike the private ones around them, so any class in
     * org.fenlario.platformservice can read them. They describe the access$N forwarding methods.
     */
    static JoinPoint.StaticPart ajc$tjp_31;
    static JoinPoint.StaticPart ajc$tjp_32;
    static JoinPoint.StaticPart ajc$tjp_33;
    static JoinPoint.StaticPart ajc$tjp_34;
    static JoinPoint.StaticPart ajc$tjp_35;
    static JoinPoint.StaticPart ajc$tjp_36;
    static JoinPoint.StaticPart ajc$tjp_37;
    static JoinPoint.StaticPart ajc$tjp_38;
    static JoinPoint.StaticPart ajc$tjp_39;
    static JoinPoint.StaticPart ajc$tjp_40;
    static JoinPoint.StaticPart ajc$tjp_41;
    static JoinPoint.StaticPart ajc$tjp_42;
    static JoinPoint.StaticPart ajc$tjp_43;
    static JoinPoint.StaticPart ajc$tjp_44;
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static JoinPoint.StaticPart ajc$tjp_46;

    // Deployment failure callback: marks the instance as failed at the recorded stage and cleans up
    static final void lambda$7_aroundBody92(PlatformServiceManager ajc$this, String instanceUuid, AtomicReference stage, ReturnValueCompletion completion, ErrorCode error, JoinPoint point) {
        // The stage is read when the failure fires, not when the callback was built, so the
        // failure records the last stage the deployment steps stored. If no step stored one, null
        // is passed on. The cast throws ClassCastException if anything other than a String was put
        // into the reference.
        ajc$this.markDeployFailedAndCleanup(instanceUuid, (String) stage.get(), error, completion);
    }

    // Registers the static join point metadata of the woven methods
    private static void ajc$preClinit() {
        // The file name and class given here are what every join point built by this factory
        // reports as its source location.
        Factory factory = new Factory("PlatformServiceManager.java", PlatformServiceManager.class);
        // The makeMethodSig arguments are the modifiers as a hex string, the method name, the
        // declaring type, the parameter types joined by ':', the parameter names joined by ':',
        // the exceptions (empty here) and the return type. The trailing int is the source position
        // the join point reports. Modifier "2" is java.lang.reflect.Modifier.PRIVATE.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handle", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APIUploadPlatformServicePackageMsg", "msg", "", "void"), 341);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handle", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.UploadPlatformServicePackageMsg", "msg", "", "void"), 382);
        // The type list and the name list must have the same number of ':'-separated entries. This
        // one has seven of each, for instanceUuid, vm, managementIp, language, mnUsername,
        // mnPassword and completion.
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "runInstallAndHealthCheck", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:org.fenlario.header.vm.VmInstanceInventory:java.lang.String:java.lang.String:java.lang.String:java.lang.String:org.fenlario.header.core.ReturnValueCompletion", "instanceUuid:vm:managementIp:language:mnUsername:mnPassword:completion", "", "void"), 971);
        // markDeployFailedAndCleanup takes four arguments, the same ones the failure callback
        // above passes: instanceUuid, the stage string, the error and completion.
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "markDeployFailedAndCleanup", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:java.lang.String:org.fenlario.header.errorcode.ErrorCode:org.fenlario.header.core.ReturnValueCompletion", "instanceUuid:stage:originalError:completion", "", "void"), 1167);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "cleanupFailedDeploymentVm", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:java.lang.String:org.fenlario.header.errorcode.ErrorCode:org.fenlario.header.core.ReturnValueCompletion", "instanceUuid:vmUuid:originalError:completion", "", "void"), 1179);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handle", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APIGetPlatformServiceInstancesMsg", "msg", "", "void"), 1257);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handle", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APICheckPlatformServiceHealthMsg", "msg", "", "void"), 1294);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "checkHealth", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APICheckPlatformServiceHealthMsg:org.fenlario.header.core.ReturnValueCompletion", "msg:completion", "", "void"), 1328);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "completeHealthCheckSuccess", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:org.fenlario.platformservice.driver.PlatformServiceDriver:java.lang.String:org.fenlario.header.core.ReturnValueCompletion", "instanceUuid:driver:ip:completion", "", "void"), 1374);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "completeHealthCheckFailure", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:org.fenlario.header.errorcode.ErrorCode:org.fenlario.header.core.ReturnValueCompletion", "instanceUuid:errorCode:completion", "", "void"), 1396);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handle", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APIUndeployPlatformServiceMsg", "msg", "", "void"), 1416);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "undeploy", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APIUndeployPlatformServiceMsg:org.fenlario.header.core.ReturnValueCompletion", "msg:completion", "", "void"), 1450);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handle", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APIQueryPlatformServicePackageMsg", "msg", "", "void"), 416);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "removeUndeployed", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceInstanceVO:org.fenlario.header.core.ReturnValueCompletion", "vo:completion", "", "void"), 1513);
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "ensureZCenterBackupTrigger", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceInstanceVO:java.lang.String:org.fenlario.header.core.Completion", "instance:triggerUuid:completion", "", "void"), 1590);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "ensureZCenterBackupJob", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceInstanceVO:java.lang.String:org.fenlario.header.core.Completion", "instance:jobUuid:completion", "", "void"), 1642);
        // The three cleanupZCenterBackupSchedule overloads, here and in the next two descriptors,
        // share one name. Only their parameter lists and positions (1721, 1730, 1736) tell them
        // apart, so changing a parameter list must be matched in the right one of the three.
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "cleanupZCenterBackupSchedule", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceInstanceVO:org.fenlario.header.core.Completion", "instance:completion", "", "void"), 1721);
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "cleanupZCenterBackupSchedule", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:org.fenlario.header.core.Completion", "instanceUuid:completion", "", "void"), 1730);
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "cleanupZCenterBackupSchedule", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:java.lang.String:java.lang.String:org.fenlario.header.core.Completion", "instanceUuid:jobUuid:triggerUuid:completion", "", "void"), 1736);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "cleanupZCenterBackupJob", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:java.lang.String:org.fenlario.header.core.Completion", "instanceUuid:jobUuid:completion", "", "void"), 1752);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "cleanupZCenterBackupTrigger", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:java.lang.String:org.fenlario.header.core.Completion", "instanceUuid:triggerUuid:completion", "", "void"), 1776);
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handle", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APIDeletePlatformServicePackageMsg", "msg", "", "void"), 1879);
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "deletePackage", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APIDeletePlatformServicePackageMsg:org.fenlario.header.core.Completion", "msg:completion", "", "void"), 1912);
        // The statements run in string order of the field names (0, 1, 10, 11, ..., 2, 20, ...),
        // not numeric order. Each one sets a different field and depends on no other, so the order
        // has no effect.
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "uploadPackage", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.UploadPlatformServicePackageMsg:org.fenlario.header.core.ReturnValueCompletion", "msg:completion", "", "void"), 422);
        ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handle", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APIGetPlatformServiceVmInstancesMsg", "msg", "", "void"), 2032);
        // Modifier "1008" is 0x1000 (SYNTHETIC) plus 0x8 (STATIC). The access$N methods take the
        // instance as arg0, followed by the real method's parameters. They report the same
        // position as the method they match: access$6 and uploadPackage both carry 422.
        ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$6", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:org.fenlario.platformservice.UploadPlatformServicePackageMsg:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2", "", "void"), 422);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$13", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:org.fenlario.platformservice.api.APIDeployPlatformServiceMsg:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2", "", "void"), 652);
        // access$17 takes six arguments after the instance, matching submitInstallAndHealthCheck
        // at 892. access$18 and access$20, in the next descriptors, take seven, matching
        // submitInstallAndHealthCheckWorker at 930 and runInstallAndHealthCheck at 971. The extra
        // argument is managementIp.
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$17", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:java.lang.String:org.fenlario.header.vm.VmInstanceInventory:java.lang.String:java.lang.String:java.lang.String:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2:arg3:arg4:arg5:arg6", "", "void"), 892);
        ajc$tjp_34 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$18", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:java.lang.String:org.fenlario.header.vm.VmInstanceInventory:java.lang.String:java.lang.String:java.lang.String:java.lang.String:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2:arg3:arg4:arg5:arg6:arg7", "", "void"), 930);
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$19", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:java.lang.String:java.lang.String:org.fenlario.header.errorcode.ErrorCode:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2:arg3:arg4", "", "void"), 1167);
        ajc$tjp_36 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$20", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:java.lang.String:org.fenlario.header.vm.VmInstanceInventory:java.lang.String:java.lang.String:java.lang.String:java.lang.String:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2:arg3:arg4:arg5:arg6:arg7", "", "void"), 971);
        ajc$tjp_37 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$23", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:org.fenlario.platformservice.api.APICheckPlatformServiceHealthMsg:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2", "", "void"), 1328);
        ajc$tjp_38 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$24", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:java.lang.String:org.fenlario.platformservice.driver.PlatformServiceDriver:java.lang.String:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2:arg3:arg4", "", "void"), 1374);
        ajc$tjp_39 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$25", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:java.lang.String:org.fenlario.header.errorcode.ErrorCode:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2:arg3", "", "void"), 1396);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "importPackageImage", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.UploadPlatformServicePackageMsg:org.fenlario.platformservice.PlatformServicePackageVO:java.lang.String:org.fenlario.header.core.ReturnValueCompletion", "msg:vo:imageUrl:completion", "", "void"), 445);
        ajc$tjp_40 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$26", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:org.fenlario.platformservice.api.APIUndeployPlatformServiceMsg:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2", "", "void"), 1450);
        ajc$tjp_41 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$27", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:org.fenlario.platformservice.PlatformServiceInstanceVO:org.fenlario.header.core.ReturnValueCompletion", "arg0:arg1:arg2", "", "void"), 1513);
        ajc$tjp_42 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$30", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:org.fenlario.platformservice.PlatformServiceInstanceVO:java.lang.String:org.fenlario.header.core.Completion", "arg0:arg1:arg2:arg3", "", "void"), 1642);
        ajc$tjp_43 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$31", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:java.lang.String:java.lang.String:org.fenlario.header.core.Completion", "arg0:arg1:arg2:arg3", "", "void"), 1776);
        ajc$tjp_44 = factory.makeSJP("method-execution", factory.makeMethodSig("1008", "access$32", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.PlatformServiceManager:org.fenlario.platformservice.api.APIDeletePlatformServicePackageMsg:org.fenlario.header.core.Completion", "arg0:arg1:arg2", "", "void"), 1912);
        // Modifier "100a" is 0x1000 (SYNTHETIC) plus 0x8 (STATIC) plus 0x2 (PRIVATE), giving
        // 0x100a. This lambda takes only a completion and a stage reference, so it uses no
        // instance state.
        ajc$tjp_45 = factory.makeSJP("method-execution", factory.makeMethodSig("100a", "lambda$6", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.header.core.ReturnValueCompletion:java.util.concurrent.atomic.AtomicReference", "arg0:arg1", "", "void"), 1046);
        // Modifier "1002" is SYNTHETIC plus PRIVATE, with no STATIC bit, so this lambda runs on an
        // instance. Its four parameters match, in order, the values lambda$7_aroundBody92 receives
        // before the JoinPoint. Reordering them here without changing that body would make the
        // descriptor disagree with it. Its position, 1047, follows lambda$6 at 1046.
        ajc$tjp_46 = factory.makeSJP("method-execution", factory.makeMethodSig("1002", "lambda$7", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:java.util.concurrent.atomic.AtomicReference:org.fenlario.header.core.ReturnValueCompletion:org.fenlario.header.errorcode.ErrorCode", "arg0:arg1:arg2:error", "", "void"), 1047);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "uploadLocalPackageFileToBackupStorage", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.UploadPlatformServicePackageMsg:org.fenlario.platformservice.PlatformServicePackageVO:org.fenlario.header.core.ReturnValueCompletion", "msg:vo:completion", "", "void"), 493);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handle", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APIDeployPlatformServiceMsg", "msg", "", "void"), 618);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "deploy", "org.fenlario.platformservice.PlatformServiceManager", "org.fenlario.platformservice.api.APIDeployPlatformServiceMsg:org.fenlario.header.core.ReturnValueCompletion", "msg:completion", "", "void"), 652);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "submitInstallAndHealthCheck", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:org.fenlario.header.vm.VmInstanceInventory:java.lang.String:java.lang.String:java.lang.String:org.fenlario.header.core.ReturnValueCompletion", "instanceUuid:vm:language:mnUsername:mnPassword:completion", "", "void"), 892);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "submitInstallAndHealthCheckWorker", "org.fenlario.platformservice.PlatformServiceManager", "java.lang.String:org.fenlario.header.vm.VmInstanceInventory:java.lang.String:java.lang.String:java.lang.String:java.lang.String:org.fenlario.header.core.ReturnValueCompletion", "instanceUuid:vm:managementIp:language:mnUsername:mnPassword:completion", "", "void"), 930);
    }
}
