/*
 * JPA static metamodel for PlatformServicePackageVO: the persistence provider fills these static
 * attributes when the persistence unit starts, so typed queries can name the entity's fields.
 * Inherited attributes such as uuid come from ResourceVO_.
 */
package org.fenlario.platformservice;

import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import org.fenlario.header.vo.ResourceVO_;

@StaticMetamodel(PlatformServicePackageVO.class)
public class PlatformServicePackageVO_ extends ResourceVO_ {
    /**
     * Volatile and non-final because the provider assigns them after class loading; reading one
     * before then gives null.
     */
    public static volatile SingularAttribute<PlatformServicePackageVO, String> name;
    public static volatile SingularAttribute<PlatformServicePackageVO, String> description;
    public static volatile SingularAttribute<PlatformServicePackageVO, String> serviceType;
    public static volatile SingularAttribute<PlatformServicePackageVO, String> artifactType;
    public static volatile SingularAttribute<PlatformServicePackageVO, String> imageUuid;
    public static volatile SingularAttribute<PlatformServicePackageVO, String> backupStorageUuid;
    /**
     * Typed String here, so criteria on status compare against string values rather than
     * PlatformServicePackageStatus constants.
     */
    public static volatile SingularAttribute<PlatformServicePackageVO, String> status;
    public static volatile SingularAttribute<PlatformServicePackageVO, String> version;
    public static volatile SingularAttribute<PlatformServicePackageVO, String> activeApiId;
    public static volatile SingularAttribute<PlatformServicePackageVO, String> lastError;

    /**
     * Each attribute's Java type must match the entity's field type, here java.sql.Timestamp.
     */
    public static volatile SingularAttribute<PlatformServicePackageVO, Timestamp> createDate;
    public static volatile SingularAttribute<PlatformServicePackageVO, Timestamp> lastOpDate;
}
