package com.jalrezo.multipacks.trivia;

import android.view.KeyEvent;
import android.widget.Button;
import com.jalrezo.genericarcade.ArcadeGame;
import com.jalrezo.multipacks.generic.MenuMovie;
import com.zenvevo.meat.MidpTestRunner;
import com.zenvevo.meat.android.MovieView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidpTestRunner.class)
public class ProbeScratchTest {
	@Test public void probe() throws Exception {
		ArcadeGame.ad_interval_minimum = 0;
		Device device = new Device();
		MovieView mv = (MovieView) device.view();
		System.out.println("PROBE focused before: " + mv.isFocused() + " " + device.activity.getCurrentFocus());
		device.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		device.frames(2);
		device.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		device.frames(10);
		System.out.println("PROBE mode after dispatch: " + device.menu().mode);
		png(device, "p_q1");
		for (int i = 0; i < 10; i++) {
			device.key(KeyEvent.KEYCODE_1);
			if (i == 0) png(device, "p_msg");
			device.key(KeyEvent.KEYCODE_DPAD_LEFT);
		}
		png(device, "p_final");
		MovieView v = (MovieView) device.view();
		v.onKeyDown(21, new KeyEvent(0, 21)); v.onKeyUp(21, new KeyEvent(1, 21));
		device.waitFor(() -> !(device.view() instanceof MovieView));
		System.out.println("PROBE ad focus: " + device.activity.getCurrentFocus());
		((Button) device.view().findViewById(R.id.btn_click_ad)).performClick();
		device.idle();
		device.frames(10);
		System.out.println("PROBE focused after: " + mv.isFocused() + " " + device.activity.getCurrentFocus() + " mode " + device.menu().mode);
		device.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		device.frames(2);
		device.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		device.frames(10);
		System.out.println("PROBE mode after dispatch2: " + device.menu().mode);
		device.stop();
	}
	static void png(Device d, String n) throws Exception {
		try (FileOutputStream out = new FileOutputStream("/tmp/probe/" + n + ".png")) { d.screen().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); }
	}
}
