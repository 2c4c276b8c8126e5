/*
 * Singleton that runs classic Bluetooth discovery and collects the devices it finds. Creating the
 * instance registers a receiver for device-found broadcasts on the given activity. startDiscovery
 * either asks the user to enable Bluetooth, or clears the list, starts a scan and schedules its
 * cancellation on OperationTask. Each broadcast adds a BluetoothDeviceContext unless that address
 * is already listed. Callers read the results through getDiscoveredDevices, which returns the live
 * list and not a copy.
 */
package com.quavirex.newland;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class BluetoothImpl extends AbstractControllerWarp {

  public static BluetoothImpl mBluetoothImpl;
  int REQUEST_ENABLE = 0;

  private static final String ME3X_DRIVER_NAME = "com.newland.me.ME3xDriver";
  private DeviceController controller = null;

  private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

  private List<BluetoothDeviceContext> discoveredDevices = new ArrayList<>();

  private String deviceToConnect;

  private Context appContext;

  private BluetoothImpl(Activity pActivity) {
    appContext = pActivity.getApplicationContext();
    pActivity.registerReceiver(discoveryReciever, new IntentFilter(BluetoothDevice.ACTION_FOUND));
  }

  /**
   * Synchronized so that concurrent first calls build only one instance. Later calls ignore
   * pActivity, so the receiver stays registered on the first activity.
   */
  public synchronized static BluetoothImpl getInstance(Activity pActivity) {
    if (mBluetoothImpl == null) {
      mBluetoothImpl = new BluetoothImpl(pActivity);
    }
    return mBluetoothImpl;
  }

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

  private final BroadcastReceiver discoveryReciever = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
        BluetoothDevice tDevice = intent
                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        if (!ifAddressExist(tDevice.getAddress())) {
          // Devices with no reported name are listed under their address.
          BluetoothDeviceContext dc = new BluetoothDeviceContext(tDevice.getName() == null ? tDevice.getAddress() : tDevice.getName(), tDevice
                  .getAddress());

          getDiscoveredDevices().add(dc);
        }
      }
    }
  };

  public List<BluetoothDeviceContext> getDiscoveredDevices() {
    return discoveredDevices;
  }

  public void startDiscovery() {
    // When Bluetooth is off, no scan starts. The caller must call startDiscovery again after the
    // user turns it on.
    if (!bluetoothAdapter.isEnabled()) {

      Intent enableBtIntent = new Intent(
              BluetoothAdapter.ACTION_REQUEST_ENABLE);
      // This flag is needed because the intent is started from the application context, not from
      // an activity.
      enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      appContext.startActivity(enableBtIntent);

    } else {
      if (discoveredDevices != null) {
        // Clearing first means the list holds only devices from the current scan.
        discoveredDevices.clear();
      }
      bluetoothAdapter.startDiscovery();
      // stop discovery after five seconds
      OperationTask.getInstance().start(new Runnable() {
        @Override
        public void run() {
          try {
            Thread.sleep(5000);
          } catch (InterruptedException e) {
          } finally {
            // Placed in finally, so an interrupted sleep still cancels the scan, just sooner.
            bluetoothAdapter.cancelDiscovery();
          }
        }
      });
    }
  }


  @Override
  public void connectDevice() {}

  @Override
  public void initController() {}

  @Override
  public void disconnect() {}

  @Override
  public DeviceController getController() {
    return controller;
  }

  @Override
  public boolean isControllerAlive() {
    return controller != null;
  }

  public BroadcastReceiver getDiscoveryReciever() {
    return discoveryReciever;
  }
}
