// Stands in for the host: names a VM type that gets network services applied.
package org.fenlario.network.service;

public interface CollectVmTypeNeedToApplyNetworkServiceExtensionPoint {
    String getVmTypeNeedApplyNetworkService();
}
