/*
 * JPA static metamodel for PlatformServiceInstanceVO, giving typed attribute handles for criteria
 * queries instead of string field names. The persistence provider fills these static fields when
 * it starts up, so they stay null before then. Each field name must match an attribute of the
 * entity. The class extends ResourceVO_, so queries also reach the attributes inherited from the
 * resource base entity.
 */
package org.fenlario.platformservice;

import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import org.fenlario.header.vo.ResourceVO_;

@StaticMetamodel(PlatformServiceInstanceVO.class)
public class PlatformServiceInstanceVO_ extends ResourceVO_ {
    public static volatile SingularAttribute<PlatformServiceInstanceVO, String> name;
    public static volatile SingularAttribute<PlatformServiceInstanceVO, String> description;
    public static volatile SingularAttribute<PlatformServiceInstanceVO, String> serviceType;
    public static volatile SingularAttribute<PlatformServiceInstanceVO, String> packageUuid;
    public static volatile SingularAttribute<PlatformServiceInstanceVO, String> vmInstanceUuid;
    /**
     * State is declared as String here, not as PlatformServiceInstanceState, so criteria
     * comparisons on it take string values.
     */
    public static volatile SingularAttribute<PlatformServiceInstanceVO, String> state;
    /**
     * Like state, healthStatus is declared as a String attribute rather than as the
     * PlatformServiceHealthStatus enum.
     */
    public static volatile SingularAttribute<PlatformServiceInstanceVO, String> healthStatus;
    public static volatile SingularAttribute<PlatformServiceInstanceVO, String> activeApiId;
    public static volatile SingularAttribute<PlatformServiceInstanceVO, String> lastError;
    /**
     * Date-valued attributes use java.sql.Timestamp, so range queries compare timestamps.
     */
    public static volatile SingularAttribute<PlatformServiceInstanceVO, Timestamp> lastHealthCheckTime;
    public static volatile SingularAttribute<PlatformServiceInstanceVO, Timestamp> createDate;
    public static volatile SingularAttribute<PlatformServiceInstanceVO, Timestamp> lastOpDate;
}
