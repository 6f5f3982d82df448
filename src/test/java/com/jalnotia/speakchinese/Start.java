package com.jalnotia.speakchinese;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: Robolectric plays the Android host. It launches SplashActivity, grants the storage
 * permission as a user accepting the dialog would, lets the splash timer and the database copy
 * finish, follows to HomeActivity and writes its screenshot to target/home.png.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	@Test
	public void start() throws Exception {
		HomeActivity home = AppDriver.launchHome().get();
		AppDriver.run(1500);
		File png = new File("target/home.png");
		AppDriver.screenshot(home, png);
		System.out.println("Home screen saved to " + png.getAbsolutePath());
	}
}
