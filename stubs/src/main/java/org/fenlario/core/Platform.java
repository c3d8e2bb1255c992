// Stands in for the host: node-wide helpers (uuids, errors, settings, the bean context).
package org.fenlario.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

import org.fenlario.header.errorcode.ErrorCode;
import org.springframework.context.ApplicationContext;

public class Platform {
    private static final Properties settings = loadSettings();
    private static ApplicationContext context;

    private static Properties loadSettings() {
        Properties p = new Properties();
        try (InputStream in = Platform.class.getResourceAsStream("/host.properties")) {
            if (in != null) {
                p.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read host.properties", e);
        }
        return p;
    }

    // A system property of the same name overrides the value in host.properties.
    public static String getSetting(String name) {
        return System.getProperty(name, settings.getProperty(name));
    }

    public static void setContext(ApplicationContext ctx) {
        context = ctx;
    }

    public static ComponentLoader getComponentLoader() {
        return new ComponentLoader() {
            @Override
            public <T> T getComponent(Class<T> clazz) {
                return context.getBean(clazz);
            }
        };
    }

    public static String getUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getManagementServerId() {
        return getSetting("managementServerId");
    }

    public static String getManagementServerVip() {
        return getSetting("managementServerVip");
    }

    public static int getManagementNodeServicePort() {
        return Integer.parseInt(getSetting("managementNodeServicePort"));
    }

    public static ErrorCode operr(String fmt, Object... args) {
        return err("SYS.1006", "an operation failed", fmt, args);
    }

    public static ErrorCode argerr(String fmt, Object... args) {
        return err("SYS.1007", "one or more API argument is invalid", fmt, args);
    }

    private static ErrorCode err(String code, String description, String fmt, Object... args) {
        return new ErrorCode(code, description, args.length == 0 ? fmt : String.format(fmt, args));
    }

    public interface ComponentLoader {
        <T> T getComponent(Class<T> clazz);
    }
}
