/*
 * Shows a dialog that lists paired and newly discovered Bluetooth devices, optionally filtered by
 * name, and hands the device the user taps to an RxJava subscriber. onCreateView checks the radio:
 * with no adapter it shows an alert, when Bluetooth is off it asks the user to turn it on and
 * continues in onActivityResult, and otherwise it calls init at once. init loads bonded devices
 * and wires up the list. The ACTION_FOUND receiver registered in onStart, together with the timed
 * scan from the add button, appends found devices to that same list. Subscribing to
 * getBluetoothDevice stores an emitter: a list tap completes it with the chosen device, and the
 * cancel button fails it.
 */
package com.quavirex.poslib.deviceinterface.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quavirex.poslib.device.R;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * A dialog fragment for displaying Bluetooth Devices
 */
public class BTSelectorDialog extends DialogFragment implements Consumer<Emitter<BluetoothDevice>> {

    /**
     * The request code for the location permission
     */
    public static final int PERMISSION_REQUEST_CODE = 134;

    /**
     * List of BluetoothDevices discovered
     */
    List<BluetoothDevice> discoveredDevices;
    /**
     * Built in init over the discoveredDevices list itself, so anything added to that list appears
     * after notifyDataSetChanged. It stays null until init runs.
     */
    BluetoothSelectorAdapter adapter;
    /**
     * Reference to bluetooth adapter
     */
    BluetoothAdapter bluetoothAdapter;

    /**
     * Spins while a discovery started by the add button is running, and is hidden again when the
     * ten-second window ends.
     */
    ProgressBar progressBar;


    /**
     * The ListView as reference
     */
    ListView deviceList;

    /**
     * The actual bluetooth listener for discovering devices
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // Discovery has found a device. Get the BluetoothDevice
                // object and its info from the Intent.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The found device goes through the name filter and the duplicate check, so it may
                // be dropped; the adapter is refreshed either way.
                addAllowedDevice(device);
                adapter.notifyDataSetChanged();
            }

            // Runs for every broadcast the receiver gets and re-enables the list that
            // addNewBluetoothDevice disabled, so a device can be picked while discovery is still
            // going.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deviceList.setEnabled(true);

                }
            });
        }
    };
    Button btnAddDevice;

    /**
     * A reference to the selected bluetooth device
     */
    private BluetoothDevice btDevice;

    /**
     * Nothing is stored until someone subscribes: subscribe passes the emitter to accept, which
     * keeps it in bluetoothDeviceEmitter. Each new subscriber replaces the previous emitter.
     */
    public Observable<BluetoothDevice> getBluetoothDevice() {
        return Observable.create(new ObservableOnSubscribe<BluetoothDevice>() {
            @Override
            public void subscribe(ObservableEmitter<BluetoothDevice> emitter) throws Exception {
                accept(emitter);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_bluetooth_selector_dialog, container);

        deviceList = rootView.findViewById(android.R.id.list);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        btnAddDevice = rootView.findViewById(R.id.btn_add_new_device);

        btnAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewBluetoothDevice(v);
            }
        });

