/*
 * Helpers for picked images: decoding a downsampled thumbnail from a file path, and turning a file
 * Uri or media-store Uri into a file path; the path helpers return an empty string rather than
 * null when nothing is found.
 */
package com.lorletia.zeaken.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片处理
 */
public class ImageUtils {

	/**
	 * 读取图片并裁成 width x height 的缩略图，读不出时返回 null
	 */
	public static Bitmap loadImgThumbnail(String filePath, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled in; no pixels are loaded.
		BitmapFactory.decodeFile(filePath, opts);
		int sample = 1;
		// Doubles the sample size while the halved image still covers the target. Example: a
		// 4000x3000 file for 200x150 stops at 16 (250x187), since 32 would give only 125 wide;
		// extractThumbnail then crops to exactly 200x150.
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	/**
	 * file:// 形式的地址直接取路径，其他返回空串
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri != null && "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return "";
	}

	/**
	 * 从媒体库查出图片的文件路径，查不到返回空串
	 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		String path = "";
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Only the first row is read; a missing column throws rather than returning empty.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
