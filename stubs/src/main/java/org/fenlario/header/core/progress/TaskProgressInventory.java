// Stands in for the host: one progress report of a task.
package org.fenlario.header.core.progress;

import java.util.Map;

public class TaskProgressInventory {
    private String content;
    private long currentStep;
    private long totalStep;
    private Map<String, Object> opaque;
    private long lastOpTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(long currentStep) {
        this.currentStep = currentStep;
    }

    public long getTotalStep() {
        return totalStep;
    }

    public void setTotalStep(long totalStep) {
        this.totalStep = totalStep;
    }

    public Map<String, Object> getOpaque() {
        return opaque;
    }

    public void setOpaque(Map<String, Object> opaque) {
        this.opaque = opaque;
    }

    public long getLastOpTime() {
        return lastOpTime;
    }

    public void setLastOpTime(long lastOpTime) {
        this.lastOpTime = lastOpTime;
    }
}
