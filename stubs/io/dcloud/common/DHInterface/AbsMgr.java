// Stand-in for DCloud's web runtime (io.dcloud.*).
package io.dcloud.common.DHInterface;

/** The runtime's feature manager, handed to each feature's init. */
public abstract class AbsMgr {
}
