/*
 * Phases of an operation; PlatformServicePackageProgressHelper reports a constant's name as
 * operationState.
 */
package org.fenlario.platformservice;

public enum PlatformServiceOperationState {
    Idle,
    Running,
    Succeeded,
    Failed;
}
