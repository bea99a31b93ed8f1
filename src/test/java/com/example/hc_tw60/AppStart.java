package com.example.hc_tw60;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.example.hc_tw60.paraset.RegisterService;
import com.example.hc_tw60.utils.IPAndPorts;
import com.example.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: MainActivity as the host calls it, with the data server stand-in on 127.0.0.1, and a
 * PNG of the screen it shows in target/start.png. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		try (StandInServer server = new StandInServer(0, "stubs/data/hc_tw60.sql",
				"stubs/data/files")) {
			server.start();
			IPAndPorts.IP = "127.0.0.1";
			IPAndPorts.Port = server.getPort();
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The update check runs on its own thread and starts RegisterService when it ends.
			for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedService() == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(shadowOf(activity).peekNextStartedService().getComponent().getClassName()
					.equals(RegisterService.class.getName()));

			View view = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
