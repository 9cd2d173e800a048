/*
 * Shows and edits the signed-in user's profile. On creation it fetches the profile with a GET that
 * carries the session cookie, fills the fields through setData, and on commit sends the edited
 * values through NetDataUtils.changeMessage. Tapping the avatar offers camera or gallery, and
 * either result goes to the system crop activity. The crop's output file is chosen beforehand in
 * getUploadTempFile and kept in protraitPath, protraitFile and cropUri. When the crop returns,
 * uploadNewPhoto loads that file, uploads it and shows it on success; the request codes route each
 * result to its branch in onActivityResult.
 */
package com.view.mine.person_info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorletia.zeaken.bean.UserBean;
import com.lorletia.zeaken.netutils.NetDataUtils;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
import com.lorletia.zeaken.utils.CallbackInterface;
import com.lorletia.zeaken.utils.DialogUtils;
import com.lorletia.zeaken.utils.ImageLoaderUtils;
import com.lorletia.zeaken.utils.ImageUtils;
import com.lorletia.zeaken.xian.MyApplication;
import com.lorletia.zeaken.xian.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for all of its own views; onClick dispatches on the view id.
 */
public class PersonalActivity extends Activity implements View.OnClickListener {
	private ImageView back;
	private TextView title;
	private Button commit;
	private ImageView head;
	private LayoutInflater inflater;
	private AlertDialog makeChoiceDialog;
	private Bitmap protraitBitmap;
	/**
	 * protraitPath and protraitFile are set by getUploadTempFile before cropping and read by
	 * uploadNewPhoto after the crop returns; protraitFile stays null until a crop has been
	 * started.
	 */
	private String protraitPath;
	private File protraitFile;

	/**
	 * Evaluated once when the class loads; getUploadTempFile creates this directory if it is
	 * missing before naming a crop file in it.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
			.getAbsolutePath();

	/**
	 * These request codes are the only link between each startActivityForResult call and its case
	 * in onActivityResult.
	 */
	private static final int GETPIC_LOCAL = 101;
	private static final int GETPIC_CAMERA = 102;
	private static final int CROP_PIC = 103;

