// Stands in for the host: what a new VM's root disk is.
package org.fenlario.header.vm;

public class VmDiskSpec {
    private String platform;
    private String architecture;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getArchitecture() {
        return architecture;
    }

    public void setArchitecture(String architecture) {
        this.architecture = architecture;
    }
}
