/*
 * Feeds a swipeable list with one row per sender name (msgcom). Each bind picks an icon from
 * substrings of the name and counts the sender's unread messages in HK_PushMessageDB to show a
 * badge. A tap on the row deletes all of that sender's stored messages on a background thread,
 * while the row leaves the list at once. The list is the object the caller passed in, so a removal
 * also changes the caller's list.
 */
package com.pelderio.smartvideophone.gfsl.pushmsg;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelderio.smartvideophone.gfsl.R;
import com.pelderio.smartvideophonev520.zListView.HK_zList_BaseSwipeAdapter;
import com.pelderio.smartvideophonev520.zListView.HK_zList_DragEdge;
import com.pelderio.smartvideophonev520.zListView.HK_zList_SimpleSwipeListener;
import com.pelderio.smartvideophonev520.zListView.HK_zList_SwipeItem;

import java.util.List;

public class  HK_PushMessageComAdapter extends HK_zList_BaseSwipeAdapter {

	private List<String> msgcomlist;
	private Activity m_context;

	
	
	/**
	 * Swaps in the new list reference without copying it, then redraws.
	 */
	public void   updatedata(List<String> l)
	{
		msgcomlist=l;
		this.notifyDataSetChanged();
		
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
		// The id is just the row position, so it shifts when rows are removed.
		return position;
	}

	
	
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return m_context.getLayoutInflater().inflate(R.layout.msglist_layout, parent, false);
	}
	
	@Override
	public void fillValues(final int position, View convertView) {
		
		// 滑动条目
			final HK_zList_SwipeItem	swipeItem=	((HK_zList_SwipeItem) convertView.findViewById(R.id.swipe));
			
			LinearLayout ll=(LinearLayout) convertView.findViewById(R.id.message);
			
			ImageView imageView=(ImageView)convertView.findViewById(R.id.msgimg);

			TextView textView=(TextView)convertView.findViewById(R.id.com_name);
			
			ImageView imageView_num=(ImageView) convertView.findViewById(R.id.msgimg_num);
			
			TextView textView_num=(TextView) convertView.findViewById(R.id.num);
           
			// Badge views are hidden on every bind, so a recycled row never keeps an earlier
			// count.
			imageView_num.setVisibility(View.GONE);
			textView_num.setVisibility(View.GONE);
			final String com = msgcomlist.get(position);
             
			textView.setText(com);
			
			// Names containing "系统" or "汉德" get org_hk, those containing "交警" get org_1, and all
			// others get org_flag. The first check wins, so "系统交警" gets org_hk.
			if(com.contains("系统")||com.contains("汉德"))
			{
				
				
				imageView.setImageResource(R.drawable.org_hk);
			}
			else if(com.contains("交警"))
			{
				imageView.setImageResource(R.drawable.org_1);
			}
			
			else
			{
				imageView.setImageResource(R.drawable.org_flag);
			}


			// A database helper is opened and closed for every bind, on the calling thread, to
			// read this sender's unread count.
			HK_PushMessageDB db=new HK_PushMessageDB(m_context);
			
			
		    int num= db.mGetNoReadMessageNum(com);
		    
		    db.closeDB();
			
		    if(num!=0)
		    {
		    	imageView_num.setVisibility(View.VISIBLE);
				textView_num.setVisibility(View.VISIBLE);
		    	 
		    	textView_num.setText(num+"");
				
		    }
		    
		    
	    
		
		swipeItem.setDragEdge(HK_zList_DragEdge.Right);
			
		// a recycled row drops the listener of the position it showed before
		swipeItem.removeAllSwipeListener();
		// The listener only logs swipe events along with the captured position.
		swipeItem.addSwipeListener(new HK_zList_SimpleSwipeListener() {
			@Override
			public void onOpen(HK_zList_SwipeItem layout) {
                Log.d("BaseSwipeAdapter","打开:"+position);  
			}
			
			@Override
			public void onClose(HK_zList_SwipeItem layout) {
				 Log.d("BaseSwipeAdapter","关闭:"+position);  
			}
			
			@Override
			public void onStartOpen(HK_zList_SwipeItem layout) {
				 Log.d("BaseSwipeAdapter","准备打开:"+position);  
			}

			@Override
			public void onStartClose(HK_zList_SwipeItem layout) {
				Log.d("BaseSwipeAdapter","准备关闭:"+position);  
			}
			
			@Override
			public void onHandRelease(HK_zList_SwipeItem layout, float xvel, float yvel) {
				  Log.d("BaseSwipeAdapter","手势释放"); 
			}
			
			@Override
			public void onUpdate(HK_zList_SwipeItem layout, int leftOffset, int topOffset) {
				 Log.d("BaseSwipeAdapter","位置更新"); 
			}
		});
		
		ll.setOnClickListener(new View.OnClickListener() {
			
		
			public void onClick(View v) {

				// The database delete runs on a new thread, so the row disappears before the
				// stored messages are gone; each message from getMessageByCom is deleted one by
				// one.
				new Thread(new Runnable() {

					@Override
					public void run() {

						// 删除该系统的所有消息

						HK_PushMessageDB db = new HK_PushMessageDB(m_context);

						List<HK_PushMessage> infolist = db.getMessageByCom(com);

						for (int i = 0; i < infolist.size(); i++) {

							db.delPushMessage(infolist.get(i));

						}
						
						db.closeDB();

						

					}
				}).start();

				// 删除列表中的项
				msgcomlist.remove(com);

				// remove(Object) drops the first equal name. The caller builds the names without
				// duplicates, so that is this sender's only row.
				HK_PushMessageComAdapter.this.notifyDataSetChanged();
				
				swipeItem.close();

			}
		});
		
		
			
	}

	
}
