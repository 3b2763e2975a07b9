/*
 * Collects up to three photos and a description for an order line item and uploads them. Tapping a
 * photo slot, or opening with type 1, shows a sheet to pick from the gallery or take a camera
 * shot. Either result goes to OrderClipPictureActivity, whose cropped bitmap fills the next free
 * slot and whose file path is appended to the comma-separated str_path. On submit the paths become
 * TypedFiles split into one map per photo, and UploadOrderTask picks the upload call by photo
 * count. A successful upload returns the path, text, type and time to the caller and closes the
 * screen.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.framework.exception.AppException;
import com.ralsarex.framework.log.L;
import com.ralsarex.framework.log.ShowError;
import com.ralsarex.framework.util.PubUtils;
import com.ralsarex.framework.util.StringUtils;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;
import com.ralsarex.lejia.biz.ui.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.mime.TypedFile;

public class OrderUploadDetailActivity extends VehicleActivity {

	/* 拍照图片文件名 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/* 请求码 */
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * onActivityResult uses these codes to route each returned result; RESULT_REQUEST_CODE marks
	 * the reply from the crop screen.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private Dialog dialog;
	private String[] items = new String[] { "本地上传", "拍照上传" };
	private TextView tv_right, tv_back;
	/**
	 * Comma-joined paths of the cropped images in the order they were added, e.g. "a.jpg,b.jpg"
	 * after two crops; null until the first crop arrives.
	 */
	private String str_path;
	private ImageView iv_photo1, iv_photo2, iv_photo3;
	/**
	 * Holds the decoded crops; its size after each add picks which slot shows the new bitmap.
	 */
	private List<Bitmap> mBitmap;
	private Bitmap bitmap = null;
	private EditText et_text;
	/**
	 * Sent as the third upload argument: "1" for type 1, "2" for states 1 to 3, "4" for state 4,
	 * and left null for any other state.
	 */
	private String stage;
	/**
	 * Label put in front of the description when photos are uploaded; it stays empty for type 1 or
	 * an unmatched state.
	 */
	private String text = "";
	private int type = 0;
	private int state;
	private String lineitemId;
	/**
	 * Built on submit from str_path, one file per path; its length chooses which upload call is
	 * made.
	 */
	private TypedFile[] files;

	/**
	 * 上传多个图片的类
	 */
	private HashMap<String, TypedFile> files_map;
	/**
	 * Each map holds a single entry under the key "files", so the three photos are passed as
	 * separate maps.
	 */
	private HashMap<String, TypedFile> files_map2;
	private HashMap<String, TypedFile> files_map3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_upload_detail);
		str_path = null;
		prepareData();
		initLayout();
	}

	private void prepareData() {
		lineitemId = getIntent().getStringExtra("lineitemId");
		files_map = new HashMap<String, TypedFile>();
		files_map2 = new HashMap<String, TypedFile>();
		files_map3 = new HashMap<String, TypedFile>();
	}

	private void initLayout() {
		et_text = (EditText) findViewById(R.id.et_text);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_right = (TextView) findViewById(R.id.tv_right);
		// state only matters when type is not 1; both default to 0 when the caller passes no
		// extra.
		state = getIntent().getIntExtra("state", 0);
		type = getIntent().getIntExtra("type", 0);

		if (type == 1) {
			// With type 1 the picker opens at once and the description is prefilled instead of
			// given a hint.
			showUploadDialog();
			et_text.setText("上传的服务单内容");
			stage = "1";
		} else {
			switch (state) {
			case 1:
				text = "新件照片:";
				et_text.setHint("请输入新件照片描述信息..");
				stage = "2";
				break;
			case 2:
				text = "旧件照片:";
				et_text.setHint("请输入旧件照片描述信息..");
				stage = "2";
				break;
			case 3:
				text = "维修过程:";
				et_text.setHint("请输入维修过程描述信息..");
				stage = "2";
				break;
			case 4:
				text = "结算单上传:";
				et_text.setHint("请输入结算单描述信息..");
				stage = "4";
				break;

			default:
				break;
			}
		}

		tv_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		iv_photo1 = (ImageView) findViewById(R.id.iv_photo1);
		iv_photo2 = (ImageView) findViewById(R.id.iv_photo2);
		iv_photo3 = (ImageView) findViewById(R.id.iv_photo3);
		mBitmap = new ArrayList<Bitmap>();
		iv_photo1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showUploadDialog();
			}
		});
		iv_photo2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showUploadDialog();
			}
		});

		iv_photo3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showUploadDialog();
			}
		});
	}

	/**
	 * Builds a new dialog on each call and stores it in the dialog field so the button handlers
	 * can dismiss it.
	 */
	private void showUploadDialog() {

		View view = LayoutInflater.from(this).inflate(
				R.layout.upload_picture, null);
		TextView upload_camera = (TextView) view
				.findViewById(R.id.upload_camera);
		TextView upload_image = (TextView) view.findViewById(R.id.upload_image);
		TextView upload_cancel = (TextView) view
				.findViewById(R.id.upload_cancel);
		dialog = new Dialog(this, R.style.upload_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
		WindowManager wm = this.getWindowManager();
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Stretches the dialog to the full display width.
		lp.width = d.getWidth();
		dialog.getWindow().setAttributes(lp);
		upload_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		upload_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to a fixed file on external storage, so each capture replaces
				// the previous one; the CAMERA_REQUEST_CODE branch reads that same path back.
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(Environment
								.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
				startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
			}
		});
		upload_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intentFromGallery = new Intent();
				intentFromGallery.setType("image/*"); // 设置文件类型
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			}
		});
	}

	/**
	 * 效果是将选择或捕获的图像显示在imageView控件中
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// 返回一个空的结果
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		switch (requestCode) {
		// 如果是直接从相册获取
		case IMAGE_REQUEST_CODE: {
			String path = getPath(data.getData());
			// A null path, when the query finds no cursor, row or column, ends here with a toast
			// instead of starting the crop.
			if (path == null) {
				showToast("无法读取该图片");
				break;
			}
			Intent intent = new Intent(this, OrderClipPictureActivity.class);
			intent.putExtra("path", path);
			startActivityForResult(intent, RESULT_REQUEST_CODE);
		}
			break;

		// 如果是调用相机拍照时
		case CAMERA_REQUEST_CODE: {
			File tempFile = new File(Environment.getExternalStorageDirectory(),
					IMAGE_FILE_NAME);
			Intent intent = new Intent(this, OrderClipPictureActivity.class);
			intent.putExtra("path", tempFile.toString());
			startActivityForResult(intent, RESULT_REQUEST_CODE);
		}
			break;

		// 大图裁减，imageview控件显示
		case RESULT_REQUEST_CODE:
			if (data != null) {
				// The crop screen returns the bitmap bytes for display and the path of its saved
				// file for upload.
				byte[] buf = data.getByteArrayExtra("bitmap");
				bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length);
				String croppedPath = data.getStringExtra("path");
				if (StringUtils.isBlank(str_path)) {
					str_path = croppedPath;
				} else {
					str_path = str_path + "," + croppedPath;
				}
			}
			if (bitmap != null) {
				mBitmap.add(bitmap);
				// Slots fill in order: the first crop shows in slot 1 and reveals slot 2, the
				// second fills slot 2 and reveals slot 3 only for type 1, and the third fills slot
				// 3. Each filled slot is disabled so it cannot be picked again.
				if (mBitmap.size() == 1) {
					iv_photo1.setImageBitmap(bitmap);
					iv_photo1.setEnabled(false);
					iv_photo2.setVisibility(View.VISIBLE);
				} else if (mBitmap.size() == 2) {
					iv_photo2.setImageBitmap(bitmap);
					iv_photo2.setEnabled(false);
					if (type == 1) {
						iv_photo3.setVisibility(View.VISIBLE);
					}
				} else if (mBitmap.size() == 3) {
					iv_photo3.setImageBitmap(bitmap);
					iv_photo3.setEnabled(false);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 根据uri获取文件路径
	 */
	public String getPath(Uri uri) {
		// Resolves a gallery content URI to a file path through the MediaStore DATA column,
		// reading the first row only; null when the provider gives no cursor, row or column.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		int column_index = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0 || !cursor.moveToFirst()) {
			return null;
		}
		return cursor.getString(column_index);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_right:
			if (!StringUtils.isBlank(str_path)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// For "a.jpg,b.jpg" the split gives two TypedFiles; files_map gets a.jpg,
				// files_map2 gets b.jpg, and files_map3 stays empty.
				files = new TypedFile[str_path.split(",").length];
				for (int i = 0, len = str_path.split(",").length; i < len; i++) {
					files[i] = new TypedFile("image/jpeg", new File(str_path.split(",")[i]));
				}

				if (str_path.split(",").length > 0) {
					files_map.put("files", files[0]);
				}
				if (str_path.split(",").length > 1) {
					files_map2.put("files", files[1]);
				}
				if (str_path.split(",").length > 2) {
					files_map3.put("files", files[2]);
				}
			}
			// Submitting needs a photo or a non-blank description; either one alone is enough.
			if (!(StringUtils.isBlank(str_path) && StringUtils.isBlank(et_text
					.getText().toString()))) {
				// The arguments are the line item id, the raw description and the stage, read back
				// as params[0] to params[2].
				new UploadOrderTask(this, R.string.loading, R.string.load_fail)
						.execute(lineitemId, et_text.getText().toString(), stage);
			} else {
				showToast("请填写描述信息或上传图片");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Wraps the upload in LoadingDialog with the loading and failure messages; doInBackground
	 * returns the server's Boolean and doStuffWithResult acts on it.
	 */
	class UploadOrderTask extends LoadingDialog<String, Boolean> {

		public UploadOrderTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public Boolean doInBackground(String... params) {
			try {
				L.v("params[0]" + params[0]);
				// The overload is chosen by photo count. With photos the text gets the stage label
				// prefix (empty when type is 1 or the state is unknown); with no photos the
				// raw text is sent.
				if (files == null || files.length == 0) {
					return DataSource
							.newInstance()
							.uploadOrderInfo(params[0], params[1], params[2]);
				} else if (files.length == 1) {
					return DataSource.newInstance().uploadOrderInfo1(params[0],
							text + params[1], params[2], files_map);
				} else if (files.length == 2) {
					return DataSource.newInstance().uploadOrderInfo2(params[0],
							text + params[1], params[2], files_map, files_map2);
				} else if (files.length == 3) {
					return DataSource.newInstance().uploadOrderInfo3(params[0],
							text + params[1], params[2], files_map, files_map2,
							files_map3);
				}
			} catch (AppException e) {

				new ShowError(mActivity).showError(e.getMessage());
			}

			// Reached on an AppException or when there are more than three files; null counts as a
			// failure.
			return null;

		}

		@Override
		public void doStuffWithResult(Boolean result) {
			// Only a successful upload hands the entry back and closes the screen; otherwise it
			// stays open.
			if (result == null || !result) {
				return;
			}
			Intent it = new Intent();
			// Concatenating with "" makes the extra a String even when str_path is null, in which
			// case it is "null".
			it.putExtra("path", str_path + "");
			if (files == null || files.length == 0
					|| TextUtils.isEmpty(text)) {
				it.putExtra("text", et_text.getText().toString());
			} else {
				it.putExtra("text", text + et_text.getText().toString());
			}
			it.putExtra("type", type);
			// The submit time from PubUtils is sent back to the caller along with the entry.
			it.putExtra("time", PubUtils.getNowDatetimeStr());
			setResult(RESULT_OK, it);
			finish();

		}

	}
}
