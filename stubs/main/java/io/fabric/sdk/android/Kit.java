// Stand-in for Fabric's Kit type (Fabric is a crash-reporting service and is not served): a plain
// base for the kits handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
