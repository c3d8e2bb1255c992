// Stands in for the host: asks for the node's NTP servers.
package org.fenlario.zops;

import org.fenlario.header.message.NeedReplyMessage;

public class GetChronyServersMsg extends NeedReplyMessage {
}
