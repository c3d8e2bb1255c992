/*
 * Deployment lifecycle values for a platform service instance.
 */
package org.fenlario.platformservice;

public enum PlatformServiceInstanceState {
    Deploying,
    Deployed,
    DeployFailed,
    Undeploying,
    Undeployed
}
