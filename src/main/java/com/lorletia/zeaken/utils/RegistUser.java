/*
 * Posts a registration form with Apache HttpClient and turns the reply into a UserBean through
 * ParseJsonUtils.parseUserObj, copying the typed password into it.
 */
package com.lorletia.zeaken.utils;

import com.lorletia.zeaken.bean.UserBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 注册用户
 */
public class RegistUser {

	/**
	 * 同步注册，须在子线程调用。成功返回新用户(带账号和密码)，手机号已注册或请求失败返回 null
	 */
	public static UserBean registUser(String userName, String passWord,
			String recommend, String city) {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost("http://api.app.example/api/passport/register");
		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		parms.add(new BasicNameValuePair("username", userName));
		parms.add(new BasicNameValuePair("password", passWord));
		parms.add(new BasicNameValuePair("recommend", recommend));
		parms.add(new BasicNameValuePair("city", city));
		try {
			// Fields are URL-encoded as UTF-8; an encoding failure is an IOException and ends in
			// null.
			post.setEntity(new UrlEncodedFormEntity(parms, "UTF-8"));
			HttpResponse response = client.execute(post);
			// Any status other than 200 returns null without reading the body.
			if (response.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				UserBean user = ParseJsonUtils.parseUserObj(result);
				if (user != null) {
					// The password comes from the argument, not from the parsed reply.
					user.setPassword(passWord);
				}
				return user;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
