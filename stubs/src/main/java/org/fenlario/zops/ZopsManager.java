// Stands in for the host: the operations service; it names the node's NTP servers from the ntp.servers setting.
package org.fenlario.zops;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.header.AbstractService;
import org.fenlario.header.message.Message;

public class ZopsManager extends AbstractService {
    @Autowired
    private CloudBus bus;

    @Override
    public void handleMessage(Message msg) {
        if (!(msg instanceof GetChronyServersMsg)) {
            bus.dealWithUnknownMessage(msg);
            return;
        }
        // The setting is a comma-separated list; an empty one gives no servers.
        GetChronyServersReply reply = new GetChronyServersReply();
        String servers = Platform.getSetting("ntp.servers");
        reply.setServers(Arrays.stream(servers == null ? new String[0] : servers.split(","))
                .map(String::trim).filter(s -> !s.isEmpty())
                .map(ChronyServerInfoPair::new).collect(Collectors.toList()));
        bus.reply(msg, reply);
    }

    @Override
    public String getId() {
        return bus.makeLocalServiceId("zops");
    }

    @Override
    public boolean start() {
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }
}
