// Stands in for the host: a VM with its NICs.
package org.fenlario.header.vm;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

@Entity
public class VmInstanceVO extends VmInstanceAO {
    // The NIC rows own the link; the VM only reads them.
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "vmInstanceUuid", insertable = false, updatable = false)
    private Set<VmNicVO> vmNics = new HashSet<>();

    public Set<VmNicVO> getVmNics() {
        return vmNics;
    }
}
