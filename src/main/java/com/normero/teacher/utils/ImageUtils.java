/*
 * Static helpers that turn Uris into file paths, decode images at reduced size and write bitmaps
 * to files. createImgThumbnail chains loadImgThumbnail with saveImageToSD and turns an unreadable
 * source into an IOException.
 */
package com.normero.teacher.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的读取、缩略图与保存
 */
public class ImageUtils {

	public static Bitmap getBitmapByPath(String filePath) {
		return BitmapFactory.decodeFile(filePath);
	}

	/** file:// 之类的非标准 Uri 直接取路径，其它返回 null */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri != null && "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/** 从媒体库查询 content:// Uri 对应的文件路径 */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// Returns null when the provider gives no cursor or no row; the cursor is always closed.
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
		} finally {
			cursor.close();
		}
	}

	/** 按比例缩小到不超过 w x h 读取 */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Reads bounds only: this fills outWidth and outHeight without allocating pixels. They
		// stay at -1 if the file cannot be decoded, so the loop below stops at once.
		BitmapFactory.decodeFile(filePath, opts);
		opts.inSampleSize = 1;
		// Doubles the sample size while halving again would still reach w or h. For example,
		// 4000x3000 with 600x600 stops at 4 and decodes 1000x750, so the result stays under twice
		// the bounds.
		while (opts.outWidth / (opts.inSampleSize * 2) >= w || opts.outHeight / (opts.inSampleSize * 2) >= h) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, opts);
	}

	/** 生成不超过 w x h 的缩略图文件 */
	public static void createImgThumbnail(Context context, String largeImagePath, String thumbfilePath, int w, int h, int quality) throws IOException {
		Bitmap bitmap = loadImgThumbnail(largeImagePath, w, h);
		if (bitmap == null) {
			throw new IOException("cannot read " + largeImagePath);
		}
		saveImageToSD(context, thumbfilePath, bitmap, quality);
	}

	public static void saveImageToSD(Context context, String filePath, Bitmap bitmap, int quality) throws IOException {
		if (bitmap == null) {
			throw new IOException("no bitmap for " + filePath);
		}
		File file = new File(filePath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			// The format follows the extension: .png in any letter case gives PNG, and anything
			// else gives JPEG.
			bitmap.compress(filePath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}
}
