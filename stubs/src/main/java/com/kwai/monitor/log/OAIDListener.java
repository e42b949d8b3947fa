/*
 * Stand-in for the Kuaishou monitor SDK's OAIDListener (ad/analytics SDK, not served by any
 * registry): receives the device's OAID.
 */
package com.kwai.monitor.log;

public interface OAIDListener {
    void OnOAIDValid(String oaid);
}
