// Stands in for the host: the system tags a VM is created with.
package org.fenlario.compute.vm;

import org.fenlario.header.tag.TagDefinition;
import org.fenlario.header.vm.VmInstanceVO;
import org.fenlario.tag.PatternedSystemTag;

@TagDefinition
public class VmSystemTags {
    public static final String STATIC_IP_L3_UUID_TOKEN = "l3NetworkUuid";
    public static final String STATIC_IP_TOKEN = "staticIp";
    public static PatternedSystemTag STATIC_IP = new PatternedSystemTag(
            String.format("staticIp::{%s}::{%s}", STATIC_IP_L3_UUID_TOKEN, STATIC_IP_TOKEN), VmInstanceVO.class);

    public static final String IPV4_NETMASK_L3_UUID_TOKEN = "l3NetworkUuid";
    public static final String IPV4_NETMASK_TOKEN = "ipv4Netmask";
    public static PatternedSystemTag IPV4_NETMASK = new PatternedSystemTag(
            String.format("ipv4Netmask::{%s}::{%s}", IPV4_NETMASK_L3_UUID_TOKEN, IPV4_NETMASK_TOKEN), VmInstanceVO.class);

    public static final String IPV4_GATEWAY_L3_UUID_TOKEN = "l3NetworkUuid";
    public static final String IPV4_GATEWAY_TOKEN = "ipv4Gateway";
    public static PatternedSystemTag IPV4_GATEWAY = new PatternedSystemTag(
            String.format("ipv4Gateway::{%s}::{%s}", IPV4_GATEWAY_L3_UUID_TOKEN, IPV4_GATEWAY_TOKEN), VmInstanceVO.class);

    public static final String BOOT_MODE_TOKEN = "bootMode";
    public static PatternedSystemTag BOOT_MODE = new PatternedSystemTag(
            String.format("bootMode::{%s}", BOOT_MODE_TOKEN), VmInstanceVO.class);
}
