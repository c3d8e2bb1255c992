// Stands in for the host: the reply to an APISyncCallMessage.
package org.fenlario.header.message;

public class APIReply extends MessageReply {
}
