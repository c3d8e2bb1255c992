// Stands in for the host: loads every @GlobalConfigDefinition setting and serves its updates.
package org.fenlario.core.config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.header.AbstractService;
import org.fenlario.header.message.Message;
import org.fenlario.management.Scan;
import org.springframework.beans.factory.annotation.Autowired;

public class GlobalConfigFacade extends AbstractService {
    @Autowired
    private DatabaseFacade dbf;
    @Autowired
    private CloudBus bus;
    private final Map<String, GlobalConfig> configs = new ConcurrentHashMap<>();

    @Override
    public boolean start() {
        for (Class<?> c : Scan.annotated(GlobalConfigDefinition.class)) {
            for (Field f : c.getFields()) {
                GlobalConfigDef def = f.getAnnotation(GlobalConfigDef.class);
                if (def == null || !Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                try {
                    GlobalConfig config = (GlobalConfig) f.get(null);
                    config.define(def, f.getAnnotation(GlobalConfigValidation.class), dbf);
                    configs.put(config.getCanonicalName(), config);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return true;
    }

    // The settings are static, so the extensions of this node's beans leave with the node.
    @Override
    public boolean stop() {
        configs.values().forEach(GlobalConfig::clearExtensions);
        return true;
    }

    @Override
    public String getId() {
        return bus.makeLocalServiceId("globalConfig");
    }

    public GlobalConfig getConfig(String category, String name) {
        return configs.get(String.format("%s.%s", category, name));
    }

    @Override
    public void handleMessage(Message msg) {
        if (!(msg instanceof APIUpdateGlobalConfigMsg)) {
            bus.dealWithUnknownMessage(msg);
            return;
        }
        APIUpdateGlobalConfigMsg umsg = (APIUpdateGlobalConfigMsg) msg;
        APIUpdateGlobalConfigEvent evt = new APIUpdateGlobalConfigEvent(msg.getId());
        GlobalConfig config = getConfig(umsg.getCategory(), umsg.getName());
        if (config == null) {
            evt.setError(Platform.argerr("no global config[category:%s, name:%s]", umsg.getCategory(), umsg.getName()));
        } else {
            try {
                config.updateValue(umsg.getValue(), dbf);
                evt.setValue(config.value());
            } catch (GlobalConfigException e) {
                evt.setError(Platform.argerr("%s", e.getMessage()));
            }
        }
        bus.publish(evt);
    }
}
