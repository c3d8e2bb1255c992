// Stands in for the host: what a new VM's root disk is.
package org.fenlario.header.vm;

public class VmDiskSpec {
    private String platform;
    private String architecture;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setArchitecture(String architecture) {
        this.architecture = architecture;
    }
}
