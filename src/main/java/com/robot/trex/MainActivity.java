/*
 * Turns two vertical touch sliders into a three-byte drive command for a robot and sends it
 * through a Bluetooth service. On the first touch or click, GetPosition measures the slides and
 * knobs. onTouchEvent then assigns each finger to a slide, and paintKnobs maps its height to
 * 0..255, moves the knob on the Drawpainter surface and updates the shared sendbytes array.
 * Tapping a knob or the logo opens a device picker whose result starts a connection, after which a
 * 20 ms timer keeps resending sendbytes. Lifting fingers or pausing resets both values to 127.
 */
package com.robot.trex;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

//主Activity
public class MainActivity extends Activity {
	String Tag = "TREX";
	TextView receiveMsg;

	private int leftSlidex = 0, leftSlidey = 0, leftSlidewidth = 0,
			leftSlideheight = 0;
	private int rightSlidex = 0, rightSlidey = 0, rightSlidewidth = 0,
			rightSlideheight = 0;
	private int leftKnobx = 0, leftKnoby = 0, leftKnobwidth = 0,
			leftKnobheight = 0;
	private int rightKnobx = 0, rightKnoby = 0, rightKnobwidth = 0,
			rightKnobheight = 0;

	private int centerKnobx = 0, centerKnoby = 0;
	private int centerLeftSlidex = 0, centerRightSlidex = 0;
	/**
	 * Right and bottom edges of each slide (x plus width, y plus height), used with the slide's
	 * left and top edges to hit-test touches.
	 */
	private int areaLeftSlidex = 0, areaLeftSlidey = 0, areaRightSlidex = 0,
			areaRightSlidey = 0;

	ImageView leftSlide, logo, rightSlide, leftKnob, rightKnob, background;
	TextView leftText, rightText;

	int screenWidth;
	int screenHeight;

	/**
	 * Set once GetPosition has run, so the layout is measured only on the first touch or click.
	 */
	boolean getPosition = false;
	Vibrator vibrator;
	int x = 0, y = 0;
	/**
	 * A pointer id is claimed by a slide when it lands inside it and stays claimed, even if it
	 * moves outside, until it is lifted; getIDL and getIDR tell whether touchIDL and touchIDR hold
	 * a live id.
	 */
	boolean getIDL = false;
	boolean getIDR = false;
	int touchIDL, touchIDR;
	// 定义蓝牙变量
	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothService mBluetoothService = null;

	private static final int Connect_Device = 0;
	public static final int Message = 0;
	public static final int UImsg = 1;
	public static final int Device_Name = 2;
	public static final String DeviceName = null;
	public static final String TOAST = null;

	// 最终发送的数据格式为15开头，第二和第三个数字表示两条履带的转向，取值范围0~255PWM
	byte sendbytes[] = { 15, 127, 127 };
	/**
	 * Last pair paintKnobs actually sent, starting at 0 and 0, and compared with each new pair
	 * before sending.
	 */
	byte checkcmd[] = new byte[2];

	// 震动和声音
	SoundPool soundPool;
	int jumpSoundId = -1;

