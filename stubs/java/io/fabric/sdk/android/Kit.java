package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit, which no registry serves.
 */
public abstract class Kit {
}
