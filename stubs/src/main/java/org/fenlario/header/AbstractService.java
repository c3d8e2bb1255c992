// Stands in for the host: a service on the bus that handles the messages sent to its id.
package org.fenlario.header;

import org.fenlario.header.message.Message;

public abstract class AbstractService implements Component {
    public abstract void handleMessage(Message msg);

    public abstract String getId();
}
