// Stands in for the host: IP version numbers.
package org.fenlario.utils.network;

public class IPv6Constants {
    public static final Integer IPv4 = 4;
}
