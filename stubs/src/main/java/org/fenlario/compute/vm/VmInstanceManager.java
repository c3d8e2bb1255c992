// Stands in for the host: the VM service; each VM is a ServiceVm device booted from its image on its NIC's address.
package org.fenlario.compute.vm;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.header.AbstractService;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.host.HostVO;
import org.fenlario.header.image.ImageVO;
import org.fenlario.header.message.APIEvent;
import org.fenlario.header.message.Message;
import org.fenlario.header.message.MessageReply;
import org.fenlario.header.network.l3.IpRangeAO_;
import org.fenlario.header.network.l3.NormalIpRangeVO;
import org.fenlario.header.network.l3.UsedIpVO;
import org.fenlario.header.network.l3.UsedIpVO_;
import org.fenlario.header.tag.SystemTagVO;
import org.fenlario.header.tag.SystemTagVO_;
import org.fenlario.header.vm.APIDeleteVmNicMsg;
import org.fenlario.header.vm.APIQueryVmInstanceMsg;
import org.fenlario.header.vm.APIQueryVmInstanceReply;
import org.fenlario.header.vm.APIStartVmInstanceMsg;
import org.fenlario.header.vm.APIStopVmInstanceMsg;
import org.fenlario.header.vm.CreateVmInstanceMsg;
import org.fenlario.header.vm.CreateVmInstanceReply;
import org.fenlario.header.vm.DestroyVmInstanceMsg;
import org.fenlario.header.vm.VmInstanceAO_;
import org.fenlario.header.vm.VmInstanceConstant;
import org.fenlario.header.vm.VmInstanceInventory;
import org.fenlario.header.vm.VmInstanceState;
import org.fenlario.header.vm.VmInstanceVO;
import org.fenlario.header.vm.VmNicSpec;
import org.fenlario.header.vm.VmNicVO;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.network.l3.IpRangeHelper;
import org.fenlario.network.service.CollectVmTypeNeedToApplyNetworkServiceExtensionPoint;
import org.fenlario.query.QueryFacade;
import org.fenlario.simulator.ServiceVm;
import org.fenlario.utils.Utils;
import org.fenlario.utils.logging.CLogger;
import org.springframework.beans.factory.annotation.Autowired;

public class VmInstanceManager extends AbstractService {
    private static final CLogger logger = Utils.getLogger(VmInstanceManager.class);
    @Autowired
    private CloudBus bus;
    @Autowired
    private DatabaseFacade dbf;
    @Autowired
    private QueryFacade qf;
    @Autowired(required = false)
    private List<CollectVmTypeNeedToApplyNetworkServiceExtensionPoint> networkServiceVmTypes = Collections.emptyList();
    // One device object per VM, kept so that start, stop and destroy act on the same SSH server.
    private final Map<String, ServiceVm> devices = new ConcurrentHashMap<>();

    @Override
    public void handleMessage(Message msg) {
        if (msg instanceof CreateVmInstanceMsg) {
            handle((CreateVmInstanceMsg) msg);
        } else if (msg instanceof DestroyVmInstanceMsg) {
            MessageReply reply = new MessageReply();
            reply.setError(destroy(((DestroyVmInstanceMsg) msg).getVmInstanceUuid()));
            bus.reply(msg, reply);
        } else if (msg instanceof APIStartVmInstanceMsg) {
            publish(msg, power(((APIStartVmInstanceMsg) msg).getUuid(), VmInstanceState.Running));
        } else if (msg instanceof APIStopVmInstanceMsg) {
            publish(msg, power(((APIStopVmInstanceMsg) msg).getUuid(), VmInstanceState.Stopped));
        } else if (msg instanceof APIDeleteVmNicMsg) {
            String nicUuid = ((APIDeleteVmNicMsg) msg).getUuid();
            // Deleting a NIC here only removes its UsedIp and VmNic rows and leaves the running
            // device untouched. The host's VM service also detaches the NIC from the VM.
            Q.New(UsedIpVO.class).eq(UsedIpVO_.vmNicUuid, nicUuid).list().forEach(dbf::remove);
            dbf.removeByPrimaryKey(nicUuid, VmNicVO.class);
            publish(msg, null);
        } else if (msg instanceof APIQueryVmInstanceMsg) {
            APIQueryVmInstanceReply reply = new APIQueryVmInstanceReply();
            reply.setInventories(qf.query((APIQueryVmInstanceMsg) msg, VmInstanceInventory.class));
            bus.reply(msg, reply);
        } else {
            bus.dealWithUnknownMessage(msg);
        }
    }

