/*
 * Binds a list of HK_ListInfo groups to an ExpandableListView: group rows show each group's parent
 * name and child rows show the name of each entry from its getChildlist(). Counts and items are
 * read straight from the list passed in, and positions serve as IDs, matching hasStableIds
 * returning false.
 */
package com.pelderio.smartvideophonev520.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelderio.smartvideophonev520.R;
import com.pelderio.smartvideophonev520.bean.HK_ListInfo;
import com.pelderio.smartvideophonev520.bean.HK_TmpInfo;

import java.util.List;

public class HK_ExpandListViewAdapter extends BaseExpandableListAdapter {
	private Context m_context;
	private List<HK_ListInfo> m_group_list;
	
	public HK_ExpandListViewAdapter(Context context,List<HK_ListInfo> group_list){
		m_context = context;
		m_group_list = group_list;
	}

	//得到子item需要关联的数据
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the raw child; getChildView expects these elements to be HK_TmpInfo.
		return m_group_list.get(groupPosition).getChildlist().get(childPosition);
	}
	
	//得到子item的ID
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	//设置子item的组件
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused; inflating with a
		// null parent means the root's layout parameters from the XML are not applied.
		LinearLayout ll = (LinearLayout) LayoutInflater.from(m_context).inflate(R.layout.hk_expand_child,  null);  
		TextView txt = (TextView) ll.findViewById(R.id.tv_name);
		
		// The cast throws ClassCastException if a child list holds anything other than HK_TmpInfo.
		String strName = ((HK_TmpInfo)m_group_list.get(groupPosition).getChildlist().get(childPosition)).getChild_name();
		txt.setText(strName);		
		return ll;
	}

	//获取子item的个数
	public int getChildrenCount(int groupPosition) {
		return m_group_list.get(groupPosition).getChildlist().size();
	}

	//得到组item需要关联的数据
	public Object getGroup(int groupPosition) {
		return m_group_list.get(groupPosition);
	}

	//得到组item的id
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	//获取组item的数目
	public int getGroupCount() {
		return m_group_list.size();
	}

	//设置组item的组件
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		LinearLayout ll = (LinearLayout) LayoutInflater.from(m_context).inflate(R.layout.hk_expand_group,  null);   
		TextView txt = (TextView) ll.findViewById(R.id.tv_name);
		
		String strname = m_group_list.get(groupPosition).getParentname();
		txt.setText(strname);
		return ll;
	}

	/**
	 * Builds a plain row in code rather than from a layout: full width, 120 px tall, text centred
	 * vertically with 36 px left padding.
	 */
	public TextView getGenericView(String name) {  
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(  
                AbsListView.LayoutParams.MATCH_PARENT, 120);    
        TextView textView = new TextView(m_context);  
        textView.setLayoutParams(lp);    
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);    
        textView.setPadding(36, 0, 0, 0);    
        textView.setText(name);  
        
        return textView;  
    }    
	@Override
	//子item是否可以被选择
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows receive clicks.
		return true;  
	}

	//获取是否有id
	public boolean hasStableIds() {
		// False tells the list that IDs, here plain positions, may change when the data changes.
		return false;
	}

}
