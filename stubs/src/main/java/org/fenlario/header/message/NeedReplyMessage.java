// Stands in for the host: a message that gets a reply, with its timeout and tags.
package org.fenlario.header.message;

import java.util.ArrayList;
import java.util.List;

public abstract class NeedReplyMessage extends Message {
    private long timeout = -1;
    private List<String> systemTags;
    private List<String> userTags;

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public List<String> getSystemTags() {
        return systemTags;
    }

    public void setSystemTags(List<String> systemTags) {
        this.systemTags = systemTags;
    }

    public List<String> getUserTags() {
        return userTags;
    }

    public void setUserTags(List<String> userTags) {
        this.userTags = userTags;
    }

    public void addSystemTag(String tag) {
        if (systemTags == null) {
            systemTags = new ArrayList<>();
        }
        systemTags.add(tag);
    }
}
