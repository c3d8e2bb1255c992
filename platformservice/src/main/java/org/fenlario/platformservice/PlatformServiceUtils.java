/*
 * Finds a VM's management IP: the default NIC's IP when the VM exists and that IP is non-blank,
 * otherwise the IP of the NIC with device id 0, and null when neither yields a non-blank value.
 */
package org.fenlario.platformservice;

import org.apache.commons.lang.StringUtils;
import org.fenlario.core.db.Q;
import org.fenlario.header.vm.VmInstanceInventory;
import org.fenlario.header.vm.VmInstanceVO;
import org.fenlario.header.vm.VmNicHelper;
import org.fenlario.header.vm.VmNicInventory;
import org.fenlario.header.vm.VmNicVO;
import org.fenlario.header.vm.VmNicVO_;
import org.fenlario.header.vo.ResourceVO_;

public class PlatformServiceUtils {

    private PlatformServiceUtils() {
    }

    public static String getManagementIp(String vmUuid) {
        VmInstanceVO vm = Q.New(VmInstanceVO.class).eq(ResourceVO_.uuid, vmUuid).find();
        if (vm != null) {
            VmNicInventory defaultNic = VmNicHelper.getDefaultNic(VmInstanceInventory.valueOf(vm));
            if (defaultNic != null && StringUtils.isNotBlank(defaultNic.getIp())) {
                return defaultNic.getIp();
            }
        }

        // Also reached when no VM row matches, so NIC rows are still consulted for that UUID.
        String ip = Q.New(VmNicVO.class)
                .eq(VmNicVO_.vmInstanceUuid, vmUuid)
                .eq(VmNicVO_.deviceId, 0)
                .select(VmNicVO_.ip)
                .findValue();
        // Blank values, such as an empty or whitespace-only ip column, become null so callers need
        // only a null check.
        return StringUtils.isBlank(ip) ? null : ip;
    }
}
