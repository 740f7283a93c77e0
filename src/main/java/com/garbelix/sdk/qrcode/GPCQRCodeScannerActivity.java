/*
 * Shows a full-screen QR code scanner whose results and cancellations go to the listener held by
 * the GPCQRCodeScannerController singleton. onCreate builds the ZXing scanner view, applies the
 * optional config, wires the close, photo and flash buttons and prepares a PermissionHelper for
 * camera and media permissions. onStart starts scanning once permissions are held, otherwise
 * requests them and onAllGrand starts it later; starting registers a broadcast receiver, opens the
 * camera and sets up the image loader. onStop closes the camera and unregisters the receiver.
 */
package com.garbelix.sdk.qrcode;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.garbelix.sdk.GPCBaseActivity;
import com.garbelix.sdk.misc.R;
import com.garbelix.util.LogUtils;
import com.garbelix.util.PermissionHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * QRCode Scanner (Default UI)
 */
public class GPCQRCodeScannerActivity extends GPCBaseActivity implements
		ZXingScannerView.ResultHandler, View.OnClickListener, PermissionHelper.OnCallback {

	/**
	 * Intent extra key for an optional Serializable GPCQRCodeScannerConfig.
	 */
	public static final String	SCANNER_CONFIG_PARAM	= "scanner_config";
	/**
	 * Broadcast actions matched by ScannerReceiver while scanning is active.
	 */
	public static final String	ACTION_CLOSE			= "close";
	public static final String	ACTION_DECODEBITMAP		= "decodebitmap";
	public static final String	ACTION_TOGGLEFLASH		= "toggleflash";

	public static final String	TAG						= "QRCodeScannerActivity";

	public ZXingScannerView					scannerView;
	public RelativeLayout						operationPanel;
	public TextView							closeButton;
	public TextView							photoPickerButton;
	public TextView							flashToggle;
	public GPCQRCodeScannerConfig config;
	/**
	 * Null until startScanning first runs; onStop checks for that.
	 */
	public ScannerReceiver						scannerReceiver;
	public PermissionHelper permissionHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gpc_a_misc_activity_qrcode_scanner);
		// Null when the extra is absent; the checks below then keep the default border and panel.
		config = (GPCQRCodeScannerConfig) getIntent().getSerializableExtra(SCANNER_CONFIG_PARAM);

		ViewGroup contentFrame = findViewById(R.id.content_frame);
		scannerView = new ZXingScannerView(this);
		if (config != null) {
			scannerView.setBorderColor(config.borderColor);
		}
		contentFrame.addView(scannerView);

		operationPanel = findViewById(R.id.rl_operation_panel);
		// A layoutId of 0 keeps the default panel. A custom layout must itself contain views with
		// the ids tv_close, tv_open_photo_picker and tv_toggle_flash, because they are looked up
		// below and given click listeners without null checks.
		if (config != null && config.layoutId != 0) {
			operationPanel.removeAllViews();
			View customView = LayoutInflater.from(this).inflate(config.layoutId, null);
			operationPanel.addView(customView);
		}

		// init action bar
		closeButton = findViewById(R.id.tv_close);
		photoPickerButton = findViewById(R.id.tv_open_photo_picker);
		flashToggle = findViewById(R.id.tv_toggle_flash);
		closeButton.setOnClickListener(this);
		photoPickerButton.setOnClickListener(this);
		flashToggle.setOnClickListener(this);
		PermissionHelper.DialogConfig dialogConfig = new PermissionHelper.DialogConfig();
		dialogConfig.setRequestDialogTitle(getString(R.string.Common_Prompt_Title));
		dialogConfig.setRequestDialogPositiveBtnText(getString(R.string.gpc_sdk_request_permissions_grant));
		dialogConfig.setRequestDialogNegativeBtnText(getString(R.string.Common_Prompt_Action_Cancel));
		dialogConfig.setRequestDialogMessage(getString(R.string.gpc_sdk_qrcode_request_stroage_camera_message));

		dialogConfig.setSettingDialogTitle(getString(R.string.Common_Prompt_Title));
		dialogConfig.setSettingDialogMessage(getString(R.string.gpc_sdk_request_stroage_camera_permissions_message));
		dialogConfig.setSettingPositiveBtnText(getString(R.string.gpc_sdk_request_permissions_know));
		// From Android 13 the media-read permissions are requested instead of
		// READ_EXTERNAL_STORAGE; camera and WRITE_EXTERNAL_STORAGE are asked for on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
					Manifest.permission.READ_MEDIA_VIDEO}, this, dialogConfig);
		} else {
			permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, this, dialogConfig);
		}
		LogUtils.i(TAG, "onCreate");
	}
	/**
	 * 注册关闭、解码图片、切换闪光灯的广播（也可以调handleOnBackPressed方法关闭）
	 */
	public final void registerCloseReceiver() {
		scannerReceiver = new ScannerReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_CLOSE);
		intentFilter.addAction(ACTION_DECODEBITMAP);
		intentFilter.addAction(ACTION_TOGGLEFLASH);
		// Android 13 and later need an explicit export flag; older versions register with a
		// package-scoped permission string instead, so only senders holding that permission can
		// deliver these actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(scannerReceiver,intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(scannerReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	public final void startScanning() {
		// Called from onStart when permissions are already held and from onAllGrand after they are
		// granted; each call registers a new receiver object and stores it in the field.
		registerCloseReceiver();
		scannerView.setResultHandler(this);
		scannerView.startCamera();
		initImageLoader();
	}

	public final void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.considerExifParams(true).cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(false)
				.showImageOnLoading(R.drawable.gpc_a_core_ic_picture_loading)
				.showImageOnFail(R.drawable.gpc_a_core_ic_picture_loadfailed)
				.delayBeforeLoading(0).build();
		// This local config hides the scanner config field inside this method; decoded images are
		// capped at 480x800 in the memory cache and loaded on five threads.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(defaultOptions)
				.memoryCacheExtraOptions(480, 800).threadPoolSize(5).build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public boolean handleOnBackPressed() {
		// Cancel code 1 marks a close by the user, through back or the close button; the close
		// broadcast sends 2 instead.
		final GPCQRCodeScannerController.QRCodeResultListener callback = GPCQRCodeScannerController.sharedInstance()
				.getQrCodeResultListener();
		if (callback != null)
			callback.onCancel(1);

		this.finish();
		return true;
	}

	@Override
	public void handleResult(Result result) {
		// After a result the scanner view resumes preview with this activity as handler after 2000
		// ms, so scanning continues and the activity stays open; a code still in view can be
		// reported again.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scannerView.resumeCameraPreview(GPCQRCodeScannerActivity.this);
			}
		}, 2000);

		final GPCQRCodeScannerController.QRCodeResultListener callback = GPCQRCodeScannerController.sharedInstance()
				.getQrCodeResultListener();
		// A null result is passed on as null text.
		if (callback != null)
			callback.onResult(result != null? result.getText() : null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Three separate checks rather than else-if; a view id matches at most one of them.
		if (v.getId() == R.id.tv_close) {
			final GPCQRCodeScannerController.QRCodeResultListener callback = GPCQRCodeScannerController.sharedInstance()
					.getQrCodeResultListener();
			if (callback != null)
				callback.onCancel(1);

			this.finish();
		}
		if (v.getId() == R.id.tv_open_photo_picker) {
			// When permissions are missing they are requested; the later grant goes to onAllGrand,
			// which starts scanning but does not open the picker.
			if (!permissionHelper.lacksPermissions()) {
				selectPicFromLocal();
			} else {
				permissionHelper.requestPermissions();
			}
		}
		if (v.getId() == R.id.tv_toggle_flash) {
			scannerView.toggleFlash();
			// flashToggle may be a plain TextView, for example from a custom panel; only a
			// CheckedTextView mirrors the flash state read back after the toggle.
			if (flashToggle instanceof CheckedTextView) {
				if (scannerView.getFlash()) {
					((CheckedTextView) flashToggle).setChecked(true);
					LogUtils.i(TAG, "Checked(true)");
				} else {
					((CheckedTextView) flashToggle).setChecked(false);
					LogUtils.i(TAG, "Checked(false)");
				}
			}
		}
	}

	public void selectPicFromLocal() {
	}

	@Override
	public void onConfigurationChanged(Configuration _newConfig) {
		super.onConfigurationChanged(_newConfig);
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtils.i(TAG, "onPause");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the grant result to the PermissionHelper, which was given this activity as its
		// callback.
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.i(TAG, "onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every return to the foreground, pairing with onStop, which releases the camera
		// and receiver.
		if (!permissionHelper.lacksPermissions()) {
			startScanning();
		} else {
			permissionHelper.requestPermissions();
		}
		LogUtils.i(TAG, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		scannerView.stopCamera();

		// The receiver is null when scanning never started, for example while permissions are
		// still denied.
		if (scannerReceiver != null) {
			unregisterReceiver(scannerReceiver);
		}
		LogUtils.i(TAG, "onStop");
	}

	@Override
	public void onAllGrand() {
		startScanning();
	}

	@Override
	public void onPermissionsSettingsTipDialog(List<String> deniedPermissions) {

	}

	@Override
	public void onDeny(List<String> deniedPermissions) {

	}

	@Override
	public void onAndroidSDKUnderM() {

	}

	/**
	 * Inner, not static, so it can reach the enclosing activity's scanner view, flash button and
	 * finish.
	 */
	public class ScannerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_CLOSE.equals(action)) {
				final GPCQRCodeScannerController.QRCodeResultListener callback = GPCQRCodeScannerController.sharedInstance()
						.getQrCodeResultListener();
				if (callback != null)
					callback.onCancel(2);

				GPCQRCodeScannerActivity.this.finish();
			}
			if (ACTION_TOGGLEFLASH.equals(action)) {
				// Same flash toggle and checked-state update as the flash button.
				scannerView.toggleFlash();
				if (flashToggle instanceof CheckedTextView) {
					if (scannerView.getFlash()) {
						((CheckedTextView) flashToggle).setChecked(true);
						LogUtils.i(TAG, "Checked(true)");
					} else {
						((CheckedTextView) flashToggle).setChecked(false);
						LogUtils.i(TAG, "Checked(false)");
					}
				}
			}
			ACTION_DECODEBITMAP.equals(action);
		}
	}
}
