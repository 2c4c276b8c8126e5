/*
 * Shows the bonded Bluetooth devices and returns the tapped device's address as the activity
 * result; BluetoothPrinter starts it as request 1 and connects to that address. Leaving without a
 * tap returns RESULT_CANCELED.
 */
package com.quavirex.payvice.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.quavirex.payvice.R;

import java.util.ArrayList;
import java.util.List;

/** Lists the paired Bluetooth devices; picking one returns its address to the caller. */
public class BluetoothActivity extends AppCompatActivity {

    /**
     * The key the caller must use to read the picked address from the result intent.
     */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        setTitle(R.string.title_bluetooth_activity);
        // Set first so that backing out of the screen reports a cancel to the caller.
        setResult(RESULT_CANCELED);

        List<BluetoothDevice> devices = new ArrayList<>();
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // With no adapter or Bluetooth off the list stays empty and the empty view is shown
        // instead.
        if (adapter != null && adapter.isEnabled()) {
            devices.addAll(adapter.getBondedDevices());
        }

        ListView list = findViewById(R.id.paired_devices);
        list.setEmptyView(findViewById(R.id.paired_devices_empty));
        list.setAdapter(new ArrayAdapter<BluetoothDevice>(this, R.layout.item_bluetooth_device, devices) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Reuses a recycled row when the list offers one instead of inflating a new view.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_bluetooth_device, parent, false);
                BluetoothDevice device = getItem(position);
                ((TextView) view.findViewById(R.id.device_name)).setText(device.getName());
                ((TextView) view.findViewById(R.id.device_address)).setText(device.getAddress());
                return view;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            // devices is the same list the adapter shows, so the tapped position indexes it
            // directly.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, devices.get(position).getAddress()));
            finish();
        });
    }
}
