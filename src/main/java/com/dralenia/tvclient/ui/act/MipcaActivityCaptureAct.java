/*
 * Opens the back camera on a preview surface and decodes QR codes from preview frames on worker
 * threads. The first decoded text goes back to the caller as the activity result. The decoding
 * flag allows only one frame to be decoded at a time. The camera is released when the surface is
 * destroyed or the activity pauses.
 */
package com.dralenia.tvclient.ui.act;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.utils.Tool;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：相机预览里识别二维码，识别到的文字作为 extra "result" 返回
 */
public class MipcaActivityCaptureAct extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	/**
	 * Set on the preview callback thread and cleared by a failed decode on a worker thread, hence
	 * volatile. While it is true, new frames are dropped.
	 */
	private volatile boolean decoding;
	private final QRCodeReader reader = new QRCodeReader();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		initViews();
		tv_center_title.setText("扫一扫");
		tv_left_title_layout.setOnClickListener(this);
		// TRY_HARDER makes the reader spend more time on each frame in exchange for better
		// recognition.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_left_title_layout) {
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			Camera.Parameters p = camera.getParameters();
			if (p.getSupportedFocusModes() != null
					&& p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(p);
			}
			// Rotates only the on-screen preview for portrait display; the frame bytes given to
			// onPreviewFrame keep the camera's own orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			releaseCamera();
			Tool.showToast(this, "无法打开相机");
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (decoding) {
			return;
		}
		decoding = true;
		// Read on the callback thread and captured, so the worker never touches the camera.
		final Camera.Size size = cam.getParameters().getPreviewSize();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Covers the whole frame with no crop and no mirroring, using the luminance
					// plane at the start of the preview buffer.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
							size.width, size.height, false);
					final Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
							finish();
						}
					});
				} catch (Exception e) {
					// Only a failed decode clears the flag so that the next frame is tried. After
					// a success the flag stays set, so no further frames are decoded before
					// finish.
					decoding = false;
				}
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
