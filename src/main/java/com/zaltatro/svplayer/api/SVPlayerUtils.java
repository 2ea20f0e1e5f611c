/*
 * Works out once, at class load, whether the device can decode HEVC and caches the answer: it
 * scans the codec list for the HEVC type, then confirms by creating and releasing a decoder.
 */
package com.zaltatro.svplayer.api;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.zaltatro.svplayer.log.PlayerLog;

public class SVPlayerUtils{

	static boolean isHevcSupported;

	public static boolean isHevcSupported(){
		return isHevcSupported;
	}

	static {
		judgeH265Supported();
	}
	public static void judgeH265Supported(){
		// Below API 23 no scan is made and HEVC is reported unsupported.
		if (Build.VERSION.SDK_INT >= 23){
			int numCodecs = MediaCodecList.getCodecCount();
			for (int i = 0; i < numCodecs; i++) {
				MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
				String[] types = codecInfo.getSupportedTypes();
				for (int j = 0; j < types.length; j++) {
					if (types[j].equals("video/hevc")){
						isHevcSupported = true;
						break;
					}
				}
				// Leaves the outer loop too; the inner break only ends the type scan.
				if (isHevcSupported){
					break;
				}
			}
		}else {
			isHevcSupported = false;
		}
		if (isHevcSupported){
			// A listed HEVC type is only trusted if a decoder can actually be created
			MediaCodec decoder = null;
			try{
				decoder = MediaCodec.createDecoderByType("video/hevc");
				isHevcSupported = true;
			}catch (Throwable e){
				PlayerLog.e(TAG, "isHevcSupported error:"+e.getMessage());
				isHevcSupported = false;
			}finally {
				if (decoder!=null){
					// Frees the probe decoder's codec resources.
					decoder.release();
				}
			}
		}
	}

	public static final String TAG = SVPlayerUtils.class.getSimpleName();
}
