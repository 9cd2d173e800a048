/*
 * Runs the app's HTTP calls to its backend (profile edits, login and logout, verification codes,
 * coupons, comments, avatar upload, password changes, the order list) and fetches a QR-code image,
 * all off the calling thread. Every public method queues a Runnable on the shared five-thread
 * pool. That Runnable gets a fresh client from getClient, builds a GET or POST, attaches the
 * session cookie held in MyApplication.PHPSESSID where the call needs one, and reads the reply.
 * Results always come back through postHandler, so callbacks never run on a pool thread, and the
 * postFailure overloads supply each callback type's failure value. Within this class, login is the
 * method that stores PHPSESSID, which the cookie-bearing calls then send.
 */
package com.lorletia.zeaken.netutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lorletia.zeaken.bean.UserBean;
import com.lorletia.zeaken.utils.Base;
import com.lorletia.zeaken.utils.CallbackInterface;
import com.lorletia.zeaken.utils.SharedPreferencesUtil;
import com.lorletia.zeaken.xian.MyApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求工具类
 */
public class NetDataUtils extends CallbackInterface implements Base {

	/**
	 * Holds the latest client built by getClient; each call replaces it, so no two requests share
	 * a client or its connection manager.
	 */
	private static HttpClient client;
	/**
	 * The no-argument Handler binds to the Looper of the thread that first initializes this class,
	 * and every callback in this class is delivered on that thread.
	 */
	static final Handler postHandler = new Handler();
	/**
	 * At most five requests run at once; later submissions wait in the pool's unbounded queue and
	 * start in submission order as threads free up.
	 */
	private static ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors
			.newFixedThreadPool(5);

	/**
	 * The lock only guards the write to the static field; every caller still receives its own new
	 * DefaultHttpClient with the two timeouts below applied.
	 */
	static synchronized HttpClient getClient() {

		client = new DefaultHttpClient();

		// Connection timeout of 20000 ms (20 s) to open the socket, and socket timeout of 10000 ms
		// (10 s) while waiting for data; either expiry surfaces from execute as an IOException,
		// which the callers route to postFailure.
		client.getParams().setParameter("http.connection.timeout", 20000);
		client.getParams().setParameter("http.socket.timeout", 10000);

		return client;
	}

	/**
	 * 请求失败（网络错误、状态码不是200或返回无法解析）时回调 false
	 */
	static void postFailure(final CallbackSBResult callback) {
		// Posting rather than calling directly keeps the callback on the handler's thread even
		// though postFailure is always invoked from a pool thread.
		postHandler.post(new Runnable() {

			@Override
			public void run() {
				// The same fixed network-error text is sent for transport errors, non-200 statuses
				// and unparsable replies, so the caller cannot tell these apart.
				callback.response(false, "网络连接错误");
			}
		});
	}

	static void postFailure(final CallbackBooleanResult callback) {
		postHandler.post(new Runnable() {

			@Override
			public void run() {
				// Boolean callbacks get plain false as their failure value.
				callback.response(false);
			}
		});
	}

	/**
	 * 请求失败时以 null 回调
	 */
	static void postFailure(final CallbackBitmap callback) {
		postHandler.post(new Runnable() {

			@Override
			public void run() {
				// null is the only failure signal for bitmap callbacks.
				callback.response(null);
			}
		});
	}

	static void postFailure(final CallbackStringResult callback) {
		postHandler.post(new Runnable() {

			@Override
			public void run() {
				// null is the failure value for string callbacks, the same value getOrderList
				// sends for a non-200 status.
				callback.response(null);
			}
		});
	}

