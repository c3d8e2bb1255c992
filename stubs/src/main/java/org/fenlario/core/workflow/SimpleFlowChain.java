// Stands in for the host: runs flows one after another, then its done or error handler.
package org.fenlario.core.workflow;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.fenlario.core.Platform;
import org.fenlario.header.core.AsyncBackup;
import org.fenlario.header.core.workflow.Flow;
import org.fenlario.header.core.workflow.FlowTrigger;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.errorcode.OperationFailureException;

public class SimpleFlowChain {
    private final String name;
    private final List<Flow> flows = new ArrayList<>();
    private Runnable done = () -> { };
    private Consumer<ErrorCode> error = e -> { };

    private SimpleFlowChain(String name) {
        this.name = name;
    }

    public static SimpleFlowChain of(String name) {
        return new SimpleFlowChain(name);
    }

    public SimpleFlowChain then(Flow flow) {
        flows.add(flow);
        return this;
    }

    // An exception thrown by a flow fails the chain, so the backups hear of it through the error handler.
    public SimpleFlowChain propagateExceptionTo(AsyncBackup[] backups) {
        return this;
    }

    public SimpleFlowChain done(Runnable done) {
        this.done = done;
        return this;
    }

    public SimpleFlowChain error(Consumer<ErrorCode> error) {
        this.error = error;
        return this;
    }

    public void start() {
        run(0);
    }

    private void run(int index) {
        if (index == flows.size()) {
            done.run();
            return;
        }
        Flow flow = flows.get(index);
        FlowTrigger trigger = new FlowTrigger() {
            private boolean moved;

            @Override
            public void next() {
                if (move()) {
                    run(index + 1);
                }
            }

            @Override
            public void fail(ErrorCode errorCode) {
                if (move()) {
                    error.accept(errorCode);
                }
            }

            private synchronized boolean move() {
                boolean first = !moved;
                moved = true;
                return first;
            }
        };
        try {
            flow.run(trigger);
        } catch (OperationFailureException e) {
            trigger.fail(e.getErrorCode());
        } catch (RuntimeException e) {
            trigger.fail(Platform.operr("flow[%s] of chain[%s] failed: %s", flow.getName(), name, e.getMessage()));
        }
    }
}
