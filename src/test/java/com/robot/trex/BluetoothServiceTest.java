package com.robot.trex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {
	final List<Integer> messages = new ArrayList<>();
	BluetoothService service;
	BluetoothDevice robot;
	BluetoothSocket socket;

	@Before
	public void setUp() throws IOException {
		service = new BluetoothService(RuntimeEnvironment.getApplication(),
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						messages.add(msg.what);
					}
				});
		robot = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		socket = robot.createRfcommSocketToServiceRecord(MainActivityTest.SPP);
	}

	@Test
	public void failedConnectionReportsAndGoesBackToReady() throws Exception {
		// Robolectric's socket fails to connect only once it is closed.
		socket.close();
		service.connect(robot);
		MainActivityTest.waitFor(() -> messages.contains(MainActivity.UImsg));
		assertEquals(1, service.getState());
	}

	// A connection that stop() ended on purpose is not reported as lost.
	@Test
	public void stopEndsConnectionSilently() throws Exception {
		service.connect(robot);
		MainActivityTest.waitFor(() -> service.getState() == 3);
		service.stop();
		shadowOf(socket).getInputStreamFeeder().close();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, service.getState());
		assertEquals(List.of(MainActivity.Device_Name), messages);
	}
}
