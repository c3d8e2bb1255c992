// Stands in for the host: a message sent by an API caller, with the caller's session.
package org.fenlario.header.message;

import org.fenlario.core.Platform;
import org.fenlario.header.identity.SessionInventory;

public abstract class APIMessage extends NeedReplyMessage {
    private SessionInventory session;

    public SessionInventory getSession() {
        return session;
    }

    public void setSession(SessionInventory session) {
        this.session = session;
    }

    // Example requests name a resource of the given type by a made-up uuid.
    protected static String uuid(Class<?> resourceType) {
        return Platform.getUuid();
    }
}
