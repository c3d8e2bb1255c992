/*
 * The four health values a platform service instance can carry.
 */
package org.fenlario.platformservice;

public enum PlatformServiceHealthStatus {
    Unknown,
    Checking,
    Healthy,
    Unhealthy
}