    private void publish(Message msg, ErrorCode error) {
        APIEvent evt = new APIEvent(msg.getId());
        evt.setError(error);
        bus.publish(evt);
    }

    private void handle(CreateVmInstanceMsg msg) {
        CreateVmInstanceReply reply = new CreateVmInstanceReply();
        // The guest learns its address from the network services (DHCP) of its L3 network, so a VM type
        // they are not applied to would boot unreachable.
        if (networkServiceVmTypes.stream().noneMatch(e -> Objects.equals(e.getVmTypeNeedApplyNetworkService(), msg.getType()))) {
            reply.setError(Platform.operr("no network service is applied to VM type[%s]", msg.getType()));
            bus.reply(msg, reply);
            return;
        }
        String uuid = msg.getResourceUuid() == null ? Platform.getUuid() : msg.getResourceUuid();
        VmInstanceVO vm = new VmInstanceVO();
        vm.setUuid(uuid);
        vm.setName(msg.getName());
        vm.setDescription(msg.getDescription());
        vm.setImageUuid(msg.getImageUuid());
        vm.setType(msg.getType());
        vm.setState(VmInstanceState.Running);
        vm.setDefaultL3NetworkUuid(msg.getDefaultL3NetworkUuid());
        // With no host given, it takes any one host row without an allocator or capacity check.
        // The host's VM service instead picks a host through its allocators.
        vm.setHostUuid(msg.getHostUuid() != null ? msg.getHostUuid() : Q.New(HostVO.class).limit(1).select(ResourceVO_.uuid).findValue());
        dbf.persist(vm);
        if (msg.getSystemTags() != null) {
            for (String tag : msg.getSystemTags()) {
                SystemTagVO t = new SystemTagVO();
                t.setUuid(Platform.getUuid());
                t.setResourceUuid(uuid);
                t.setResourceType(VmInstanceVO.class.getSimpleName());
                t.setTag(tag);
                dbf.persist(t);
            }
        }
        try {
            for (int i = 0; i < msg.getL3NetworkSpecs().size(); i++) {
                addNic(uuid, msg.getL3NetworkSpecs().get(i), i);
            }
            vm = dbf.findByUuid(uuid, VmInstanceVO.class);
            ImageVO image = dbf.findByUuid(msg.getImageUuid(), ImageVO.class);
            File file = new File(image.getBackupStorageRefs().iterator().next().getInstallPath());
            ServiceVm device = ServiceVm.create(file, defaultIp(vm), folder(uuid));
            devices.put(uuid, device);
            device.start();
            reply.setInventory(VmInstanceInventory.valueOf(vm));
        } catch (Exception e) {
            logger.warn(String.format("cannot create VM[uuid:%s]", uuid), e);
            destroy(uuid);
            reply.setError(Platform.operr("cannot create VM[uuid:%s]: %s", uuid, e.getMessage()));
        }
        bus.reply(msg, reply);
    }

    // Takes the static IP that the VM's tags give on this L3 network, or else the first free address of its ranges.
    private synchronized void addNic(String vmUuid, VmNicSpec spec, int deviceId) {
        String l3Uuid = spec.getL3NetworkUuid();
        UsedIpVO ip = new UsedIpVO();
        ip.setUuid(Platform.getUuid());
        ip.setL3NetworkUuid(l3Uuid);
        ip.setIpVersion(4);
        if (l3Uuid.equals(VmSystemTags.STATIC_IP.getTokenByResourceUuid(vmUuid, VmSystemTags.STATIC_IP_L3_UUID_TOKEN))) {
            ip.setIp(VmSystemTags.STATIC_IP.getTokenByResourceUuid(vmUuid, VmSystemTags.STATIC_IP_TOKEN));
            ip.setNetmask(VmSystemTags.IPV4_NETMASK.getTokenByResourceUuid(vmUuid, VmSystemTags.IPV4_NETMASK_TOKEN));
            ip.setGateway(VmSystemTags.IPV4_GATEWAY.getTokenByResourceUuid(vmUuid, VmSystemTags.IPV4_GATEWAY_TOKEN));
            if (Q.New(UsedIpVO.class).eq(UsedIpVO_.l3NetworkUuid, l3Uuid).eq(UsedIpVO_.ip, ip.getIp()).isExists()) {
                throw Platform.operr("static IP[%s] is already used on L3 network[uuid:%s]", ip.getIp(), l3Uuid).toException();
            }
        } else {
            List<NormalIpRangeVO> ranges = Q.New(NormalIpRangeVO.class).eq(IpRangeAO_.l3NetworkUuid, l3Uuid).eq(IpRangeAO_.ipVersion, 4).list();
            for (NormalIpRangeVO range : ranges) {
                List<String> free = IpRangeHelper.getFreeIp(range, 1, "0.0.0.0");
                if (!free.isEmpty()) {
                    ip.setIp(free.get(0));
                    ip.setIpRangeUuid(range.getUuid());
                    ip.setNetmask(range.getNetmask());
                    ip.setGateway(range.getGateway());
                    break;
                }
            }
            if (ip.getIp() == null) {
                throw Platform.operr("no free IPv4 address on L3 network[uuid:%s]", l3Uuid).toException();
            }
        }
        VmNicVO nic = new VmNicVO();
        nic.setUuid(Platform.getUuid());
        nic.setVmInstanceUuid(vmUuid);
        nic.setL3NetworkUuid(l3Uuid);
        nic.setIp(ip.getIp());
        nic.setNetmask(ip.getNetmask());
        nic.setGateway(ip.getGateway());
        nic.setDeviceId(deviceId);
        ip.setVmNicUuid(nic.getUuid());
        dbf.persist(ip);
        dbf.persist(nic);
    }

