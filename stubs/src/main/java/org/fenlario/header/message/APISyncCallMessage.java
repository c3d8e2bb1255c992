// Stands in for the host: an API message answered by a reply rather than an event.
package org.fenlario.header.message;

public abstract class APISyncCallMessage extends APIMessage {
}
