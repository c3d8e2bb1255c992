// Stands in for the host: finds the addresses of an IP range that no one holds yet.
package org.fenlario.network.l3;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.fenlario.core.db.Q;
import org.fenlario.header.network.l3.NormalIpRangeVO;
import org.fenlario.header.network.l3.UsedIpVO;
import org.fenlario.header.network.l3.UsedIpVO_;

public class IpRangeHelper {
    // Returns up to limit free IPv4 addresses of the range, from startIp on, skipping the gateway.
    public static List<String> getFreeIp(NormalIpRangeVO range, int limit, String startIp) {
        Set<String> used = new HashSet<>(Q.New(UsedIpVO.class)
                .eq(UsedIpVO_.l3NetworkUuid, range.getL3NetworkUuid())
                .select(UsedIpVO_.ip)
                .listValues());
        used.add(range.getGateway());
        List<String> free = new ArrayList<>();
        long end = toLong(range.getEndIp());
        for (long ip = Math.max(toLong(range.getStartIp()), toLong(startIp)); ip <= end && free.size() < limit; ip++) {
            String s = String.format("%d.%d.%d.%d", ip >> 24 & 255, ip >> 16 & 255, ip >> 8 & 255, ip & 255);
            if (!used.contains(s)) {
                free.add(s);
            }
        }
        return free;
    }

    private static long toLong(String ip) {
        long n = 0;
        for (String part : ip.split("\\.")) {
            n = n << 8 | Long.parseLong(part);
        }
        return n;
    }
}
