// Stands in for the host: the network services an L3 network can offer.
package org.fenlario.header.network.service;

public enum NetworkServiceType {
    DHCP
}
