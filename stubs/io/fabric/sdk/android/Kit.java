/* Stand-in for Fabric's Kit (not served): the type Fabric.with takes; holds nothing. */
package io.fabric.sdk.android;

public abstract class Kit {
}
