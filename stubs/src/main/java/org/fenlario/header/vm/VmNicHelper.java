// Stands in for the host: finds a VM's NIC on its default L3 network.
package org.fenlario.header.vm;

public class VmNicHelper {
    public static VmNicInventory getDefaultNic(VmInstanceInventory vm) {
        if (vm.getVmNics() == null) {
            return null;
        }
        return vm.getVmNics().stream()
                .filter(nic -> nic.getL3NetworkUuid() != null && nic.getL3NetworkUuid().equals(vm.getDefaultL3NetworkUuid()))
                .findFirst().orElse(null);
    }
}
