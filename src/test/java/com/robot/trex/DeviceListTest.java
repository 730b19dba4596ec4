package com.robot.trex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	DeviceList list = Robolectric.buildActivity(DeviceList.class).setup().get();
	ListView rows = list.findViewById(R.id.paired_devices);
	TextView title = list.findViewById(R.id.title_paired_devices);

	@Test
	public void nonePairedIsNoDeviceToChoose() {
		assertEquals(1, rows.getCount());
		assertEquals(list.getString(R.string.none_paired), rows.getItemAtPosition(0));
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertFalse(list.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
	}

	@Test
	public void scanAddsEachFoundDeviceOnce() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.enable();
		list.findViewById(R.id.button_scan).performClick();
		assertEquals(list.getString(R.string.scanning), title.getText().toString());
		assertTrue(adapter.isDiscovering());

		Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
				adapter.getRemoteDevice("00:11:22:33:44:55"));
		list.sendBroadcast(found);
		list.sendBroadcast(found);
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows.getCount());
		assertEquals("null\n00:11:22:33:44:55", rows.getItemAtPosition(1));
		assertEquals(list.getString(R.string.select_device), title.getText().toString());
	}
}
