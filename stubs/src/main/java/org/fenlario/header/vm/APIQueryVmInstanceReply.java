// Stands in for the host: the VMs a query found.
package org.fenlario.header.vm;

import java.util.List;

import org.fenlario.header.query.APIQueryReply;

public class APIQueryVmInstanceReply extends APIQueryReply {
    private List<VmInstanceInventory> inventories;

    public void setInventories(List<VmInstanceInventory> inventories) {
        this.inventories = inventories;
    }
}
