/*
 * List adapter that shows stored push messages, one row per message, with the receive time, the
 * text and a sender icon chosen from the message's source field. Tapping the text opens the
 * details screen with the message id. A long press opens a dialog whose delete button removes the
 * message from the database and from the adapter's list, then refreshes the view. The list is held
 * by reference, so a deletion also changes the caller's list, and setPushMessageList swaps in a
 * new list and redraws. The shared dialog field keeps at most one dialog open.
 */
package com.pelderio.smartvideophone.gfsl.pushmsg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderio.smartvideophone.gfsl.R;

import java.util.List;

/**
 * 
 * 注释：消息列表视图适配器
 */
public class HK_PushMessageViewAdapter extends BaseAdapter
{
	private Activity m_context;
	private LayoutInflater mInflater;
	private List<HK_PushMessage> m_msglist;

	public HK_PushMessageViewAdapter(Activity context, List<HK_PushMessage> list)
	{
		this.m_context = context; // 上下文对象
		this.m_msglist = list; // 消息列表
		this.mInflater = LayoutInflater.from(context); // 布局加载器
	}

	public void setPushMessageList(List<HK_PushMessage> msgList)
	{
		m_msglist = msgList;
		notifyDataSetChanged();
	}

	/**
	 * This constructor leaves the context, inflater and list null, so getCount reports 0 until
	 * setPushMessageList supplies a list.
	 */
	public HK_PushMessageViewAdapter()
	{

	}

	@Override
	public int getCount()
	{
		if (m_msglist != null)
		{
			return m_msglist.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position)
	{
		if (m_msglist != null)
		{
			return m_msglist.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * @param position
	 *            位置
	 * @param convertView
	 *            返回view对象
	 * @ ViewHolder 存放xml文件中各元素的句柄
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The message is final so that the click listeners created below can capture it.
		final HK_PushMessage msg = m_msglist.get(position);// 某一条消息
		boolean isComMsg = true; // isComMsg 是否显示头像
		// 第一次初始化
		ViewHolder holder = null;
		if (convertView == null || convertView.getTag(position) == null)
		{
			holder = new ViewHolder();
			if (isComMsg)
			{
				convertView = mInflater.inflate(R.layout.pushmsg_item, null);
			} else
			{
				convertView = mInflater.inflate(2130903049, null);
			}

			holder.head = (ImageView) convertView
					.findViewById(R.id.iv_head); // 头像
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_time); // 接收时间
			holder.msg = (TextView) convertView
					.findViewById(R.id.tv_msg); // 接收内容
			// Tapping passes this message's id on to startDetailsUI.
			holder.msg.setOnClickListener(new View.OnClickListener()
			{
	            @Override
    			public void onClick(View v) {
    				startDetailsUI(msg.getId());
    			}
    			});
			// Returning true consumes the long press, so no ordinary click follows it.
			holder.msg.setOnLongClickListener(new View.OnLongClickListener()
			{
				
				@Override
				public boolean onLongClick(View v)
				{
					onLongClickListener(msg);
			 return true;
				}
			});
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.pb_load); // 加载进度条
			convertView.setTag(position);
		} else
		{
			holder = (ViewHolder) convertView.getTag(position);
		}
		holder.time.setText(msg.getDate());
		holder.time.setVisibility(View.VISIBLE);
		String com = msg.getMsgcom();

		// 根据 com字段动态分配logo
		if (com.contains("系统"))
		{
			holder.head.setBackgroundResource(R.drawable.head_sys);
		} else if (com.contains("交警"))
		{
			holder.head.setBackgroundResource(R.drawable.head_police);
		} else
		{
			holder.head.setBackgroundResource(R.drawable.head_other);
		}
		if (!isComMsg)
		{
			holder.head.setVisibility(View.GONE);
		}

		holder.msg.setText(msg.getMsgtag());
		// The progress bar is always hidden here.
		holder.progressBar.setVisibility(View.GONE);
		holder.progressBar.setProgress(50);
		return convertView;
	}

	static class ViewHolder
	{ // 自定义控件集合
		public ImageView head;
		public ImageView imageView;
		public TextView time;
		public TextView msg;
		public ProgressBar progressBar;
	}

	public void mShowMsg(String msg)
	{
		Toast.makeText(m_context, msg, Toast.LENGTH_LONG).show();
	}
	public void startDetailsUI(int id){
		Intent intent = new Intent(m_context, HK_PushMessageDetailsUI.class);
		// The id travels under the extra key "id".
		intent.putExtra("id", id);
		m_context.startActivity(intent);
	}
	 private Dialog dialog = null;
	private void showInfoDialog(final HK_PushMessage msg)
	{
		// Any dialog still open is dismissed first, so only one exists at a time.
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
		final View view = m_context.getLayoutInflater().inflate(
				R.layout.pushmsg_del_dialog, null);
		dialog = new Dialog(m_context,
				R.style.DeleteDialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.DeleteDialogAnim);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// A vertical offset of the full display height, plus full width, pushes the dialog down to
		// the screen's lower edge.
		wl.y = m_context.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		Button btn_photo = (Button) dialog
				.findViewById(R.id.btn_delete);
		Button btn_cancel = (Button) dialog
				.findViewById(R.id.btn_cancel);
		btn_photo.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The message is deleted from the database first, then from the in-memory list by
				// equals, and then the rows redraw.
				HK_PushMessageDB db = new HK_PushMessageDB(m_context);
				db.delPushMessage(msg);
				m_msglist.remove(msg);
				notifyDataSetChanged();
				if (dialog != null)
				{
					dialog.dismiss();
					dialog = null;
				}
			}

		});
		btn_cancel.setOnClickListener(new mOnPhotoCancelClickListener());
		dialog.show();
	}

	public class mOnPhotoCancelClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Clearing the shared field makes the next long press build a fresh dialog.
			if (dialog != null)
			{
				dialog.dismiss();
				dialog = null;
			}
		}
	}

	public void onLongClickListener(HK_PushMessage msg)
	{
		showInfoDialog(msg);
	}
}
