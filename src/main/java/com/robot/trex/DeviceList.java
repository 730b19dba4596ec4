package com.robot.trex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

//设备列表：列出已配对和扫描到的设备，选中的设备地址返回给MainActivity
public class DeviceList extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter mBluetoothAdapter;
	private ArrayAdapter<String> mDevices;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		// 选中设备之前返回取消
		setResult(Activity.RESULT_CANCELED);

		mTitle = findViewById(R.id.title_paired_devices);
		findViewById(R.id.button_scan).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doDiscovery();
					}
				});

		mDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		ListView listView = findViewById(R.id.paired_devices);
		listView.setAdapter(mDevices);
		listView.setOnItemClickListener(mDeviceClickListener);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);

		// 已配对的设备
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
			addDevice(device);
		}
		if (mDevices.isEmpty()) {
			mDevices.add(getText(R.string.none_paired).toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBluetoothAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}

	// 扫描设备
	private void doDiscovery() {
		mTitle.setText(R.string.scanning);
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		mBluetoothAdapter.startDiscovery();
	}

	// 每行为名字和地址，已列出的设备不再添加
	private void addDevice(BluetoothDevice device) {
		String row = device.getName() + "\n" + device.getAddress();
		if (mDevices.getPosition(row) < 0) {
			mDevices.add(row);
		}
	}

	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			String row = mDevices.getItem(position);
			String address = row.substring(row.lastIndexOf('\n') + 1);
			// none_paired那一行不是设备
			if (!BluetoothAdapter.checkBluetoothAddress(address))
				return;
			mBluetoothAdapter.cancelDiscovery();
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				addDevice(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
			} else {
				mTitle.setText(R.string.select_device);
			}
		}
	};
}
