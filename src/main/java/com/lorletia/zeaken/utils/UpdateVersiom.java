/*
 * Keeps an update flow in instance fields shared across asynchronous Volley callbacks: the
 * installed version code, the two note lines, and the downloader. getNewVersion runs only after
 * the notes request returns success with a non-empty info string, so a failed or empty notes reply
 * ends the check silently. installApk depends on getFileFromServer having set downloader. It
 * refuses any file whose package name or signatures differ from the installed app.
 */
package com.lorletia.zeaken.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
import com.lorletia.zeaken.xian.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;

/**
 * getOldVersion reads the installed version and, when checkUpdate is 1, fetches the update text and then
 * the latest version. The dialog's yes button starts the download, and installApk installs the
 * result.
 */
public class UpdateVersiom {
	private Context context;
	private String oldVersionName;
	/**
	 * Compared against the server's version number. It is set by getOldVersion, so it stays 0
	 * until that runs.
	 */
	private int oldVersionCode;
	/**
	 * Handed to the downloader in getFileFromServer; nothing in this class posts to it.
	 */
	private Handler mHandler;
	/**
	 * Shown in horizontal style when the download starts; this class never dismisses it.
	 */
	private ProgressDialog mpd;
	/**
	 * Replaced on each getFileFromServer call and read by installApk.
	 */
	private MultipartThreadDownloador downloader;
	/**
	 * A checkUpdate of 1 makes getOldVersion start the network check; a showLatestToast of 2
	 * enables the up-to-date message.
	 */
	private int checkUpdate,showLatestToast;
	/**
	 * updateinfo is the raw comma-separated notes text. updateinfo1 and updateinfo2 are its first
	 * two parts, which the dialog shows.
	 */
	private String updateinfo,updateinfo1,updateinfo2;
	/**
	 * Holds the latest type string from the guide-page request; only "true" changes stored
	 * preferences.
	 */
	private String type;
	public UpdateVersiom(Context context,Handler mHandler,ProgressDialog mpd,int checkUpdate,int showLatestToast){
		this.context=context;
		this.mHandler=mHandler;
		this.mpd=mpd;
		this.checkUpdate=checkUpdate;
		this.showLatestToast=showLatestToast;
	}



