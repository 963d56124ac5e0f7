package com.pelderio.smartvideophonev520.zListView;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderio.smartvideophone.gfsl.pushmsg.HK_PushMessageDB;
import com.pelderio.smartvideophonev520.R;

import java.util.List;

public class HK_PushMessageComAdapter extends
		HK_zList_BaseSwipeAdapter {

	private Activity m_context;

	private List<String> msgcomlist;

	public void updatedata(List<String> l) {
		msgcomlist = l;
		notifyDataSetChanged();
	}

	public HK_PushMessageComAdapter(List<String> msgcomlist, Activity m_context) {

		this.msgcomlist = msgcomlist;
		this.m_context = m_context;
	}

	@Override
	public int getCount() {
		return msgcomlist.size();
	}

	@Override
	public Object getItem(int position) {
		return msgcomlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		return m_context.getLayoutInflater().inflate(
				R.layout.hk_sj_pushmessage_item, parent, false);
	}

	@Override
	public void fillValues(final int position, View convertView) {

		final HK_zList_SwipeItem swipeItem = (HK_zList_SwipeItem) convertView
				.findViewById(R.id.swipe);
		LinearLayout ll = (LinearLayout) convertView
				.findViewById(R.id.LinearLayout_itemhe);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.hk_imageView_hunan_ugly_logo);
		TextView textView = (TextView) convertView
				.findViewById(R.id.hk_pushmessage_item_comname);

		ImageView imageView_num = (ImageView) convertView
				.findViewById(R.id.hk_pushmessage_item_number_point);
		TextView textView_num = (TextView) convertView
				.findViewById(R.id.hk_pushmessage_item_number);
		String com = msgcomlist.get(position);
		textView.setText(com);
		if (com.contains("系统") || com.contains("汉德")) {
			imageView.setImageResource(R.drawable.message_sys);
		} else {
			if (com.contains("交警")) {
				imageView.setImageResource(R.drawable.message_facing_light);
			} else {

				imageView.setImageResource(R.drawable.message_company);
			}
		}

		HK_PushMessageDB db = new HK_PushMessageDB(m_context);

		int num = db.mGetNoReadMessageNum(com);
		db.closeDB();

		imageView_num.setVisibility(View.GONE);
		textView_num.setVisibility(View.GONE);
		if (num != 0) {
			imageView_num.setVisibility(View.VISIBLE);
			textView_num.setVisibility(View.VISIBLE);
			textView_num.setText(num + "");
		}

		swipeItem.setDragEdge(HK_zList_DragEdge.Right); // 这个是设置滑动方向
		// 这个是监听，listener
		// a recycled row drops the listener of the position it showed before
		swipeItem.removeAllSwipeListener();
		swipeItem.addSwipeListener(new HK_zList_SimpleSwipeListener() {

			@Override
			public void onStartOpen(HK_zList_SwipeItem layout) {
				Log.d("BaseSwipeAdapter", "准备打开:" + position);
			}

			@Override
			public void onOpen(HK_zList_SwipeItem layout) {
				Log.d("BaseSwipeAdapter", "打开:" + position);
			}

			@Override
			public void onStartClose(HK_zList_SwipeItem layout) {
				Log.d("BaseSwipeAdapter", "准备关闭:" + position);
			}

			@Override
			public void onClose(HK_zList_SwipeItem layout) {
				Log.d("BaseSwipeAdapter", "关闭:" + position);
			}

			@Override
			public void onUpdate(HK_zList_SwipeItem layout, int leftOffset,
					int topOffset) {
				Log.d("BaseSwipeAdapter", "位置更新");
			}

			@Override
			public void onHandRelease(HK_zList_SwipeItem layout, float xvel,
					float yvel) {
				Log.d("BaseSwipeAdapter", "手势释放");
			}
		});

		// Shows the row position and closes the swipe item on click
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(m_context, "删除:" + position,
						Toast.LENGTH_SHORT).show();
				swipeItem.close();
			}
		});
	}

}
