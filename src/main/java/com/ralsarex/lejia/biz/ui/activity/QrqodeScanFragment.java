package com.ralsarex.lejia.biz.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralsarex.framework.log.L;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.pub.ui.activity.BaseFragment;

import java.util.List;

/**
 * Camera preview that reads QR codes. The text of a code goes to the host's getQuanInfo, and no
 * further code is read until setContinueScan is called. Without a usable camera it shows nothing.
 */
public class QrqodeScanFragment extends BaseFragment implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private SurfaceView mSurfaceView;
	private Camera mCamera;
	private boolean mHasSurface;
	private boolean mPreviewing;
	/**
	 * Set after a code is read; frames are ignored until setContinueScan.
	 */
	private boolean mPaused;
	private boolean mAskedPermission;
	private int mPreviewWidth;
	private int mPreviewHeight;
	/**
	 * Reused for every frame and reset after each attempt.
	 */
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(getActivity());
		mSurfaceView = new SurfaceView(getActivity());
		layout.addView(mSurfaceView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mSurfaceView.getHolder().addCallback(this);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Asks once for the camera; after the answer the host resumes and this runs again.
		if (!mAskedPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			mAskedPermission = true;
			getActivity().requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
		}
		// This also runs right after asking for permission. Opening then fails and is tried again
		// on the next resume.
		openCamera();
		startPreview();
	}

	@Override
	public void onPause() {
		// Released on every pause and reopened in onResume, so the camera is only held while
		// visible.
		closeCamera();
		super.onPause();
	}

	/**
	 * Lets the next code be read.
	 */
	public void setContinueScan() {
		mPaused = false;
	}

	private void openCamera() {
		// Makes repeated resumes harmless.
		if (mCamera != null) {
			return;
		}
		try {
			// Null when the device has no back camera; throws when the camera is busy or not allowed.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			L.v("camera open failed: " + e.getMessage());
			mCamera = null;
		}
		if (mCamera == null) {
			return;
		}
		try {
			Camera.Parameters parameters = mCamera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null
					&& focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mCamera.setParameters(parameters);
			}
			// Read back after setParameters. It is the camera's own preview size and the fallback
			// used in onPreviewFrame.
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			if (size != null) {
				mPreviewWidth = size.width;
				mPreviewHeight = size.height;
			}
		} catch (RuntimeException e) {
			L.v("camera parameters failed: " + e.getMessage());
		}
	}

	private void startPreview() {
		// Preview needs both the camera and the surface; whichever of onResume or surfaceCreated
		// comes last starts it.
		if (mCamera == null || !mHasSurface || mPreviewing) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mSurfaceView.getHolder());
			// The screens are portrait while the camera sensor is landscape.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
			mPreviewing = true;
		} catch (Exception e) {
			L.v("camera preview failed: " + e.getMessage());
		}
	}

	private void closeCamera() {
		if (mCamera == null) {
			return;
		}
		try {
			// The callback is cleared first so no frame arrives after release.
			mCamera.setPreviewCallback(null);
			if (mPreviewing) {
				mCamera.stopPreview();
			}
			mCamera.release();
		} catch (RuntimeException e) {
			L.v("camera release failed: " + e.getMessage());
		}
		// Cleared even when release threw, so the next openCamera tries again.
		mCamera = null;
		mPreviewing = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the preview stops here; the camera stays open, and surfaceCreated starts the
		// preview again.
		mHasSurface = false;
		if (mCamera != null && mPreviewing) {
			try {
				mCamera.stopPreview();
			} catch (RuntimeException e) {
				L.v("camera stop failed: " + e.getMessage());
			}
			mPreviewing = false;
		}
	}

	/**
	 * Preview frame from the camera (NV21). The frame size is the camera's preview size.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		int width = mPreviewWidth;
		int height = mPreviewHeight;
		if (camera != null) {
			try {
				Camera.Size size = camera.getParameters().getPreviewSize();
				width = size.width;
				height = size.height;
			} catch (RuntimeException e) {
				// Keeps the size read when the camera was opened.
			}
		}
		handleFrame(data, width, height);
	}

	/**
	 * Reads a QR code from an NV21 frame of the given size and hands its text to the host.
	 *
	 * @return the text read, or null when no code was read or scanning is paused
	 */
	public String handleFrame(byte[] data, int width, int height) {
		// NV21 begins with a width*height luma plane, which is all the decoder reads. For 640x480
		// that is 307200 of the frame's 460800 bytes.
		if (mPaused || data == null || width <= 0 || height <= 0
				|| data.length < width * height) {
			return null;
		}
		String text = decode(data, width, height);
		if (text == null) {
			return null;
		}
		// Paused before delivering, so frames already queued are dropped before the host reacts.
		mPaused = true;
		deliver(text);
		return text;
	}

	private String decode(byte[] data, int width, int height) {
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
					0, 0, width, height, false);
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		} finally {
			// Reset in finally so that nothing from one frame carries into the next.
			mReader.reset();
		}
	}

	/**
	 * Calls getQuanInfo on the host on the main thread: the scan activities, or the
	 * ScanAndInputFragment shown in YongquanSecondActivity.
	 */
	private void deliver(final String text) {
		final Activity activity = getActivity();
		// When detached, the text is dropped, but mPaused stays set until setContinueScan.
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity instanceof ScanAndInputActivity2) {
					((ScanAndInputActivity2) activity).getQuanInfo(text);
				} else if (activity instanceof ScanAndInputActivity) {
					((ScanAndInputActivity) activity).getQuanInfo(text);
				} else if (activity instanceof FragmentActivity) {
					// The fragment host must keep ScanAndInputFragment in R.id.fl_wrapper, or the
					// text is dropped.
					Fragment host = ((FragmentActivity) activity).getSupportFragmentManager()
							.findFragmentById(R.id.fl_wrapper);
					if (host instanceof ScanAndInputFragment) {
						((ScanAndInputFragment) host).getQuanInfo(text);
					}
				}
			}
		});
	}
}
