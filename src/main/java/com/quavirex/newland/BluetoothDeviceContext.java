/*
 * Pairs a Bluetooth device's display name with its address, and checks whether an address appears
 * in the list this instance holds.
 */
package com.quavirex.newland;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceContext {
  public String name = "";
  public String address = "";

  private List<BluetoothDeviceContext> discoveredDevices = new ArrayList<>();

  public BluetoothDeviceContext(String pName, String pAddress) {
    this.name = pName;
    this.address = pAddress;
  }

  /**
   * Compares with equals on pAddress, so a null address throws once the list has any entry.
   */
  public boolean ifAddressExist(String pAddress) {
    boolean theFlag = false;

    for (BluetoothDeviceContext tTerm : discoveredDevices) {
      if (pAddress.equals(tTerm.address)) {
        theFlag = true;
        break;
      }
    }

    return theFlag;
  }

}