	/**
	 * Returns the installed versionName at once. With checkUpdate 1 the network check starts here
	 * but finishes later in callbacks, so the return value never reflects the server.
	 */
	public String getOldVersion(){
		PackageManager pm=context.getPackageManager();
		PackageInfo pkgInfo=null;
		try {
			pkgInfo=pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		oldVersionCode=pkgInfo.versionCode;
		oldVersionName=pkgInfo.versionName;
		if(checkUpdate==1){
			getUpDateInfo();
		}
		return oldVersionName;
	} 

	/**
	 * The error listener is empty, so a network failure here ends the check with no message,
	 * unlike getNewVersion.
	 */
	private void getUpDateInfo(){
		Uri.Builder uri=Uri.parse("http://api.appserver.example/api/updateInfo").buildUpon();
		uri.appendQueryParameter("citycode","xian");
		JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET, uri.toString(), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					boolean whethersuccess=response.getBoolean("success");
					if(whethersuccess){
						JSONObject object_data=response.getJSONObject("data");
						updateinfo=object_data.getString("info");
						if(!updateinfo.equals("")){
							// The notes must contain at least one comma. "Faster start,Bug fixes"
							// gives the dialog lines "Faster start" and "Bug fixes", and any
							// further parts are dropped.
							String[] info=updateinfo.split(",");
							updateinfo1=info[0];
							updateinfo2=info[1];
							getNewVersion();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		}) ;
		VolleyRequestQueueManager.addRequest(request, "updateinfo");
	}

	
	
	/**
	 * Only the first element of data is used. Its version string is parsed as an int and compared
	 * with the installed versionCode, so 13 against an installed 12 opens the dialog, while 12 or
	 * lower does not.
	 */
	private void getNewVersion(){
		Uri.Builder uri=Uri.parse("http://api.appserver.example/api/update/").buildUpon();
		uri.appendQueryParameter("citycode","xian");
		JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET, uri.toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							boolean whethersuccess=response.getBoolean("success");
							if(whethersuccess){
								JSONObject data=response.getJSONArray("data").getJSONObject(0);
								String newVersion=data.getString("version");
								if(newVersion!=null){
									int newVersionCode=Integer.parseInt(newVersion);
									if(newVersionCode>oldVersionCode){
										final Dialog dialog = new Dialog(context);
										Window window = dialog.getWindow();
										window.setBackgroundDrawable(new BitmapDrawable());
										View v = LayoutInflater.from(context).inflate(R.layout.dialog_updataversion, null);
										TextView updatetext1_tv=(TextView) v.findViewById(R.id.updatetext1_tv);
										TextView updatetext2_tv=(TextView) v.findViewById(R.id.updatetext2_tv);

										updatetext1_tv.setText(updateinfo1);
										updatetext2_tv.setText(updateinfo2);
										v.setBackgroundResource(R.drawable.feed_back_round_bg);
										dialog.setContentView(v);
										Button yes_btn =(Button) v.findViewById(R.id.yes_btn);
										Button no_btn = (Button) v.findViewById(R.id.no_btn);
										// The update dialog stays open while downloading; only the
										// no button cancels it.
										yes_btn.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												downLoadApk();
											}
										});
										no_btn.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.cancel();
											}
										});
										dialog.show();
									}else{
										// Only a showLatestToast of 2 reports an up-to-date version; other
										// values stay silent.
										if(showLatestToast==2){
											Toast.makeText(context.getApplicationContext(), "已是最新版本!", Toast.LENGTH_SHORT).show();
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// Unlike the notes request, a network failure here shows a message
						// whatever showLatestToast is.
						Toast.makeText(context.getApplicationContext(), "网络连接错误,未检测到版本更新", Toast.LENGTH_SHORT).show();
					}
				});
		VolleyRequestQueueManager.addRequest(request, "updateVersion");


	}

	/**
	 * The progress dialog is shown on the calling thread; the guide-page request and the download
	 * both start from a new background thread.
	 */
	private void downLoadApk(){
		mpd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mpd.setMessage("正在下载更新");
		mpd.show();
		new Thread() {
			public void run() {
				try {
					Uri.Builder builder=Uri.parse("http://api.appserver.example/appclient/zeaken_xian.apk").buildUpon();
					// This only queues an asynchronous request, so the download begins without
					// waiting for its answer.
					whetherGotoGuidePager();
					getFileFromServer(builder.toString());
				} catch (Exception e) {
					e.printStackTrace();	
				}
			}
		}.start();
	}
	
	/**
	 * Sets the isFirst preference to true only when data.type is the string "true". Any other
	 * value or a failed request leaves the preference unchanged.
	 */
	private void whetherGotoGuidePager(){
		JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET, "http://api.appserver.example/api/linkpage", null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							boolean whetherSuccess=response.getBoolean("success");
							if(whetherSuccess){
								JSONObject object_pager=response.getJSONObject("data");
								type=object_pager.getString("type");
								Log.i("type", type);
								if(type.equals("true")){
									SharedPreferencesUtils.setParam(context, "isFirst", true);
								}
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						
					}
				});
		VolleyRequestQueueManager.addRequest(request, "GoToGuidepage");
	}


	/**
	 * A file that fails the signature check is deleted and nothing is launched. Otherwise the
	 * package installer is opened for the file.
	 */
	public void installApk() {
		File apkFile = downloader.getLoadFile();
		if (!matchesInstalledSignature(apkFile)) {
			Log.w("UpdateVersiom", "downloaded package does not match the installed application");
			if (apkFile != null) {
				apkFile.delete();
			}
			return;
		}
		Intent intent = new Intent(); 
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(apkFile),  
				"application/vnd.android.package-archive");
		context.startActivity(intent);
		// Killing the process ends the app right after handing the file to the installer, so no
		// code after installApk runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * Returns true only if the file exists and parses as a package with this app's package name.
	 * It must also carry at least one signature, and its signature array must equal the installed
	 * app's element by element, in order.
	 */
	private boolean matchesInstalledSignature(File apkFile) {
		if (apkFile == null || !apkFile.exists()) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)
				|| archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Creates a new downloader on each call, passing 5 and the file name test.apk under the disk
	 * cache directory, and starts it. Its getLoadFile result is the file installApk later checks.
	 */
	public void getFileFromServer(String url) {
		downloader = new MultipartThreadDownloador(mHandler,
				url, 5, SystemUtils.getInstance().getDiskCacheDir(context), "test.apk");
		downloader.download();

	}
}
