package com.calneno.cn.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Base64 图片解码
 */
public class ImageUtils {

	private static byte[] decode(String base64) {
		if (base64 == null) {
			return null;
		}
		try {
			return Base64.decode(base64, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Base64 文本转图片，不是图片时返回 null */
	public static Bitmap base64ToImage(String base64) {
		byte[] data = decode(base64);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** 大图（楼层图等）用 RGB_565 解码以节省内存，不是图片时返回 null */
	public static Bitmap base64ToScanImage(String base64) {
		byte[] data = decode(base64);
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
