// Stands in for the host: the API view of a VM's NIC.
package org.fenlario.header.vm;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class VmNicInventory implements Serializable {
    private String uuid;
    private String vmInstanceUuid;
    private String l3NetworkUuid;
    private String ip;
    private String netmask;
    private String gateway;
    private int deviceId;

    public static VmNicInventory valueOf(VmNicVO vo) {
        VmNicInventory inv = new VmNicInventory();
        inv.uuid = vo.getUuid();
        inv.vmInstanceUuid = vo.getVmInstanceUuid();
        inv.l3NetworkUuid = vo.getL3NetworkUuid();
        inv.ip = vo.getIp();
        inv.netmask = vo.getNetmask();
        inv.gateway = vo.getGateway();
        inv.deviceId = vo.getDeviceId();
        return inv;
    }

    public static List<VmNicInventory> valueOf(Collection<VmNicVO> vos) {
        return vos.stream().map(VmNicInventory::valueOf)
                .sorted(Comparator.comparingInt(VmNicInventory::getDeviceId)).collect(Collectors.toList());
    }

    public String getL3NetworkUuid() {
        return l3NetworkUuid;
    }

    public String getIp() {
        return ip;
    }

    public int getDeviceId() {
        return deviceId;
    }
}
