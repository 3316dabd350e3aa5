/*
 * Turns each user action into one framed packet for the shared SocketClient. The room dialogs call
 * back with their values, CameraView calls onNewBuffer with each frame, and sendPacket prefixes a
 * header whose byte 1 carries the type. The activity takes the client's callbacks in onResume,
 * because the singleton reports only to the listener set last, and it closes the connection in
 * onDestroy. Replies are only logged, as their type byte and body length.
 */
package com.obrevo.tas;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.obrevo.tas.socket.PacketGenerator;
import com.obrevo.tas.socket.SocketClient;
import com.obrevo.tas.socket.SocketClientListener;

import java.nio.charset.Charset;

/**
 * Face-chat lobby: the front camera's preview and two buttons, to make a room or to enter one with
 * a password. Each dialog's values and each preview frame go to the face server as one packet;
 * what comes back is logged.
 */
public class LobbyActivity extends FragmentActivity implements View.OnClickListener, SocketClientListener,
		CreateRoomDialog.CreateRoomDialogListener, GetPasswordDialog.GetPasswordDialogListener,
		CameraView.CameraViewListener {

	// 패킷 종류 (헤더의 byte 1)
	static final byte TYPE_CREATE_ROOM = 1;
	/**
	 * Each value goes into byte 1 of the header that sendPacket builds.
	 */
	static final byte TYPE_PASSWORD = 2;
	static final byte TYPE_VIDEO = 3;

	// 글자 값은 "*****"로 이어서 EUC-KR 로 보낸다
	private static final Charset EUC_KR = Charset.forName("EUC-KR");

	/**
	 * The process-wide client, shared with any other screen that uses it.
	 */
	private SocketClient client;
	private CameraView cameraView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lobby);

		client = SocketClient.getInstance();

		// This activity is both the view's context and the listener that receives its frames
		// through onNewBuffer.
		cameraView = new CameraView(this, this);
		// 전면 카메라 (surfaceCreated 전에 정해야 한다)
		cameraView.setInfoType(Camera.CameraInfo.CAMERA_FACING_FRONT);
		((FrameLayout) findViewById(R.id.lobby_camera)).addView(cameraView);

		findViewById(R.id.lobby_create).setOnClickListener(this);
		findViewById(R.id.lobby_enter).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Taken again on every resume, since another screen may have set itself as the client's
		// listener in the meantime.
		client.setListener(this);
	}

	@Override
	protected void onDestroy() {
		// Closes the shared connection for the whole process, not only for this screen.
		client.disconnect();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lobby_create:
			new CreateRoomDialog().show(getSupportFragmentManager(), "CreateRoom");
			break;
		case R.id.lobby_enter:
			new GetPasswordDialog().show(getSupportFragmentManager(), "GetPassword");
			break;
		}
	}

	public void onCreateRoomPositiveClick(String title, String password, String strNo) {
		// The three values are joined with a five-asterisk separator: title "A", password "1" and
		// strNo "7" give "A*****1*****7", so a value that itself contains "*****" cannot be told
		// apart.
		sendPacket(TYPE_CREATE_ROOM, (title + "*****" + password + "*****" + strNo).getBytes(EUC_KR));
	}

	public void onGetPasswordPositiveClick(String password) {
		sendPacket(TYPE_PASSWORD, password.getBytes(EUC_KR));
	}

	public void onNewBuffer(byte[] data) {
		sendPacket(TYPE_VIDEO, data);
	}

	private void sendPacket(byte type, byte[] body) {
		// For a 300-byte body the header is 02 00 00 00 01 2C; the next line then puts the type
		// into byte 1.
		byte[] header = PacketGenerator.encode_header(body.length);
		header[1] = type;
		byte[] packet = new byte[header.length + body.length];
		System.arraycopy(header, 0, packet, 0, header.length);
		System.arraycopy(body, 0, packet, header.length, body.length);
		// When the client is not connected, send only logs and the packet is dropped.
		client.send(packet);
	}

	public void onReceived(byte[] buf, int len) {
		// buf[1] is the type byte, and len minus the 6-byte header is the body size.
		Log.i("TovFace", "Lobby: onReceived:" + buf[1] + ", Length:" + (len - PacketGenerator.HEADER_SIZE));
	}

	public void onConnected() {
		Log.i("TovFace", "Lobby: connected");
	}

	public void onDisconnected() {
		Log.i("TovFace", "Lobby: disconnected");
	}

	public void onConnectFailure() {
		Log.i("TovFace", "Lobby: connect failure");
	}

	public void onDisconnectFailure() {
		Log.i("TovFace", "Lobby: disconnect failure");
	}
}
