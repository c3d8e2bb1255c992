// Stands in for the host: the API view of a VM.
package org.fenlario.header.vm;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.fenlario.header.search.Inventory;

@Inventory(mappingVOClass = VmInstanceVO.class)
public class VmInstanceInventory implements Serializable {
    private String uuid;
    private String name;
    private String description;
    private String zoneUuid;
    private String hostUuid;
    private String imageUuid;
    private String type;
    private String state;
    private String defaultL3NetworkUuid;
    private List<VmNicInventory> vmNics;

    public static VmInstanceInventory valueOf(VmInstanceVO vo) {
        VmInstanceInventory inv = new VmInstanceInventory();
        inv.uuid = vo.getUuid();
        inv.name = vo.getName();
        inv.description = vo.getDescription();
        inv.zoneUuid = vo.getZoneUuid();
        inv.hostUuid = vo.getHostUuid();
        inv.imageUuid = vo.getImageUuid();
        inv.type = vo.getType();
        inv.state = vo.getState() == null ? null : vo.getState().toString();
        inv.defaultL3NetworkUuid = vo.getDefaultL3NetworkUuid();
        inv.vmNics = VmNicInventory.valueOf(vo.getVmNics());
        return inv;
    }

    public static List<VmInstanceInventory> valueOf(Collection<VmInstanceVO> vos) {
        return vos.stream().map(VmInstanceInventory::valueOf).collect(Collectors.toList());
    }

    public String getUuid() {
        return uuid;
    }

    public String getHostUuid() {
        return hostUuid;
    }

    public String getDefaultL3NetworkUuid() {
        return defaultL3NetworkUuid;
    }

    public List<VmNicInventory> getVmNics() {
        return vmNics;
    }
}
