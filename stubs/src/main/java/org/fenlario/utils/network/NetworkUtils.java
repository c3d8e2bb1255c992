// Stands in for the host: address checks and socket probes.
package org.fenlario.utils.network;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Pattern;

import org.apache.commons.net.util.SubnetUtils;

public class NetworkUtils {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern HOSTNAME = Pattern.compile(
            "^(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*$");

    public static boolean isRemotePortOpen(String ip, int port, int timeoutMillis) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), timeoutMillis);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isIpv4Address(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    public static boolean isValidIPAddress(String ip) {
        return isIpv4Address(ip);
    }

    public static boolean isHostname(String name) {
        return name != null && HOSTNAME.matcher(name).matches();
    }

    public static boolean isNetmask(String mask) {
        if (!isIpv4Address(mask)) {
            return false;
        }
        // A netmask is a run of ones followed only by zeros.
        long inverted = ~ipToLong(mask) & 0xFFFFFFFFL;
        return (inverted & (inverted + 1)) == 0;
    }

    public static boolean isIpv4InRange(String ip, String startIp, String endIp) {
        long value = ipToLong(ip);
        return value >= ipToLong(startIp) && value <= ipToLong(endIp);
    }

    public static String getCidrFromIpMask(String ip, String mask) {
        long maskValue = ipToLong(mask);
        return String.format("%s/%s", longToIp(ipToLong(ip) & maskValue), Long.bitCount(maskValue));
    }

    // A host address of the subnet: its network and broadcast addresses are not in it.
    public static boolean isIpv4InCidr(String ip, String cidr) {
        return new SubnetUtils(cidr).getInfo().isInRange(ip);
    }

    private static long ipToLong(String ip) {
        long value = 0;
        for (String part : ip.split("\\.")) {
            value = (value << 8) | Integer.parseInt(part);
        }
        return value;
    }

    private static String longToIp(long value) {
        return String.format("%s.%s.%s.%s", value >> 24 & 0xFF, value >> 16 & 0xFF, value >> 8 & 0xFF, value & 0xFF);
    }
}
