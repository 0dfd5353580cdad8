package com.zenvavio.workspace.controlcenter;

import android.content.Context;
import android.content.Intent;

public class MusicControl {
	/**
	 * Hands "play", "pause", "previous" or "next" to the player, as the music service command
	 * broadcast that players listen for.
	 */
	public static void sendCommand(Context context, String command) {
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", command);
		context.sendBroadcast(intent);
	}
}
