/*
 * Shows one stored push message. The message's _id arrives as the "id" intent extra, the row is
 * read through HK_PushMessageDB.selectInfo, and its url is loaded into a WebView with zoom and
 * JavaScript enabled. Without the extra, the screen shows a toast and closes before any layout is
 * set.
 */
package com.pelderio.smartvideophone.gfsl.pushmsg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderio.smartvideophone.gfsl.R;
import com.pelderio.smartvideophonev520.utils.HK_LOG;

public class HK_PushMessageDetailsUI  extends Activity{
	private WebView m_webView;

	private String Tag = this.getClass().getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		HK_LOG.getInstance().mLogInfo(Tag, "oncreate");
		// -1 is the default returned when the extra is absent, so a real id of -1 can't be told
		// apart from a missing one and is treated as missing.
		int id = getIntent().getIntExtra("id", -1);
		if(id == -1){
			mShowMsg("参数获取失败");
			this.finish();
			return;
		}

		setContentView(R.layout.pushmsg_details);
		m_webView = (WebView)findViewById(R.id.wv);
		initTitle();
		m_webView.getSettings().setBuiltInZoomControls(true);
		m_webView.getSettings().setSupportZoom(true);
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.getSettings().setBlockNetworkImage(false);
		// Returning true after loading the url itself keeps every link the page follows inside
		// this WebView instead of handing it to another app.
		m_webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				m_webView.loadUrl(url);
				return true;
			}	
		});

		HK_PushMessageDB db = new HK_PushMessageDB(this.getApplicationContext());
		HK_PushMessage msg = db.selectInfo(id);
		HK_LOG.getInstance().mLogInfo(Tag, msg.getUrl());
		m_webView.loadUrl(msg.getUrl());
	}
	
	/**
	 * The title bar's left button just finishes the activity, the same as system back.
	 */
	private void initTitle() {
		TextView tv = (TextView)findViewById(R.id.id_tv_title);
		tv.setText("公共信息平台");
		Button btnLeft = (Button)findViewById(R.id.hk_tv_left);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HK_PushMessageDetailsUI.this.finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	public void mShowMsg(String s){
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
	}
}
