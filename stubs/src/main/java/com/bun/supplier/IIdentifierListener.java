/*
 * Stand-in for the MSA device id SDK's IIdentifierListener (China's Mobile Security Alliance OAID
 * SDK, old 1.0.x layout, not served by any registry): the answer to MdidSdkHelper.InitSdk.
 */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
