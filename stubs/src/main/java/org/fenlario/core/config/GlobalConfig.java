// Stands in for the host: one setting, its value kept in the database.
package org.fenlario.core.config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringUtils;
import org.fenlario.core.db.DatabaseFacade;

public class GlobalConfig {
    private final String category;
    private final String name;
    private volatile String value;
    private Class<?> type = String.class;
    private GlobalConfigValidation validation;
    private final List<GlobalConfigUpdateExtensionPoint> updateExtensions = new CopyOnWriteArrayList<>();
    private final List<GlobalConfigValidatorExtensionPoint> validateExtensions = new CopyOnWriteArrayList<>();

    public GlobalConfig(String category, String name) {
        this.category = category;
        this.name = name;
    }

    public String getCanonicalName() {
        return String.format("%s.%s", category, name);
    }

    public String value() {
        return value;
    }

    public <T> T value(Class<T> clazz) {
        return value == null ? null : clazz.cast(convert(value, clazz));
    }

    private static Object convert(String v, Class<?> clazz) {
        if (clazz == Integer.class) {
            return Integer.valueOf(v);
        } else if (clazz == Long.class) {
            return Long.valueOf(v);
        } else if (clazz == Boolean.class) {
            return Boolean.valueOf(v);
        }
        return v;
    }

    public void installUpdateExtension(GlobalConfigUpdateExtensionPoint ext) {
        updateExtensions.add(ext);
    }

    public void installValidateExtension(GlobalConfigValidatorExtensionPoint ext) {
        validateExtensions.add(ext);
    }

    void clearExtensions() {
        updateExtensions.clear();
        validateExtensions.clear();
    }

    // Called once at start: the definition's type and checks, and the stored value or the default.
    void define(GlobalConfigDef def, GlobalConfigValidation validation, DatabaseFacade dbf) {
        type = def.type();
        this.validation = validation;
        GlobalConfigVO vo = dbf.findById(getCanonicalName(), GlobalConfigVO.class);
        value = vo == null ? def.defaultValue() : vo.getValue();
    }

    private GlobalConfig withValue(String v) {
        GlobalConfig c = new GlobalConfig(category, name);
        c.value = v;
        c.type = type;
        return c;
    }

    private void validate(String newValue) {
        if (validation != null) {
            if (validation.notNull() && newValue == null || validation.notEmpty() && StringUtils.isEmpty(newValue)) {
                throw new GlobalConfigException(String.format("%s cannot be empty", getCanonicalName()));
            }
            if (validation.validValues().length > 0 && !List.of(validation.validValues()).contains(newValue)) {
                throw new GlobalConfigException(String.format("%s must be one of %s", getCanonicalName(), List.of(validation.validValues())));
            }
        }
        if (newValue != null && (type == Integer.class || type == Long.class)) {
            long n;
            try {
                n = Long.parseLong(newValue);
                convert(newValue, type);
            } catch (NumberFormatException e) {
                throw new GlobalConfigException(String.format("%s must be a number of type %s", getCanonicalName(), type.getSimpleName()));
            }
            if (validation != null && (n < validation.min() || n > validation.max())) {
                throw new GlobalConfigException(String.format("%s must be in [%s, %s]", getCanonicalName(), validation.min(), validation.max()));
            }
        } else if (newValue != null && type == Boolean.class && !List.of("true", "false").contains(newValue)) {
            throw new GlobalConfigException(String.format("%s must be true or false", getCanonicalName()));
        }
    }

    // Checks the value, runs the validators, keeps it, then tells the update extensions.
    public void updateValue(String newValue, DatabaseFacade dbf) {
        validate(newValue);
        String old = value;
        for (GlobalConfigValidatorExtensionPoint ext : validateExtensions) {
            ext.validateGlobalConfig(category, name, old, newValue);
        }
        GlobalConfigVO vo = new GlobalConfigVO();
        vo.setCanonicalName(getCanonicalName());
        vo.setValue(newValue);
        dbf.update(vo);
        value = newValue;
        for (GlobalConfigUpdateExtensionPoint ext : updateExtensions) {
            ext.updateGlobalConfig(withValue(old), this);
        }
    }
}