	/**
	 * Requests a QR-code image encoding shopUrl from an external service and hands the decoded
	 * Bitmap, or null, to the callback on the handler thread.
	 */
	public static void createQRcode(final String shopUrl,
			final CallbackBitmap callback) {
		
		executor.execute(new Runnable() {
			// Kept as a field of the outer Runnable so the inner posted Runnable can read it; it
			// is assigned once, before that Runnable is posted.
			private Bitmap bitmap = null;

			@Override
			public void run() {

				StringBuilder url = new StringBuilder(
						"https://pan.baidu.com/share/qrcode?w=120&h=120&url=");
				try {
					// Encoding shopUrl keeps its own spaces, ampersands and question marks from
					// splitting the query; for example "a b&c" becomes "a+b%26c".
					url.append(URLEncoder.encode(shopUrl, "UTF-8"));

					HttpClient client = getClient();
					HttpGet get = new HttpGet(url.toString());
					HttpResponse response = client.execute(get);

					if (response != null
							&& response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						InputStream is = entity.getContent();

						// decodeStream returns null when the bytes are not a decodable image, so
						// the callback can receive null even after a 200.
						bitmap = BitmapFactory.decodeStream(is);
						// The stream is closed before posting because the bitmap is already fully
						// decoded and does not need it afterwards.
						is.close();
						postHandler.post(new Runnable() {

							@Override
							public void run() {

								callback.response(bitmap);
							}
						});

					} else {
						// A non-200 status yields null, the same value postFailure sends.
						postHandler.post(new Runnable() {

							@Override
							public void run() {

								callback.response(null);
							}
						});
					}

				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					postFailure(callback);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (IOException e) {
					e.printStackTrace();
					postFailure(callback);
				}

			}
		});

	}

	/**
	 * 修改用户信息
	 * 
	 * @param user
	 * @param callback
	 */
	public static void changeMessage(final UserBean user,
			final CallbackSBResult callback) {

		// Sends the non-blank profile fields of user as a form post and passes the server's
		// success flag and data text to the callback.
		executor.execute(new Runnable() {

			@Override
			public void run() {
				HttpClient client = getClient();
				HttpPost post = new HttpPost("http://api.app.example/api/user/updateInfo");
				
				// The cookie is added only when a session id is known; without it the request
				// carries no session.
				if (MyApplication.PHPSESSID!=null) {
					post.setHeader("Cookie", "PHPSESSID=" + MyApplication.PHPSESSID);
				}

				// Blank text fields are left out of the form rather than sent as empty values,
				// except summary.
				List<NameValuePair> parms = new ArrayList<>();

				String name = user.getUsername();
				if (!TextUtils.isEmpty(name)) {
					parms.add(new BasicNameValuePair("nickname", name));
				}
				// Age goes through string concatenation, so the value sent is the text form of
				// whatever getAge returns.
				String age = user.getAge() + "";
				if (!TextUtils.isEmpty(age)) {
					parms.add(new BasicNameValuePair("age", age));
				}
				String sex = user.getSex();
				if (!TextUtils.isEmpty(sex)) {
					parms.add(new BasicNameValuePair("sex", sex));
				}
				String address = user.getAddress();
				if (!TextUtils.isEmpty(address)) {
					parms.add(new BasicNameValuePair("address", address));
				}
				// Unlike the other fields, summary is always present in the form and is sent as an
				// empty string when blank.
				String summary = user.getSummary();
				if (!TextUtils.isEmpty(summary)) {
					parms.add(new BasicNameValuePair("summary", summary));
				}else{
					parms.add(new BasicNameValuePair("summary", ""));
				}
				// 发送请求
				try {
					// Form values are percent-encoded as UTF-8, so non-ASCII nicknames or
					// addresses travel as multi-byte escapes.
					post.setEntity(new UrlEncodedFormEntity(parms, "UTF-8"));

					HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response
								.getEntity());

						// The body must be a JSON object with "success" and "data"; a non-JSON
						// body or a missing key throws JSONException, which ends in postFailure.
						JSONObject obj = new JSONObject(result);
						final boolean bResult = obj.getBoolean("success");
						final String sResult = obj.getString("data");

						postHandler.post(new Runnable() {
							
							@Override
							public void run() {
								callback.response(bResult, sResult);
								
							}
						});
					} else {
						postFailure(callback);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (IOException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (JSONException e) {
					e.printStackTrace();
					postFailure(callback);
				}
			}
		});

	}

	/**
	 * Posts the phone number, verification code and new password without any session cookie, so it
	 * works before login; validCaod is the code sent as "validcode".
	 */
	public static void recoveryPassword(final String phoneNum,
			final String validCaod, final String password,
			final CallbackSBResult callback) {

		executor.execute(new Runnable() {

			@Override
			public void run() {

				HttpClient client = getClient();
				HttpPost post = new HttpPost(
						"https://api.app.example/api/user/forgetpwd");

				List<NameValuePair> parms = new ArrayList<NameValuePair>();

				parms.add(new BasicNameValuePair("username", phoneNum));
				parms.add(new BasicNameValuePair("validcode", validCaod));
				parms.add(new BasicNameValuePair("password", password));

				try {
					post.setEntity(new UrlEncodedFormEntity(parms, "UTF-8"));

					HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response
								.getEntity());
						// The whole reply body is logged under the tag "info" before parsing.
						Log.i("info", result);
						// Parsing and the callback happen only for a non-empty body.
						if (!TextUtils.isEmpty(result)) {
							JSONObject obj = new JSONObject(result);
							final boolean bResult = obj.getBoolean("success");
							final String sResult = obj.getString("data");

							postHandler.post(new Runnable() {

								@Override
								public void run() {
									callback.response(bResult, sResult);

								}
							});

						}

					} else {
						postFailure(callback);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (IOException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (JSONException e) {
					e.printStackTrace();
					postFailure(callback);
				}

			}
		});
	}

	/**
	 * 验证验证码
	 * 
	 * @param mobileNum
	 * @param validCode
	 */
	public static void checkCode(final String mobileNum, final String validCode,
			final CallbackSBResult callback) {

		// Posts the mobile number and code with no session cookie and relays the server's success
		// flag and data text.
		executor.execute(new Runnable() {

			@Override
			public void run() {

				HttpClient client = getClient();
				HttpPost post = new HttpPost(
						"http://api.app.example/api/site/checkCode");
				List<NameValuePair> parms = new ArrayList<NameValuePair>();
				parms.add(new BasicNameValuePair("mobile", mobileNum));
				parms.add(new BasicNameValuePair("validcode", validCode));

				try {
					post.setEntity(new UrlEncodedFormEntity(parms, "UTF-8"));
					HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response
								.getEntity());
						if (!TextUtils.isEmpty(result)) {

							JSONObject obj = new JSONObject(result);
							final boolean bResult = obj.getBoolean("success");
							final String sResult = obj.getString("data");

							postHandler.post(new Runnable() {

								@Override
								public void run() {
									callback.response(bResult, sResult);
								}
							});

						}

					} else {
						postFailure(callback);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (IOException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (JSONException e) {
					e.printStackTrace();
					postFailure(callback);
				}

			}
		});
	}

	/**
	 * 获取验证码
	 * 
	 * @param phoneNum
	 */
	public static void getValidCode(final String phoneNum,
			final CallbackSBResult callback) {

		// Asks the server to send a code to phoneNum and relays its success flag and data text.
		executor.execute(new Runnable() {

			@Override
			public void run() {
				HttpClient client = getClient();
				HttpPost post = new HttpPost(
						"http://api.app.example/api/site/validCode");
				List<NameValuePair> parms = new ArrayList<NameValuePair>();
				parms.add(new BasicNameValuePair("mobile", phoneNum));
				try {
					post.setEntity(new UrlEncodedFormEntity(parms, "UTF-8"));

					HttpResponse response = client.execute(post);
					// The status code is not checked here, so any body is parsed as JSON; an error
					// page that is not JSON ends as a JSONException and postFailure.
					String result = EntityUtils.toString(response.getEntity());
					if (!TextUtils.isEmpty(result)) {

						JSONObject obj = new JSONObject(result);
						final boolean bResult = obj.getBoolean("success");
						final String sResult = obj.getString("data");

						postHandler.post(new Runnable() {

							@Override
							public void run() {
								callback.response(bResult, sResult);

							}
						});
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (IOException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (JSONException e) {
					e.printStackTrace();
					postFailure(callback);
				}

			}
		});
	}

	/**
	 * Redeems a coupon code for the current session and relays the server's success flag and data
	 * text.
	 */
	public static void addCoupon(final String couponId,
			final CallbackSBResult callback) {

		executor.execute(new Runnable() {

			@Override
			public void run() {

				HttpClient client = getClient();
				HttpPost httpPost = new HttpPost(
						"http://api.app.example/api/user/addcoupon/");
				
				httpPost.setHeader("Cookie", "PHPSESSID=" + MyApplication.PHPSESSID);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The coupon id travels in the form field "code".
				params.add(new BasicNameValuePair("code", couponId));

				try {
					HttpEntity entity = new UrlEncodedFormEntity(params,
							"UTF-8");
					httpPost.setEntity(entity);
					HttpResponse response = client.execute(httpPost);
					if (response.getStatusLine().getStatusCode() == 200) {

						String result = EntityUtils.toString(response
								.getEntity());
						if (!TextUtils.isEmpty(result)) {
							
							JSONObject obj = new JSONObject(result);
							final boolean bResult = obj.getBoolean("success");
							final String sResult = obj.getString("data");

							postHandler.post(new Runnable() {

								@Override
								public void run() {

									callback.response(bResult, sResult);
								}
							});
							
						}

					} else {
						postFailure(callback);
					}

				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					postFailure(callback);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (IOException e) {
					e.printStackTrace();
					postFailure(callback);
				}catch (JSONException e) {
					e.printStackTrace();
					postFailure(callback);
				}

			}
		});

	}

	/**
	 * 评论
	 * 
	 * @param shopId
	 * @param content
	 * @param callback
	 */
	public static void commitComment(final String shopId,
			final String content, final CallbackSBResult callback) {

		// Posts a comment for a shop under the current session.
		executor.execute(new Runnable() {

			@Override
			public void run() {

				HttpClient client = getClient();

				// shopId is appended directly as the last path segment of the request URL.
				HttpPost httpPost = new HttpPost(
						"http://api.app.example/api/user/addfoodreview/" + shopId);
				
				httpPost.setHeader("Cookie", "PHPSESSID=" + MyApplication.PHPSESSID);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("comment", content));

				try {
					HttpEntity entity = new UrlEncodedFormEntity(params,
							"UTF-8");
					httpPost.setEntity(entity);

					HttpResponse response = client.execute(httpPost);
					if (response.getStatusLine().getStatusCode() == 200) {

						final String result = EntityUtils.toString(response
								.getEntity());
						if (!TextUtils.isEmpty(result)) {

							postHandler.post(new Runnable() {

								@Override
								public void run() {

									// The reply is not parsed: true here means only that the
									// status was 200 and the body non-empty, and the raw body is
									// passed along.
									callback.response(true, result);
								}
							});
						}

					} else {
						postFailure(callback);
					}

				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					postFailure(callback);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (IOException e) {
					e.printStackTrace();
					postFailure(callback);
				}

			}
		});

	}

	/**
	 * Logs in with a JSON body, captures the session cookie, caches the returned profile and login
	 * state in SharedPreferences, then reports the outcome through the callback.
	 */
	public static void login(final Context context,final String username,
			final String password, final String token, final String devicekey,
			final CallbackBean<UserBean> callback) {
		
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				HttpResponse response;
				try {
					HttpClient client = getClient();
					HttpPost httppost = new HttpPost("https://api.app.example/api/passport/username/" );
					JSONObject bid = new JSONObject();
					bid.put("username", username);
					bid.put("password", password);
					// The token goes to the server as "jpush"; devicekey is never sent and is only
					// stored locally after a successful login.
					bid.put("jpush", token);
					// 构造一个请求实体
					StringEntity entity = new StringEntity(bid.toString(), "UTF-8");
					httppost.setEntity(entity);

					response = client.execute(httppost);
					
					final int code = response.getStatusLine().getStatusCode();
					if (code == 200) {
						// The session id is the text between the first "=" and the first ";" of
						// the first Set-Cookie header; "PHPSESSID=abc123; path=/" yields "abc123".
						Header header = response.getFirstHeader("Set-Cookie");
						if (header != null) {
							String cookie = header.getValue();
							MyApplication.PHPSESSID = cookie.substring(cookie.indexOf("=") + 1, cookie.indexOf(";"));
						}
						// PHPSESSID is stored before the body is parsed, so it stays set even when
						// parsing then fails and the caller is told the login failed.
						final String result = EntityUtils.toString(response.getEntity());

						JSONObject myjson = new JSONObject(result);
						boolean success = myjson.getBoolean("success");
						if (success) {
							// Each profile field is read with a strict getter; a missing key, or
							// an empty "avatar" array at index 0, throws JSONException and the
							// outer catch reports failure.
							JSONObject userJson = myjson.getJSONObject("data");
							UserBean userBean = new UserBean();
							userBean.setUsername(userJson.getString("nickname"));
							userBean.setAddress(userJson.getString("address"));
							userBean.setAge(userJson.getInt("age"));
							userBean.setAvatar(userJson.getJSONArray("avatar")
									.getString(0));
							userBean.setSex(userJson.getString("sex"));
							// The integer coupon count is stored on the bean as text.
							userBean.setCoupon(userJson.getInt("coupon") + "");
							userBean.setSummary(userJson.getString("summary"));

							// 此处缓存信息
							SharedPreferencesUtil.saveObject(context, Base.USERBEAN, userBean);
							// The login flag, device key, session id and a false VIEWFIRST are
							// saved on the pool thread before the success callback is posted.
							SharedPreferencesUtil.saveBooleanData(context,
									LOGINSUCCESS, true);
							SharedPreferencesUtil
							.saveStringData(context, Base.DEVICEKEY, devicekey);
							SharedPreferencesUtil
							.saveStringData(context, Base.PHPSESSID, MyApplication.PHPSESSID);
							SharedPreferencesUtil.saveBooleanData(context,
									Base.VIEWFIRST, false);
							
							postHandler.post(new Runnable() {
								
								@Override
								public void run() {
									
									callback.call(true, "", UserBean.getInstance());
									
								}
							});
						
						} else {
							try {
								// With or without a readable "data" field the caller gets the same
								// fixed failure text; the inner catch keeps a missing field from
								// reaching the outer handler.
								String data = myjson.getString("data");
								postHandler.post(new Runnable() {
									
									@Override
									public void run() {
										
										callback.call(false, "登录失败", null);
										
									}
								});

							} catch (JSONException e) {
								e.printStackTrace();
								postHandler.post(new Runnable() {
									
									@Override
									public void run() {
										
										callback.call(false, "登录失败", null);
										
									}
								});
							}

						}

					} else {
						// A non-200 login reply never reaches the cookie or cache steps.
						postHandler.post(new Runnable() {

							@Override
							public void run() {

								callback.call(false, "登录失败", null);

							}
						});
					}
				} catch (UnsupportedEncodingException e) {
					// All four exception paths post the same result, false with the fixed failure
					// text and no user.
					e.printStackTrace();
					postHandler.post(new Runnable() {
						
						@Override
						public void run() {
							
							callback.call(false, "登录失败", null);
							
						}
					});
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					postHandler.post(new Runnable() {
						
						@Override
						public void run() {
							
							callback.call(false, "登录失败", null);
							
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					postHandler.post(new Runnable() {
						
						@Override
						public void run() {
							
							callback.call(false, "登录失败", null);
							
						}
					});
				}catch (JSONException e) {
					e.printStackTrace();
					postHandler.post(new Runnable() {

						@Override
						public void run() {

							callback.call(false, "登录失败", null);

						}
					});
				}					

			}
		});

	}

	/**
	 * Posts the status as JSON under the current session and reports whether the server answered
	 * 200.
	 */
	public static void logout(final String status,
			final CallbackBooleanResult callback) {

		executor.execute(new Runnable() {

			@Override
			public void run() {
				HttpResponse response;

				try {
					HttpClient client = getClient();
					// 构造一个请求对象，设置请求的引擎
					HttpPost httppost = new HttpPost(
							"https://api.app.example/api/passport/logout/");
					if (MyApplication.PHPSESSID!=null) {
						httppost.setHeader("Cookie", "PHPSESSID=" + MyApplication.PHPSESSID);
					}
					// 构造一个Json对象，封装服务器所需要的各个属性
					JSONObject bid = new JSONObject();
					bid.put("status", status);
					// 构造一个请求实体
					StringEntity entity = new StringEntity(bid.toString());
					// 设置请求实体
					httppost.setEntity(entity);
					// 向服务器发出post请求
					response = client.execute(httppost);
					// Only the status code decides the result; the response body is never read.
					int code = response.getStatusLine().getStatusCode();
					if (code == 200) {

						postHandler.post(new Runnable() {

							@Override
							public void run() {
								callback.response(true);
							}
						});

					} else {
						postHandler.post(new Runnable() {

							@Override
							public void run() {
								callback.response(false);
							}
						});
					}
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
					postFailure(callback);
				} catch (JSONException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (IOException e) {
					e.printStackTrace();
					postFailure(callback);
				}

			}
		});
	}

	/**
	 * Uploads the file at path as a multipart form and reports the server's success flag.
	 */
	public static void changeHead(final String path,
			final CallbackBooleanResult callback) {

		executor.execute(new Runnable() {

			@Override
			public void run() {

				// The file is not checked before upload; a missing or unreadable file shows up
				// when the body is sent, as an IOException and postFailure.
				File head = new File(path);

				HttpClient client = getClient();
				HttpPost post = new HttpPost(
						"http://api.app.example/api/user/updateavatar");

				if (MyApplication.PHPSESSID!=null) {
					post.setHeader("Cookie", "PHPSESSID=" + MyApplication.PHPSESSID);
				}
				// The body has a single part named "avatar" holding the file contents.
				MultipartEntity reqEntity = new MultipartEntity();
				ContentBody cbFile = new FileBody(head);
				reqEntity.addPart("avatar", cbFile);
				post.setEntity(reqEntity);

				try {
					HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response
								.getEntity());
						if (!TextUtils.isEmpty(result)) {
							// Only "success" is read from the reply; any other fields are ignored.
							final boolean success = new JSONObject(result)
									.getBoolean("success");

							postHandler.post(new Runnable() {

								@Override
								public void run() {

									callback.response(success);
								}
							});

						}

					} else {
						postHandler.post(new Runnable() {

							@Override
							public void run() {
								callback.response(false);
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (IOException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (JSONException e) {
					e.printStackTrace();
					postFailure(callback);
				}
			}
		});

	}

	/**
	 * 修改密码
	 * 
	 * @param oldPassword
	 * @param newPassword
	 * @param callback
	 */
	public static void changePassword(final String oldPassword,
			final String newPassword, final CallbackSBResult callback) {

		// Posts the old and new password under the current session and relays the server's success
		// flag and data text.
		executor.execute(new Runnable() {

			@Override
			public void run() {

				HttpClient client = getClient();
				HttpPost post = new HttpPost(
						"https://api.app.example/api/user/updatepwd");
				
				if (MyApplication.PHPSESSID!=null) {
					post.setHeader("Cookie", "PHPSESSID=" + MyApplication.PHPSESSID);
				}
				List<NameValuePair> parms = new ArrayList<NameValuePair>();
				parms.add(new BasicNameValuePair("old_password", oldPassword));
				parms.add(new BasicNameValuePair("new_password", newPassword));

				try {

					post.setEntity(new UrlEncodedFormEntity(parms, "UTF-8"));
					HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {

						String result = EntityUtils.toString(response
								.getEntity());

						if (!TextUtils.isEmpty(result)) {

							JSONObject obj = new JSONObject(result);
							final boolean bResult = obj.getBoolean("success");
							final String sRelsult = obj.getString("data");
							postHandler.post(new Runnable() {

								@Override
								public void run() {

									callback.response(bResult, sRelsult);
								}
							});

						}

					} else {
						postFailure(callback);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (IOException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (JSONException e) {
					e.printStackTrace();
					postFailure(callback);
				}

			}
		});
	}

	/**
	 * 获取用户订阅餐品列表
	 * 
	 * @param callback
	 */
	public static void getOrderList(final CallbackStringResult callback) {

		// Fetches the session's list as a raw string and passes it to the callback unparsed.
		executor.execute(new Runnable() {

			@Override
			public void run() {

				HttpClient client = getClient();
				HttpGet get = new HttpGet(
						"http://api.app.example/api/backstagefood/");
				// The cookie header is added whether or not a session id is set.
				get.addHeader("Cookie", "PHPSESSID="+MyApplication.PHPSESSID);
				HttpResponse response;
				try {
					response = client.execute(get);

					if (response.getStatusLine().getStatusCode() == 200) {

						response.getEntity();

						// The whole body is passed on as text; parsing it is left to the caller.
						final String result = EntityUtils.toString(response
								.getEntity());

						postHandler.post(new Runnable() {

							@Override
							public void run() {
								callback.response(result);
							}
						});

					} else {

						// A non-200 status gives null, the same value as postFailure, so the
						// caller sees the two cases alike.
						postHandler.post(new Runnable() {

							@Override
							public void run() {
								callback.response(null);
							}
						});
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					postFailure(callback);
				} catch (IOException e) {
					e.printStackTrace();
					postFailure(callback);
				}
			}
		});
	}

}
