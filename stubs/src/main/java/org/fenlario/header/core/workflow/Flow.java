// Stands in for the host: one named step of a flow chain.
package org.fenlario.header.core.workflow;

import java.util.function.Consumer;

public interface Flow {
    String getName();

    void run(FlowTrigger trigger);

    static Builder of(String name) {
        return new Builder(name);
    }

    class Builder {
        private final String name;
        private Consumer<FlowTrigger> handler;

        Builder(String name) {
            this.name = name;
        }

        public Builder handle(Consumer<FlowTrigger> handler) {
            this.handler = handler;
            return this;
        }

        public Flow build() {
            Consumer<FlowTrigger> h = handler;
            return new Flow() {
                @Override
                public String getName() {
                    return name;
                }

                @Override
                public void run(FlowTrigger trigger) {
                    h.accept(trigger);
                }
            };
        }
    }
}
