// The start, for Robolectric only: does what the phone's launcher does (starts MainActivity)
// and prints what the screen shows. Run: mvn -q test -Dtest=Launcher
package com.robot.trex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class)
				.create().start().resume().visible().get();
		System.out.println("Running: " + activity.getTitle());
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
	}
}
