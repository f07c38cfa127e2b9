/*
 * Switches the device ringer to silent mode through the audio service.
 */
package com.jalteno.tools;

import android.content.Context;
import android.media.AudioManager;

public class SoundControl {
	
	public static void mute(Context context){
		AudioManager audiomanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audiomanager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}
}
