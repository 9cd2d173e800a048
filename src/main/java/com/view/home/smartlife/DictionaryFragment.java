/*
 * Looks up an English word and shows its phonetic spelling and Chinese meanings. A click trims the
 * input and rejects empty text with a dialog. Otherwise it sends a GET request with the word,
 * fixed en-to-zh languages and an apikey header, through the shared Volley queue under the tag
 * "dictionary". The first symbol entry of the reply becomes one line of phonetics followed by one
 * line per part of speech.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 词典：查英文单词的音标和词义
 */
public class DictionaryFragment extends Fragment implements View.OnClickListener {
	/**
	 * Root view, kept so initViews can find child views after onCreateView inflates it.
	 */
	private View view;
	private EditText word_ed;
	private Button query_btn;
	private TextView means_tv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout params on the layout's root element are not
		// applied.
		view = inflater.inflate(R.layout.home_smartlife_dictionary_fragment, null);
		initViews();
		return view;
	}

	private void initViews() {
		word_ed = (EditText) view.findViewById(R.id.word_ed);
		query_btn = (Button) view.findViewById(R.id.query_btn);
		means_tv = (TextView) view.findViewById(R.id.means_tv);
		query_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only query_btn has this listener, so every click is a query.
		String word = word_ed.getText().toString().trim();
		if (TextUtils.isEmpty(word)) {
			DialogUtils.showDialog(getActivity(), "请输入要查的单词", 1);
			return;
		}
		getMeans(word);
	}

	private void getMeans(String word) {
		// appendQueryParameter percent-encodes the word, so spaces and symbols in it reach the
		// service as typed.
		Uri.Builder builder = Uri.parse("http://apis.baidu.com/apistore/translateservice/dictionary").buildUpon()
				.appendQueryParameter("query", word)
				.appendQueryParameter("from", "en")
				.appendQueryParameter("to", "zh");
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.build().toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// A nonzero errNum means no match, and no other field of the reply is
							// read.
							if (response.getInt("errNum") == 0) {
								// 音标一行，每个词性一行，如 "int. 喂；你好"
								JSONObject symbol = response.getJSONObject("retData")
										.getJSONArray("symbols").getJSONObject(0);
								// Only the first symbol entry is used, and ph_en is wrapped in
								// brackets, e.g. "[həˈləʊ]".
								StringBuffer sb = new StringBuffer("[" + symbol.getString("ph_en") + "]");
								JSONArray parts = symbol.getJSONArray("parts");
								for (int i = 0; i < parts.length(); i++) {
									JSONObject part = parts.getJSONObject(i);
									JSONArray means = part.getJSONArray("means");
									sb.append("\n" + part.getString("part") + " ");
									for (int j = 0; j < means.length(); j++) {
										// Meanings after the first are joined with a full-width
										// semicolon, so ["hello","hi"] under "int." gives "int.
										// hello；hi".
										sb.append(j == 0 ? "" : "；").append(means.getString(j));
									}
								}
								means_tv.setText(sb.toString());
							} else {
								Toast.makeText(getActivity(), "未查到该单词", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A reply missing an expected key is only logged, and the previous
							// result stays on screen.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getActivity(), "网络错误，查询失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> header = new HashMap<String, String>();
				header.put("apikey", "YOUR_API_KEY");
				return header;
			}
		};
		VolleyRequestQueueManager.addRequest(request, "dictionary");
	}

	@Override
	public void onPause() {
		// Clears any input-prompt dialog from onClick before the fragment pauses.
		DialogUtils.hideDialog();
		super.onPause();
	}
}
