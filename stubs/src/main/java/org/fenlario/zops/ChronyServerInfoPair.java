// Stands in for the host: an NTP server as seen from inside and outside the node's network.
package org.fenlario.zops;

public class ChronyServerInfoPair {
    private ChronyServerInfo internal;
    private ChronyServerInfo external;

    public ChronyServerInfoPair(String hostname) {
        internal = new ChronyServerInfo(hostname);
        external = new ChronyServerInfo(hostname);
    }

    public ChronyServerInfo getInternal() {
        return internal;
    }

    public ChronyServerInfo getExternal() {
        return external;
    }

    public static class ChronyServerInfo {
        private final String hostname;

        ChronyServerInfo(String hostname) {
            this.hostname = hostname;
        }

        public String getHostname() {
            return hostname;
        }
    }
}
