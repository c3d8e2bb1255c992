// Stands in for the host: turns the L3 networks of a new VM into NIC specs.
package org.fenlario.compute.vm;

import java.util.List;
import java.util.stream.Collectors;

import org.fenlario.header.vm.VmNicSpec;

public class NewVmInstanceMsgBuilder {
    // NIC parameters (MAC, model, ...) are not used by the stand-in, so a NIC spec is its L3 network.
    public static List<VmNicSpec> getVmNicSpecsFromVmNicParams(List<String> vmNicParams, List<String> l3NetworkUuids) {
        return l3NetworkUuids.stream().map(uuid -> {
            VmNicSpec spec = new VmNicSpec();
            spec.setL3NetworkUuid(uuid);
            return spec;
        }).collect(Collectors.toList());
    }
}
