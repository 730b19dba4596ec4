package com.robot.trex;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

//蓝牙服务：连接小车，发送控制数据，接收小车发回的字节
public class BluetoothService {
	private static final String TAG = "BluetoothService";
	// 串口服务(SPP)的UUID
	private static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// 状态：0 无，1 监听(就绪)，2 正在连接，3 已连接
	private int mState = 0;
	private final Handler mHandler;
	private ConnectThread mConnectThread;

	public BluetoothService(Context context, Handler handler) {
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	// 断开已有的连接，进入就绪状态
	public synchronized void start() {
		cancel();
		mState = 1;
	}

	// 连接设备，连接和接收在单独的线程里进行
	public synchronized void connect(BluetoothDevice device) {
		cancel();
		mState = 2;
		try {
			mConnectThread = new ConnectThread(device,
					device.createRfcommSocketToServiceRecord(SPP_UUID));
			mConnectThread.start();
		} catch (IOException e) {
			ended(null, "Unable to connect device");
		}
	}

	// 全部停止
	public synchronized void stop() {
		cancel();
		mState = 0;
	}

	// UI线程和定时器线程都会调用，ConnectThread.write保证两次写入不会交错
	public void write(byte[] out) {
		ConnectThread thread;
		synchronized (this) {
			if (mState != 3)
				return;
			thread = mConnectThread;
		}
		thread.write(out);
	}

	private void cancel() {
		if (mConnectThread != null) {
			mConnectThread.close();
			mConnectThread = null;
		}
	}

	private synchronized boolean connected(ConnectThread thread) {
		if (thread != mConnectThread)
			return false;
		mState = 3;
		send(MainActivity.Device_Name, MainActivity.DeviceName, thread.mDevice.getName());
		return true;
	}

	// 连接失败或断开后回到就绪状态(start()关闭socket)并提示；已被取消的线程(不再是当前线程)不提示
	private synchronized void ended(ConnectThread thread, String text) {
		if (thread != mConnectThread)
			return;
		start();
		send(MainActivity.UImsg, MainActivity.TOAST, text);
	}

	// 文字放在消息的Bundle里，键与MainActivity读取时的相同
	private void send(int what, String key, String text) {
		Message msg = mHandler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString(key, text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private final BluetoothSocket mSocket;
		private OutputStream mOutStream;

		ConnectThread(BluetoothDevice device, BluetoothSocket socket) {
			mDevice = device;
			mSocket = socket;
		}

		@Override
		public void run() {
			InputStream inStream;
			try {
				mSocket.connect();
				inStream = mSocket.getInputStream();
				mOutStream = mSocket.getOutputStream();
			} catch (IOException e) {
				ended(this, "Unable to connect device");
				return;
			}
			// 已被取消的线程，其socket已由cancel()关闭
			if (!connected(this))
				return;
			// 小车发回的每个字节交给MainActivity，直到连接断开
			try {
				int b;
				while ((b = inStream.read()) != -1) {
					mHandler.obtainMessage(MainActivity.Message,
							Byte.valueOf((byte) b)).sendToTarget();
				}
			} catch (IOException e) {
				Log.w(TAG, "read", e);
			}
			ended(this, "Device connection was lost");
		}

		void write(byte[] buffer) {
			synchronized (mOutStream) {
				try {
					mOutStream.write(buffer);
				} catch (IOException e) {
					Log.w(TAG, "write", e);
				}
			}
		}

		void close() {
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.w(TAG, "close", e);
			}
		}
	}
}