        Button cancel = rootView.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subscriber receives a RuntimeException instead of a device. With no
                // subscriber, the dialog simply closes.
                if (bluetoothDeviceEmitter != null) {
                    bluetoothDeviceEmitter.onError(new RuntimeException("Transaction Cancelled By User"));
                }
                dismiss();
            }
        });

        // Must exist before init, which fills it with bonded devices.
        discoveredDevices = new ArrayList<>();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            new AlertDialog.Builder(getActivity()).setMessage("Device is not bluetooth enabled")
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dismiss();
                        }
                    })
                    .show();
        } else if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 100 is matched in onActivityResult, which calls init if the user turned
            // Bluetooth on.
            startActivityForResult(enableBtIntent, 100);

        } else {
            init();
        }

        getDialog().setTitle(R.string.title_activity_bluetooth_selector_dialog);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                init();
            } else {
                // A refusal marks the host activity's result as cancelled and closes the dialog
                // without notifying the subscriber.
                getActivity().setResult(Activity.RESULT_CANCELED);
                dismiss();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // If the location permission is refused, the add button is hidden, so only paired
            // devices can be chosen.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                btnAddDevice.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on each start and unregistered in onDestroy; only ACTION_FOUND broadcasts
        // reach the receiver.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        if (getActivity() != null)
            getActivity().registerReceiver(receiver, filter);
    }

    void init() {
        // Request the location permission used for discovering devices (from Android 6, where
        // Fragment.requestPermissions exists and discovery needs it)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous. Paired devices are listed below without waiting for the
            // answer, which arrives in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_REQUEST_CODE);
        }

        //show already paired devices in the device list

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        addAllowedDevices(pairedDevices);


        adapter = new BluetoothSelectorAdapter(getActivity(), discoveredDevices);
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Discovery stops before the device is handed over. The selection is emitted once,
                // the stream is completed, and then the dialog closes.
                bluetoothAdapter.cancelDiscovery();
                btDevice = discoveredDevices.get(position);
                if (bluetoothDeviceEmitter != null) {
                    bluetoothDeviceEmitter.onNext(btDevice);
                    bluetoothDeviceEmitter.onComplete();
                }
                dismiss();
            }
        });
    }


    @Override
    public void accept(Emitter<BluetoothDevice> bluetoothDeviceEmitter) throws Exception {
        // Implements Consumer so that getBluetoothDevice can pass its emitter in; the UI click
        // handlers use the emitter later.
        this.bluetoothDeviceEmitter = bluetoothDeviceEmitter;
    }

    public void addNewBluetoothDevice(View view) {
        progressBar.setVisibility(View.VISIBLE);
        // Discovery starts only when it is not already running, so repeated taps do not restart
        // it.
        if (!bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.startDiscovery();
        }
        deviceList.setEnabled(false);
        // Stop discovery after 10 seconds
        btnAddDevice.setVisibility(View.INVISIBLE);
        // Waits on a plain thread so the UI thread stays free. The list, button and progress bar
        // are restored only while the fragment is still attached, but discovery is cancelled
        // either way.
        new Thread(){
            @Override
            public void run() {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (getActivity()!=null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceList.setEnabled(true);
                        btnAddDevice.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
                bluetoothAdapter.cancelDiscovery();
            }
        }.start();

    }

    private Emitter<BluetoothDevice> bluetoothDeviceEmitter;

    /**
     * Substrings that a device name must contain, ignoring case, for the device to be listed; null
     * lets every device through.
     */
    List<String> allowedDeviceNames;

    public void setAllowedDeviceNames(List<String> allowedDeviceNames) {
        this.allowedDeviceNames = allowedDeviceNames;
    }

    private String getAllowedDevicePattern() {
        StringBuilder builder = new StringBuilder();
        for (String s : allowedDeviceNames) {
            builder.append("|");
            builder.append(s);
        }
        builder.deleteCharAt(0);
        return builder.toString();
    }

    /**
     * Wraps single devices, such as the one from an ACTION_FOUND broadcast, so they pass through
     * the same filter as bonded devices.
     */
    private void addAllowedDevice(BluetoothDevice... bluetoothDevices) {
        addAllowedDevices(Arrays.asList(bluetoothDevices));
    }

    private void addAllowedDevices(Collection<BluetoothDevice> bluetoothDevices) {

        for (BluetoothDevice bluetoothDevice :
                bluetoothDevices) {
            // Devices already in the list are skipped, so a device that is both paired and
            // rediscovered appears only once.
            if (!discoveredDevices.contains(bluetoothDevice)) {
                if (allowedDeviceNames != null) {
                    for (String filter :
                            allowedDeviceNames) {
                        // Matching is a case-insensitive substring test. For example, the filter
                        // "mpos" accepts a device named "QX-MPOS-7". While a filter list is set, a
                        // device without a name is never accepted.
                        if (bluetoothDevice != null && bluetoothDevice.getName() != null
                                && bluetoothDevice.getName().toLowerCase().contains(filter.toLowerCase())) {
                            discoveredDevices.add(bluetoothDevice);
                            break;
                        }
                    }

                } else {
                    // With no filter, every device not yet listed is added.
                    discoveredDevices.add(bluetoothDevice);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Don't forget to unregister the ACTION_FOUND receiver.
        if (getActivity() != null)
            getActivity().unregisterReceiver(receiver);
    }

    public BluetoothDevice getBtDevice() {
        return btDevice;
    }

    /**
     * Binds each list row to a device's name and hardware address; the row id is simply the
     * position.
     */
    class BluetoothSelectorAdapter extends BaseAdapter {

        Activity context;
        List<BluetoothDevice> bluetoothDevices;

        BluetoothSelectorAdapter(Activity context, List<BluetoothDevice> bluetoothDevices) {
            this.bluetoothDevices = bluetoothDevices;
            this.context = context;
        }

        @Override
        public int getCount() {
            return bluetoothDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return bluetoothDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A new row view is inflated on every call instead of reusing convertView.
            view = LayoutInflater.from(context).inflate(R.layout.bluetooth_selector_item, null);
            ((TextView) view.findViewById(R.id.bluetooth_selector_name_txt)).setText(bluetoothDevices.get(position).getName());
            ((TextView) view.findViewById(R.id.bluetooth_selector_address_txt)).setText(bluetoothDevices.get(position).getAddress());
            return view;
        }
    }


    public static final String EXTRA_DEVICE = "extra_device";
}
