package com.ralsarex.lejia.biz.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a picked or shot picture (extra "path") reduced in size. Confirm returns RESULT_OK with
 * "bitmap" (the reduced picture as JPEG bytes) and "path" (the same JPEG saved in the cache dir,
 * the file that is uploaded); back returns RESULT_CANCELED.
 */
public class OrderClipPictureActivity extends VehicleActivity {

	/**
	 * Longest side of the reduced picture, in pixels.
	 */
	private static final int MAX_SIDE = 1024;
	private static final int JPEG_QUALITY = 80;

	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_clip_picture);
		super.initTop();
		setTitle("图片预览");

		String path = getIntent().getStringExtra("path");
		// A missing path and an undecodable file both close the screen with the toast.
		mBitmap = TextUtils.isEmpty(path) ? null : decodeSampled(path, MAX_SIDE);
		if (mBitmap == null) {
			showToast("图片读取失败");
			finish();
			return;
		}
		((ImageView) findViewById(R.id.iv_clip_picture)).setImageBitmap(mBitmap);
		findViewById(R.id.btn_clip_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_clip_confirm) {
			confirm();
		}
	}

	private void confirm() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// These same bytes go into both the "bitmap" extra and the saved file.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, bos);
		byte[] bytes = bos.toByteArray();

		// Falls back to the internal cache when there is no external cache dir, for example when
		// no external storage is mounted.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		// The time in the name gives each confirm its own file.
		File file = new File(dir, "upload_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(bytes);
		} catch (IOException e) {
			showToast("图片保存失败");
			// On a write failure the screen stays open and sets no result.
			return;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		Intent data = new Intent();
		data.putExtra("bitmap", bytes);
		data.putExtra("path", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Decodes the file with a power-of-two sample size, then scales it so its longest side is at
	 * most maxSide. Null when the file cannot be decoded.
	 */
	static Bitmap decodeSampled(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Bounds-only pass; a size of zero or less means the file is not a decodable image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// For example, 4000x3000 with maxSide 1024: 4000/2 is at least 1024, so sample becomes 2;
		// 4000/4 = 1000 is below 1024, so it stops. The decode gives about 2000x1500, which is
		// then scaled by 1024/2000 to 1024x768.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		// A fresh Options object, so inJustDecodeBounds is false for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest <= maxSide) {
			return bitmap;
		}
		float scale = (float) maxSide / longest;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
				Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		// createScaledBitmap can return the same bitmap; it is recycled only when a new one was
		// made.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