    private static String defaultIp(VmInstanceVO vm) {
        return vm.getVmNics().stream().filter(n -> n.getL3NetworkUuid().equals(vm.getDefaultL3NetworkUuid()))
                .findFirst().orElseThrow().getIp();
    }

    private static File folder(String vmUuid) {
        return new File(new File(System.getProperty("dataDir"), "vm"), vmUuid);
    }

    private ServiceVm device(VmInstanceVO vm) {
        return devices.computeIfAbsent(vm.getUuid(), u -> new ServiceVm(defaultIp(vm), folder(u)));
    }

    private ErrorCode power(String vmUuid, VmInstanceState state) {
        VmInstanceVO vm = dbf.findByUuid(vmUuid, VmInstanceVO.class);
        try {
            if (state == VmInstanceState.Running) {
                device(vm).start();
            } else {
                device(vm).stop();
            }
        } catch (IOException | InterruptedException e) {
            return Platform.operr("cannot bring VM[uuid:%s] to %s: %s", vmUuid, state, e.getMessage());
        }
        vm.setState(state);
        dbf.update(vm);
        return null;
    }

    private ErrorCode destroy(String vmUuid) {
        VmInstanceVO vm = dbf.findByUuid(vmUuid, VmInstanceVO.class);
        try {
            ServiceVm device = devices.remove(vmUuid);
            if (device != null) {
                device.destroy();
            } else if (vm != null && !vm.getVmNics().isEmpty()) {
                new ServiceVm(defaultIp(vm), folder(vmUuid)).destroy();
            }
        } catch (IOException e) {
            return Platform.operr("cannot destroy VM[uuid:%s]: %s", vmUuid, e.getMessage());
        }
        if (vm != null) {
            for (VmNicVO nic : vm.getVmNics()) {
                Q.New(UsedIpVO.class).eq(UsedIpVO_.vmNicUuid, nic.getUuid()).list().forEach(dbf::remove);
                dbf.remove(nic);
            }
            Q.New(SystemTagVO.class).eq(SystemTagVO_.resourceUuid, vmUuid).list().forEach(dbf::remove);
            dbf.remove(vm);
        }
        return null;
    }

    @Override
    public String getId() {
        return bus.makeLocalServiceId(VmInstanceConstant.SERVICE_ID);
    }

    // The devices run in the node's process, so a node start boots again the VMs that are Running.
    @Override
    public boolean start() {
        for (VmInstanceVO vm : Q.New(VmInstanceVO.class).eq(VmInstanceAO_.state, VmInstanceState.Running).<VmInstanceVO>list()) {
            try {
                device(vm).start();
            } catch (Exception e) {
                logger.warn(String.format("cannot boot VM[uuid:%s]", vm.getUuid()), e);
            }
        }
        return true;
    }

    @Override
    public boolean stop() {
        devices.values().forEach(d -> {
            try {
                d.stop();
            } catch (IOException e) {
                logger.warn(String.format("cannot stop a VM: %s", e.getMessage()));
            }
        });
        return true;
    }
}
