/*
 * Exercises the face chat path: Menu's banner, with the function set to face, connects to the face
 * server and opens LobbyActivity. The lobby's dialogs and camera frames go out as packets. Each
 * packet is confirmed through the lobby's TovFace log, where the type and body length are logged
 * on receipt; echoed waits for one such line and received counts them all. The shadow
 * SurfaceView's holder hands out a real Surface so that CameraView acts as if it were shown.
 * showSurface and the surfaceDestroyed loop drive its callbacks by hand.
 */
package com.obrevo.tas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.obrevo.tas.socket.PacketGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.nio.charset.Charset;

/** Face chat: Menu's "face" banner, the lobby and its packets through the face stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LobbyTest.ShadowShownSurfaceView.class)
public class LobbyTest {

	/** A SurfaceView whose surface exists, as once it is on a device's screen. */
	@Implements(SurfaceView.class)
	public static class ShadowShownSurfaceView extends ShadowSurfaceView {
		/**
		 * One holder per shadow, kept for the view's life, so the callbacks the view adds are the
		 * same ones the tests later call. getSurface makes a new Surface on each call.
		 */
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return new Surface();
			}
		};

		/**
		 * Replaces SurfaceView.getHolder, so every SurfaceView in these tests returns the fake
		 * holder above.
		 */
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	private Menu menu;

	@Before
	public void openMenu() throws Exception {
		// Every test starts from a loaded Menu whose banner function is face, so a banner tap goes
		// toward the lobby.
		menu = Screen.menu();
		((MyApplication) menu.getApplication()).setfunction("face");
	}

	private LobbyActivity connect() throws Exception {
		// The start comes some time after the tap, so the test waits until one is pending before
		// Screen.follow turns it into the lobby.
		menu.findViewById(R.id.mybanner).performClick();
		Screen.await(() -> shadowOf(menu).peekNextStartedActivity() != null);
		return Screen.follow(menu);
	}

	/** Waits until the lobby has logged a packet of that type and body length coming back. */
	private static void echoed(int type, int length) throws Exception {
		// The line must match exactly. For example, type 5 with a 4-byte body must log "Lobby:
		// onReceived:5, Length:4".
		String line = "Lobby: onReceived:" + type + ", Length:" + length;
		Screen.await(() -> ShadowLog.getLogsForTag("TovFace").stream().anyMatch(log -> log.msg.equals(line)));
	}

	private static long received() {
		// Counts every receipt, whatever its type, so that a later count can show nothing more
		// arrived.
		return ShadowLog.getLogsForTag("TovFace").stream().filter(log -> log.msg.startsWith("Lobby: onReceived")).count();
	}

	@Test
	public void theFaceBannerConnectsAndOpensTheLobby() throws Exception {
		assertEquals(LobbyActivity.class, connect().getClass());
	}

	@Test
	public void withoutTheFaceServerTheBannerSaysSoAndOpensNothing() throws Exception {
		// Closing the face server is not enough: the test waits until a connect to its port is
		// refused, so the banner can't reach a server that is still letting go.
		Screen.face.close();
		// The port is free only once the stand-in's accepting thread has let go of it.
		Screen.await(() -> {
			try (Socket probe = new Socket("localhost", stubs.FaceServer.PORT)) {
				return false;
			} catch (IOException e) {
				return true;
			}
		});
		try {
			menu.findViewById(R.id.mybanner).performClick();
			Screen.await(() -> "서버에 접속할 수 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(menu).getNextStartedActivity());
		} finally {
			// Screen.servers() runs in finally, so the face server is back for the tests that
			// follow even if an assertion fails.
			Screen.servers();
		}
	}

	@Test
	public void menuReadsAPacketsLengthFromBytesTwoToFive() {
		// Byte 1 is overwritten, so Menu must still find 300 in bytes 2 to 5. It logs that length
		// and then bytes 0 to 3 read as one big-endian int, which the test rebuilds with
		// ByteBuffer.
		byte[] packet = PacketGenerator.encode_header(300);
		packet[1] = 7;
		menu.onReceived(packet, packet.length);
		assertTrue(ShadowLog.getLogsForTag("TovFace").stream()
				.anyMatch(log -> log.msg.equals("Main: Length:300," + ByteBuffer.wrap(packet).getInt())));
		// Only the first n bytes are converted, two upper-case hex digits each: 0x3F and 0x00 give
		// 3F00, and the third byte is ignored.
		assertEquals("3F00", Menu.bytesToHex(new byte[] { 0x3F, 0x00, 0x01 }, 2));
	}

	@Test
	public void eachDialogSendsItsValuesAsOnePacketAndCancelSendsNothing() throws Exception {
		LobbyActivity lobby = connect();
		Charset eucKr = Charset.forName("EUC-KR");
		// Each radio is paired with the choice string the packet body must end with. The last case
		// checks no radio, so 1 is what the dialog sends by default.
		int[] radios = { R.id.createroom_radio1, R.id.createroom_radio2, R.id.createroom_radio3, 0 };
		String[] choices = { "11", "111", "1111", "1" };
		for (int i = 0; i < radios.length; i++) {
			lobby.findViewById(R.id.lobby_create).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = Screen.dialog();
			((EditText) dialog.findViewById(R.id.createroom_edit_title)).setText("우리 방" + i);
			((EditText) dialog.findViewById(R.id.createroom_edit_password)).setText("1234");
			if (radios[i] != 0) {
				((RadioButton) dialog.findViewById(radios[i])).setChecked(true);
			}
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The body is the title, *****, the password, ***** and the choice, measured in EUC-KR
			// bytes, where a Hangul syllable takes two. For example, 우리 방0 with 1234 and 11 gives
			// 8 + 5 + 4 + 5 + 2 = 24 bytes.
			echoed(LobbyActivity.TYPE_CREATE_ROOM, ("우리 방" + i + "*****1234*****" + choices[i]).getBytes(eucKr).length);
		}

		// The first enter dialog confirms password 56789, and the second cancels with 000.
		String[] passwords = { "56789", "000" };
		int[] buttons = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE };
		for (int i = 0; i < 2; i++) {
			lobby.findViewById(R.id.lobby_enter).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = Screen.dialog();
			((EditText) dialog.findViewById(R.id.getpassword_edit_password)).setText(passwords[i]);
			dialog.getButton(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Only the confirmed password comes back, with length 5. After a 300 ms pause and an idle,
		// the receipt count must not have grown, which shows the cancelled dialog sent nothing.
		echoed(LobbyActivity.TYPE_PASSWORD, passwords[0].length());
		long before = received();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, received());
	}

	@Test
	public void theFrontCameraPreviewsAtTheSetSizeAndEachFrameIsSent() throws Exception {
		// Camera 0 faces back and camera 1 faces front, so a last-opened id of 1 shows the front
		// camera was chosen.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		LobbyActivity lobby = connect();
		CameraView view = (CameraView) ((FrameLayout) lobby.findViewById(R.id.lobby_camera)).getChildAt(0);
		showSurface(view);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		Camera camera = ReflectionHelpers.getField(view, "mCamera");
		assertEquals(CCUtil.video_width, camera.getParameters().getPreviewSize().width);
		assertEquals(CCUtil.video_height, camera.getParameters().getPreviewSize().height);

		// A frame is sized as YUV 4:2:0, width × height × 3 / 2 bytes. For example, 320 × 240
		// gives 115200.
		byte[] frame = new byte[CCUtil.video_width * CCUtil.video_height * 3 / 2];
		shadowOf(camera).invokePreviewCallback(frame);
		echoed(LobbyActivity.TYPE_VIDEO, frame.length);

		// The screen is left and come back to: the surface goes and comes again, and so does the camera.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder(view).getCallbacks())) {
			callback.surfaceDestroyed(view.getHolder());
		}
		// The view must hold a camera again once the surface returns. The next frame is one byte
		// shorter so its echo can't be mistaken for the first frame's.
		showSurface(view);
		Camera again = ReflectionHelpers.getField(view, "mCamera");
		assertNotNull(again);
		byte[] next = new byte[frame.length - 1];
		shadowOf(again).invokePreviewCallback(next);
		echoed(LobbyActivity.TYPE_VIDEO, next.length);
	}

	/**
	 * The cast holds only because the shadow above replaces getHolder with a FakeSurfaceHolder.
	 */
	private static ShadowSurfaceView.FakeSurfaceHolder holder(CameraView view) {
		return (ShadowSurfaceView.FakeSurfaceHolder) view.getHolder();
	}

	/** The view's surface comes up, as when its screen is shown. */
	private static void showSurface(CameraView view) {
		// Each registered callback gets surfaceCreated and then surfaceChanged at 640 × 480. The
		// preview size is asserted to be the CCUtil size, so it does not come from this surface
		// size.
		for (SurfaceHolder.Callback callback : holder(view).getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
			callback.surfaceChanged(view.getHolder(), 0, 640, 480);
		}
	}
}
