/*
 * Stand-in for the MSA device id SDK's IdSupplier (China's Mobile Security Alliance OAID SDK, old
 * 1.0.x layout, not served by any registry): gives the device's OAID.
 */
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