	// 屏幕常亮
	WakeLock wakeLock;
	// 定时器
	Timer mTimer;
	TimerTask mTimerTask;
	// 设备名字
	private String mDeviceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取蓝牙设备
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// 设备不可用时
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.bt_not_available, Toast.LENGTH_LONG)
					.show();
			finish();
		}
		// 锁定横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Set the layout
		setContentView(R.layout.activity_main);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		background = findViewById(R.id.background);
		leftSlide = findViewById(R.id.leftslide);
		rightSlide = findViewById(R.id.rightslide);
		logo = findViewById(R.id.logo);
		leftKnob = findViewById(R.id.leftknob);
		rightKnob = findViewById(R.id.rightknob);
		leftText = findViewById(R.id.textView2);
		rightText = findViewById(R.id.textView3);

		leftKnob.setOnClickListener(clk);
		rightKnob.setOnClickListener(clk);
		logo.setOnClickListener(clk);
		 
		//震动和声音
				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// Allows up to 20 simultaneous streams; jumpSoundId stays -1 if the asset cannot
				// be opened.
				soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
				try {
					AssetFileDescriptor afd = getAssets().openFd("jump.ogg");
					jumpSoundId = soundPool.load(afd, 1);
				} catch (IOException e) {
					Toast.makeText(this, "Couldn't load sound effect from asset",
							Toast.LENGTH_LONG).show();
				}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is acquired in onResume and released in onPause, so the screen stays on only
		// while the activity is in the foreground.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "TREX");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.w(Tag, "onStart");
		// When Bluetooth is off it is switched on and a new service built; otherwise an existing
		// service is kept across restarts.
		if (!mBluetoothAdapter.isEnabled()) { // 蓝牙没有打开时
			mBluetoothAdapter.enable(); // 打开蓝牙
			Toast.makeText(this, R.string.bt_turn_on, Toast.LENGTH_LONG).show();
			mBluetoothService = new BluetoothService(this, mHandler);
		} else { // 蓝牙开着的时候
			if (mBluetoothService == null)
				mBluetoothService = new BluetoothService(this, mHandler);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		wakeLock.acquire();
		Log.w(Tag, "onResume");
		if (mBluetoothService != null) {
			// The service is started only when getState() returns 0.
			if (mBluetoothService.getState() == 0) {
				mBluetoothService.start();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		wakeLock.release();
		Log.w(Tag, "onPause");
		// Before the activity leaves the foreground both tracks are set to 127 and sent once, so
		// the robot is not left running on the last slider values.
		if (mBluetoothAdapter.isEnabled()) {
			vibrator.cancel();
			sendbytes[1] = 127;
			sendbytes[2] = 127;
			sendMessage(sendbytes);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(Tag, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w(Tag, "onDestory");
		// The resend timer is stopped before the service so no further periodic writes are
		// attempted.
		closeTimer();
		soundPool.release();
		if (mBluetoothService != null) {
			mBluetoothService.stop();
			Toast.makeText(this, R.string.bt_turn_off, Toast.LENGTH_LONG)
					.show();
		}
	}

	// 蓝牙传输数据，仅在已连接时发送
	private void sendMessage(byte[] cmd) {
		// write is called only when getState() returns 3; otherwise the command is dropped, though
		// sendbytes keeps it for the timer to resend.
		if (mBluetoothService.getState() == 3)
			mBluetoothService.write(cmd);
	}

	// 获取控件信息
	private void GetPosition() {
		// Runs on the first touch or click rather than in onCreate because on-screen locations and
		// sizes are zero until the views have been laid out.
		if (getPosition == false) {
			// 获取控件坐标信息，以屏幕左上角为坐标原点，纵坐标为竖直方向，横坐标为水平方向
			int location[] = new int[2];
			leftSlide.getLocationOnScreen(location);
			leftSlidex = location[0];
			leftSlidey = location[1];
			leftSlidewidth = leftSlide.getWidth();
			leftSlideheight = leftSlide.getHeight();

			rightSlide.getLocationOnScreen(location);
			rightSlidex = location[0];
			rightSlidey = location[1];
			rightSlidewidth = rightSlide.getWidth();
			rightSlideheight = rightSlide.getHeight();

			leftKnob.getLocationOnScreen(location);
			leftKnobx = location[0];
			leftKnoby = location[1];
			leftKnobwidth = leftKnob.getWidth();
			leftKnobheight = leftKnob.getHeight();

			rightKnob.getLocationOnScreen(location);
			rightKnobx = location[0];
			rightKnoby = location[1];
			rightKnobwidth = rightKnob.getWidth();
			rightKnobheight = rightKnob.getHeight();

			// The knob images are copied onto the Drawpainter surface at their laid-out positions,
			// then the ImageViews are hidden so only the surface copies move.
			Drawpainter.drawKnob(leftKnobx, leftKnoby, rightKnobx, rightKnoby);

			// 居中操作所需要的参数
			centerKnobx = leftKnobwidth / 2;
			centerKnoby = leftKnobheight / 2;
			centerLeftSlidex = leftSlidex - centerKnobx + leftSlidewidth / 2;
			centerRightSlidex = rightSlidex - centerKnobx + rightSlidewidth / 2;

			areaLeftSlidex = leftSlidex + leftSlidewidth;
			areaLeftSlidey = leftSlidey + leftSlideheight;
			areaRightSlidex = rightSlidex + rightSlidewidth;
			areaRightSlidey = rightSlidey + rightSlideheight;

			leftKnob.setVisibility(ImageView.INVISIBLE);
			rightKnob.setVisibility(ImageView.INVISIBLE);
			getPosition = true;

		}
	}

	// 触屏响应事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action, actioncode;

		GetPosition();
		action = event.getAction();
		// The mask strips the pointer index from the action. The action shifted by the pointer index
		// shift below is the index of the pointer that went up; its id is what touchIDL/R hold.
		actioncode = event.getAction() & MotionEvent.ACTION_MASK;

		switch (actioncode) {
		// The last finger was lifted: both claims are dropped, both knobs return to where
		// GetPosition found them, and both tracks get 127.
		case MotionEvent.ACTION_UP: {
			getIDL = false;
			getIDR = false;
			Drawpainter.drawKnob(leftKnobx, leftKnoby, rightKnobx, rightKnoby);
			sendbytes[1] = 127;
			sendbytes[2] = 127;
			
			sendMessage(sendbytes);
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			// Only the side whose pointer was lifted is reset; the other track keeps its value
			// while its finger stays down, and the 0 argument leaves the other knob drawn where it
			// is.
			if (touchIDL == event.getPointerId(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT)) {
				getIDL = false;
				Drawpainter.drawKnob(leftKnobx, leftKnoby, 0, rightKnoby);

				sendbytes[1] = 127;
				if (!getIDR)
					sendbytes[2] = 127;
				sendMessage(sendbytes);
			}
			if (touchIDR == event.getPointerId(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT)) {
				getIDR = false;
				Drawpainter.drawKnob(0, leftKnoby, rightKnobx, rightKnoby);

				if (!getIDL)
					sendbytes[1] = 127;
				sendbytes[2] = 127;

				sendMessage(sendbytes);
			}
			break;
		}
		default: {
			// For down and move events every pointer is hit-tested against both slides; the
			// comparisons are strict, so a touch exactly on a slide's edge claims nothing.
			for (int i = 0; i < event.getPointerCount(); i++) {
				x = (int) event.getX(i);
				y = (int) event.getY(i);
				if (!getIDL && (0 < x - leftSlidex)
						&& (x - areaLeftSlidex < 0) && (y - leftSlidey > 0)
						&& (y - areaLeftSlidey < 0)) {
					touchIDL = event.getPointerId(i);
					getIDL = true;
				}
				if (!getIDR && (0 < x - rightSlidex)
						&& (x - areaRightSlidex < 0) && (y - rightSlidey > 0)
						&& (y - areaRightSlidey < 0)) {
					touchIDR = event.getPointerId(i);
					getIDR = true;
				}

			}
			if ((getIDL == true) || (getIDR == true)) {
				paintKnobs(event);
			}
			break;
		}
		}
		return true;
	}

	// 绘制舵轮
	private void paintKnobs(MotionEvent event) {
		// A side whose claimed pointer is not found in this event contributes the neutral 127.
		int cmdleft = 127;
		int cmdright = 127;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (getIDL == true && touchIDL == event.getPointerId(i)) {
				y = (int) event.getY(i);

				// Clamping to the slide's top and bottom keeps the value within 0..255. Example:
				// slide top 100, height 200, finger at 200 gives 255 - 100*255/200 = 255 - 127 =
				// 128.
				if (y <= leftSlidey)
					y = leftSlidey;
				if (y >= leftSlidey + leftSlideheight)
					y = leftSlidey + leftSlideheight;
				// 顶端为255，底端为0
				cmdleft = 255 - (y - leftSlidey) * 255 / leftSlideheight;

				y = y - centerKnoby;
				// Passing 0 as the right knob's x keeps it where it is, so only the left knob
				// follows the finger; the repeated y is ignored for that knob.
				Drawpainter.drawKnob(leftKnobx, y, 0, y);
			}
			if (getIDR == true && touchIDR == event.getPointerId(i)) {
				y = (int) event.getY(i);

				if (y <= rightSlidey)
					y = rightSlidey;
				if (y >= rightSlidey + rightSlideheight)
					y = rightSlidey + rightSlideheight;
				// 顶端为255，底端为0
				cmdright = 255 - (y - rightSlidey) * 255 / rightSlideheight;

				y = y - centerKnoby;
				Drawpainter.drawKnob(0, y, rightKnobx, y);
			}
		}
		// The int is narrowed to a byte, so values above 127 become negative Java bytes; 255
		// becomes -1, while the bits written stay 0xFF.
		sendbytes[1] = (byte) (cmdleft & 0xff);
		sendbytes[2] = (byte) (cmdright & 0xff);
		// 两个数值都变化时才发送
		if (sendbytes[1] != checkcmd[0] && sendbytes[2] != checkcmd[1]) {
			sendMessage(sendbytes);
			checkcmd[0] = sendbytes[1];
			checkcmd[1] = sendbytes[2];
		}
	}
	
	/**
	 * A tap on either knob or the logo also measures the layout, gives feedback and opens the
	 * device picker; the chosen address comes back through onActivityResult.
	 */
	private View.OnClickListener clk = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GetPosition();
			
			//震动和声音
			vibrator.vibrate(30);
			soundPool.play(jumpSoundId, 1, 1, 0, 0, 1);
			
			if (!mBluetoothAdapter.isEnabled()) { // 如果蓝牙未打开则打开
				mBluetoothAdapter.enable();
			}
			Intent serverIntent = new Intent(MainActivity.this, DeviceList.class);
			startActivityForResult(serverIntent, Connect_Device);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed and a confirmation dialog shown; the activity finishes only on the
		// positive button, and the negative button just closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(MainActivity.this)
					.setMessage(R.string.isout)
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									Intent intent = new Intent();
									intent.setClass(MainActivity.this,
											MainActivity.class);
									stopService(intent);
									MainActivity.this.finish();
								}
							}).show();

			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Connect_Device:
			if (resultCode == Activity.RESULT_OK) {
				ConnectDevice(data);
			}
			break;
		}
	}

	// 连接设备
	private void ConnectDevice(Intent data) {
		// The picker returns the address under EXTRA_DEVICE_ADDRESS; the connection is made by the
		// service, which reports back through mHandler.
		String address = data.getExtras().getString(
				DeviceList.EXTRA_DEVICE_ADDRESS);
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		mBluetoothService.connect(device);
	}

	// 蓝牙消息回调事件，更新UI
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For Message the obj must be a Byte; values 1, 2 and 3 choose a long vibration, the
			// sound, or a short vibration with the sound, and any other value is ignored.
			switch (msg.what) {
			case Message: {
				byte cmdMsg = (Byte) msg.obj;
				switch (cmdMsg) {
					case 1: {
						vibrator.vibrate(300);
						break;
					}
					case 2: {
						soundPool.play(jumpSoundId, 1, 1, 0, 0, 1);
						break;
					}
					case 3: {
						vibrator.vibrate(30);
						soundPool.play(jumpSoundId, 1, 1, 0, 0, 1);
						break;
					}
					default: {
						break;
					}
				}
				break;
			}
			case Device_Name:
				mDeviceName = msg.getData().getString(DeviceName);
				Toast.makeText(getApplicationContext(),
						"Connect to " + mDeviceName, Toast.LENGTH_LONG).show();
				if (mBluetoothService.getState() == 3)  {		//建立连接后打开定时器
					startTimer();
				}
				break;
				
			// A notice from the service is shown and the resend timer stopped, so nothing more is
			// sent periodically until a new device name message restarts it.
			case UImsg:
				Toast.makeText(getApplicationContext(),
						msg.getData().getString(TOAST), Toast.LENGTH_LONG)
						.show();
				Log.w(Tag, "UImsg" + mBluetoothService.getState());

				closeTimer();
				vibrator.vibrate(300);
				break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * A cancelled Timer cannot be scheduled again, so both fields are cleared to let startTimer
	 * build new ones.
	 */
	public void closeTimer() {		//关闭定时器
		Log.w(Tag, "closeTimer");
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask = null;
		}
	}
	
	/**
	 * Does nothing while a timer exists. Otherwise it sends the current sendbytes at once and then
	 * every 20 ms on the timer's own thread, about 50 times a second whatever the touch state; a
	 * scheduling failure tears the timer down again.
	 */
	public void startTimer() {		//开始定时器
		Log.w(Tag, "startTimer");
		if (mTimer == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					sendMessage(sendbytes);
				}
			};
			mTimer = new Timer();
			try {
				mTimer.schedule(mTimerTask, 0, 20);
			} catch (Exception e) {
				closeTimer();
			}
		}
	}
}
