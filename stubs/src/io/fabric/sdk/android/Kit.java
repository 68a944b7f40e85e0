// Stand-in for Fabric's Kit: the Fabric SDK is not served by any registry here. The common type of
// the kits that Fabric.with() takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