	private DisplayImageOptions options;
	private TextView number;
	private TextView resetPassword;
	private EditText name;
	private EditText age;
	private EditText address;
	private EditText summary;
	private MyApplication app;
	/**
	 * Replaced on every showDialog call, so hideDialog only dismisses the most recently shown wait
	 * dialog.
	 */
	private AlertDialog waitDialog;
	private ImageView nan_img;
	private ImageView nv_img;
	private TextView sex_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine_person_info_personal_activity);
		// initViews must run before the other two, because initStatus writes to title and the
		// async setData writes to the view fields.
		initViews();
		initStatus();
		getUserDates();
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.left_side);
		title = (TextView) findViewById(R.id.title);
		head = (ImageView) findViewById(R.id.headimageview);
		getLayoutInflater();
		inflater = LayoutInflater.from(getApplicationContext());
		number = (TextView) findViewById(R.id.number);
		name = (EditText) findViewById(R.id.name);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		age = (EditText) findViewById(R.id.age);
		address = (EditText) findViewById(R.id.community);
		summary = (EditText) findViewById(R.id.signature);
		commit = (Button) findViewById(R.id.commit);
		resetPassword = (TextView) findViewById((R.id.reset_password));
		back.setOnClickListener(this);
		head.setOnClickListener(this);
		commit.setOnClickListener(this);
		resetPassword.setOnClickListener(this);
		sex_tv.setOnClickListener(this);
		commit.requestFocus();
		options = ImageLoaderUtils.bulidOptions();
		app = (MyApplication) getApplication();
	}

	/**
	 * The request is asynchronous, and Volley calls the listeners later on the main thread. A
	 * UserBean is filled only when "success" is true; optional fields that are missing or JSON
	 * null are left unset, and setData then skips them.
	 */
	private void getUserDates() {
		JsonObjectRequest jr = new JsonObjectRequest(Request.Method.GET,
				"https://api.service.example/api/user/info", null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						UserBean user = new UserBean();
						if (response != null) {
							try {
								if (response.getBoolean("success")) {
									JSONObject userObj = response
											.getJSONObject("data");
									user.set_id(userObj.getString("_id"));
									user.setUsername(userObj
											.getString("username"));
									// isNull is true both for an absent key and for an explicit
									// JSON null, so either case leaves the bean field untouched.
									if (!userObj.isNull("nickname")) {
										user.setNickname(userObj
												.getString("nickname"));
									}
									if (!userObj.isNull("avatar")) {
										user.setAvatar(userObj
												.getString("avatar"));
									}
									if (!userObj.isNull("age")) {
										// optInt also converts numeric strings, so "25" gives 25;
										// a value that cannot be converted gives 0.
										user.setAge(userObj.optInt("age"));
									}
									if (!userObj.isNull("sex")) {
										user.setSex(userObj.getString("sex"));
									}
									if (!userObj.isNull("address")) {
										user.setAddress(userObj
												.getString("address"));
									}
									if (!userObj.isNull("summary")) {
										user.setSummary(userObj
												.getString("summary"));
									}
									setData(user);
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(app, "网络异常，加载失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> header = new HashMap<String, String>();
				// The only header sent is the session cookie, taken from the static
				// MyApplication.PHPSESSID.
				header.put("Cookie", "PHPSESSID=" + MyApplication.PHPSESSID);
				return header;
			}
		};
		// Queued under the "userinfo" tag through the shared request queue.
		VolleyRequestQueueManager.addRequest(jr, "userinfo");
	}

	private void initStatus() {
		title.setText("个人主页");
	}

	/**
	 * Copies the bean into the views. Empty strings leave the current view text unchanged, except
	 * sex, which falls back to 男. Age is always written, so 25 becomes the text "25".
	 */
	private void setData(UserBean user) {
		number.setText(user.getUsername());// 用户名
		String nickName = user.getNickname();
		if (nickName != null && !TextUtils.isEmpty(nickName)) {
			name.setText(nickName);// 用户昵称
		}
		String url = user.getAvatar();
		if (url != null && !TextUtils.isEmpty(url)) {
			// The avatar value is treated as a path and appended to the fixed API host before
			// ImageLoader fetches it.
			url = "http://api.service.example" + url;
			ImageLoader.getInstance().displayImage(url, head, options);// 头像
		}
		String sex = user.getSex();
		if (sex == null || TextUtils.isEmpty(sex)) {
			sex = "男";
		}
		sex_tv.setText(sex);
		int userAge = user.getAge();
		age.setText("" + userAge);

		String addre = user.getAddress();
		if (addre != null && !TextUtils.isEmpty(addre)) {
			address.setText(addre);
		}

		String pscode = user.getSummary();
		if (pscode != null && !TextUtils.isEmpty(pscode)) {
			summary.setText(pscode);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sex_tv:
			// A new dialog is built on each tap. The chosen value is written straight into sex_tv,
			// which changMessge later reads as the sex to submit.
			final Dialog dialog = new Dialog(PersonalActivity.this);
			View view = inflater.inflate(R.layout.sex_dialog_personactivity,null);
			dialog.setContentView(view);
			Window window = dialog.getWindow();
			// An empty BitmapDrawable replaces the dialog window's default background.
			window.setBackgroundDrawable(new BitmapDrawable());
			nan_img = (ImageView) view.findViewById(R.id.nan_img);
			nv_img = (ImageView) view.findViewById(R.id.nv_img);
			nan_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sex_tv.setText("男");
					dialog.dismiss();
				}
			});
			nv_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sex_tv.setText("女");
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.left_side:
			finish();
			break;
		case R.id.reset_password:
			Intent retsetPassword = new Intent(this,
					VerificationActivity.class);
			startActivity(retsetPassword);
			break;
		case R.id.headimageview:
			changeHead();
			break;
		case R.id.commit:
			changMessge();
			break;
		default:
			break;
		}

	}

	/**
	 * 提交用户信息
	 */
	private void changMessge() {
		// The loading dialog stays up until the callback replaces it with a result dialog, or
		// until a lifecycle hook calls DialogUtils.hideDialog.
		DialogUtils.showDialogLoading(this, "正在提交", 5, 1, null, null);
		UserBean userBean = new UserBean();
		if (!TextUtils.isEmpty(age.getText().toString())) {
			// Integer.parseInt throws NumberFormatException for text such as "2a" or a number
			// beyond the int range, and nothing in this method catches it.
			userBean.setAge(Integer.parseInt(age.getText().toString()));
		}
		if (!TextUtils.isEmpty(address.getText().toString())) {
			userBean.setAddress(address.getText().toString());
		}
		if (!TextUtils.isEmpty(sex_tv.getText())) {
			userBean.setSex(sex_tv.getText().toString());
		}
		if (!TextUtils.isEmpty(name.getText().toString())) {
			userBean.setUsername(name.getText().toString());
		}
		// Unlike the other fields, the summary is always set, as an empty string when blank, so a
		// cleared signature is still sent.
		if (!TextUtils.isEmpty(summary.getText().toString())) {
			userBean.setSummary(summary.getText().toString());
		} else {
			userBean.setSummary("");
		}
		NetDataUtils.changeMessage(userBean, new CallbackInterface.CallbackSBResult() {

			@Override
			public void response(Boolean bResult, String sResult) {
				if (bResult) {
					DialogUtils.showDialogLoading(PersonalActivity.this,
							"提交成功", 2, 2,
							"OK", null);
					// The activity finishes immediately after the success dialog is requested.
					finish();
				} else {
					DialogUtils.showDialogLoading(PersonalActivity.this,
							"更改个人信息失败",
							1, 2, "OK", null);
				}
			}
		});
	}

	/**
	 * 更换头像
	 */
	private void changeHead() {
		String[] items = new String[] { "照相", "相册" };
		// Built once and reused on later taps; item 0 is the camera and any other index opens the
		// gallery.
		if (makeChoiceDialog == null) {
			makeChoiceDialog = new AlertDialog.Builder(this).setItems(items,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								startTakePhoto();
							} else {
								startImagePick();
							}
						}
					}).create();
		}
		makeChoiceDialog.show();
	}

	/**
	 * 调用相机拍照
	 */
	@SuppressLint("SimpleDateFormat")
	private void startTakePhoto() {
		// savePath stays empty when external storage is not mounted, and that empty value selects
		// the toast branch below.
		String savePath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES).getAbsolutePath();
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}

		if (TextUtils.isEmpty(savePath)) {
			Toast.makeText(getApplicationContext(), "SD卡不存在，不能更改头像",
					Toast.LENGTH_LONG).show();
		} else {
			// The 14-digit second-resolution stamp makes each capture file name distinct from the
			// previous one.
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String fileName = "osc_" + timeStamp + ".jpg";
			File out = new File(savePath, fileName);
			Uri uri = Uri.fromFile(out);
			// Kept in a field because the GETPIC_CAMERA case in onActivityResult reads origUri
			// instead of the returned intent.
			origUri = uri;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, GETPIC_CAMERA);
		}
	}

	/**
	 * 调用系统相册获取图片
	 */
	private void startImagePick() {
		// Below KITKAT a generic ACTION_GET_CONTENT picker is used, otherwise ACTION_PICK on
		// external images. Both go through a chooser under the same request code, so
		// onActivityResult treats them alike.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择图片"),
					GETPIC_LOCAL);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择图片"),
					GETPIC_LOCAL);
		}
	}

	private Uri origUri;

	private Uri cropUri;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed results are ignored, leaving every stored Uri and path as it was.
		if (resultCode == Activity.RESULT_OK) {
			Uri originalUri;
			switch (requestCode) {
			case GETPIC_LOCAL:
				originalUri = data.getData();
				startActionCrop(originalUri);
				break;
			case GETPIC_CAMERA:
				originalUri = origUri;
				startActionCrop(originalUri);
				break;
			case CROP_PIC:
				// The crop wrote its output to cropUri, which was prepared before the crop
				// started, so the result intent is not read here.
				uploadNewPhoto();
				break;

			}
		}

	}

	/**
	 * Shows the wait dialog first, and every path through the method ends with hideDialog, either
	 * directly or in the upload callback.
	 */
	private void uploadNewPhoto() {
		showDialog();
		// The && short-circuit keeps protraitFile from being dereferenced when no crop path has
		// been prepared yet.
		if (!TextUtils.isEmpty(protraitPath) && protraitFile.exists()) {
			// The thumbnail size matches the crop's 200x200 output. A null result skips the
			// upload, while the upload itself sends the file path, not the bitmap.
			protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, 200, 200);
		} else {
			protraitBitmap = null;
			DialogUtils.showDialog(this, "图像不存在，上传失败", 1);
		}
		if (protraitBitmap != null) {
			NetDataUtils.changeHead(protraitFile.getAbsolutePath(),
					new CallbackInterface.CallbackBooleanResult() {

						@Override
						public void response(Boolean result) {
							if (result) {
								DialogUtils.showDialog(
										PersonalActivity.this, "修改头像成功",
										2);
								// The new avatar is displayed only after the server confirms the
								// change.
								head.setImageBitmap(protraitBitmap);
								hideDialog();
							} else {
								DialogUtils.showDialog(PersonalActivity.this,
										"修改头像失败", 1);
								hideDialog();
							}
						}
					});
		} else {
			hideDialog();
		}
	}

	private void showDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_wait, null);
		TextView loadText = (TextView) view.findViewById(R.id.waiting_tv);
		loadText.setText("正在上传头像...");
		// Not cancelable, so it stays until hideDialog dismisses it; setView with zero spacing
		// lets the inflated layout fill the dialog.
		waitDialog = new AlertDialog.Builder(this).setCancelable(false).create();
		waitDialog.setView(view, 0, 0, 0, 0);
		waitDialog.show();
	}

	private void hideDialog() {
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private Uri getUploadTempFile(Uri uri) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			Toast.makeText(app, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_LONG)
					.show();
			return null;
		}

		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());

		// The path is first read from the Uri itself; when that yields nothing, the second
		// ImageUtils helper resolves it with this activity as context.
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

		if (TextUtils.isEmpty(thePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(this, uri);
		}
		String cropFileName = null;

		// The source extension is kept for the crop file: "/x/IMG_1.png" gives "png" and so
		// "osc_crop_<stamp>.png", while an empty path falls back to "jpg".
		String ext = getFileFormat(thePath);
		ext = TextUtils.isEmpty(ext) ? "jpg" : ext;
		cropFileName = "osc_crop_" + timeStamp + "." + ext;

		protraitPath = FILE_SAVEPATH + File.separator + cropFileName;
		protraitFile = new File(protraitPath);

		cropUri = Uri.fromFile(protraitFile);
		return this.cropUri;
	}

	/**
	 * 裁剪图像方法实现
	 * 
	 * @param data
	 */
	private void startActionCrop(Uri data) {
		// Requests a square 1:1 crop scaled to 200x200 and written to the file from
		// getUploadTempFile, with CROP_PIC as the result code.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("output", getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 长宽比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);// 裁剪成的图片的宽高
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, CROP_PIC);
	}

	/**
	 * 获取文件格式
	 * 
	 * @param fileName
	 */
	public String getFileFormat(String fileName) {
		if (TextUtils.isEmpty(fileName))
			return "";

		// With no dot, lastIndexOf returns -1 and substring(0) returns the whole name, so "photo"
		// gives "photo"; "a.b.jpg" gives "jpg".
		int point = fileName.lastIndexOf('.');
		return fileName.substring(point + 1);
	}

	@Override
	protected void onPause() {
		// The shared DialogUtils dialog is hidden on pause, stop and destroy, so a loading dialog
		// does not outlive the visible screen.
		DialogUtils.hideDialog();
		super.onPause();
	}

	@Override
	protected void onStop() {
		DialogUtils.hideDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		DialogUtils.hideDialog();
		super.onDestroy();
	}
}
