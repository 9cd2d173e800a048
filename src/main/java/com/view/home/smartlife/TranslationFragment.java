/*
 * Translates typed text through an online service. A click trims the input, rejects empty text
 * with a dialog and picks the target language. It then sends a GET request with an apikey header
 * through the shared Volley queue under the tag "translation". The first translation result of the
 * reply replaces the text shown.
 */
package com.view.home.smartlife;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
import com.lorletia.zeaken.utils.DialogUtils;
import com.lorletia.zeaken.xian.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线翻译：中文译成英文，其他译成中文
 */
public class TranslationFragment extends Fragment implements View.OnClickListener {
	private View view;
	private EditText input_ed;
	private Button translate_btn;
	private TextView result_tv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_smartlife_translation_fragment, null);
		initViews();
		return view;
	}

	private void initViews() {
		input_ed = (EditText) view.findViewById(R.id.input_ed);
		translate_btn = (Button) view.findViewById(R.id.translate_btn);
		result_tv = (TextView) view.findViewById(R.id.result_tv);
		translate_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String query = input_ed.getText().toString().trim();
		if (TextUtils.isEmpty(query)) {
			DialogUtils.showDialog(getActivity(), "请输入要翻译的内容", 1);
			return;
		}
		getTranslation(query);
	}

	private void getTranslation(String query) {
		// Any character in U+4E00–U+9FA5 (CJK ideographs) makes the target English. So "你好" and
		// mixed "hi 你" go to en, while "hello" goes to zh; the source is left as auto.
		String to = query.matches(".*[\\u4e00-\\u9fa5].*") ? "en" : "zh";
		Uri.Builder builder = Uri.parse("http://apis.baidu.com/apistore/translateservice/translate").buildUpon()
				.appendQueryParameter("query", query)
				.appendQueryParameter("from", "auto")
				.appendQueryParameter("to", to);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.build().toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("errNum") == 0) {
								// Only the dst of the first trans_result entry is shown.
								result_tv.setText(response.getJSONObject("retData")
										.getJSONArray("trans_result").getJSONObject(0).getString("dst"));
							} else {
								Toast.makeText(getActivity(), "翻译失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A reply missing these keys is only logged, and the old result stays
							// in place.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getActivity(), "网络错误，翻译失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			// Every request from this fragment carries the apikey header.
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> header = new HashMap<String, String>();
				header.put("apikey", "YOUR_API_KEY");
				return header;
			}
		};
		VolleyRequestQueueManager.addRequest(request, "translation");
	}

	@Override
	public void onPause() {
		// Clears any input-prompt dialog before the fragment pauses.
		DialogUtils.hideDialog();
		super.onPause();
	}
}
