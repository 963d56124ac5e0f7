/*
 * Rewrites the tmp table from a list on a background thread: it drops and recreates the table,
 * then saves each HK_TmpInfo and logs it. The static m_bFlag is true only while that rewrite runs.
 */
package com.pelderio.smartvideophonev520.threads;

import com.pelderio.smartvideophonev520.bean.HK_TmpInfo;
import com.pelderio.smartvideophonev520.db.HK_Database_Tool;
import com.pelderio.smartvideophonev520.utils.HK_LOG;

import java.util.Collections;
import java.util.List;

public class HK_StoreTempThread extends Thread{
	private HK_Database_Tool tool;
	private List<HK_TmpInfo> m_tmpinfo;
	public static boolean m_bFlag = false;
	
	public HK_StoreTempThread(HK_Database_Tool tool, List<HK_TmpInfo> tmpinfo) {
		this.tool = tool;
		this.m_tmpinfo = tmpinfo;
	}
	@Override
	public void run() {
		// Without a database tool the table is left as it was and the flag reads false.
		if(tool == null) {
			m_bFlag = false;
			return;
		}

		m_bFlag = true;

		tool.dropTmpTable();
		tool.mCreateTmpTable();
		// This reverses the caller's own list in place, so the last element is saved first; e.g.
		// [a, b, c] is stored as c, b, a and the caller sees it reversed afterwards.
		Collections.reverse(m_tmpinfo);
		HK_LOG.getInstance().mLogInfo("Tmp", "Tmp:" + m_tmpinfo.size());
		for(int i = 0; i < m_tmpinfo.size(); ++i) {
			tool.saveTmpInfo(m_tmpinfo.get(i));
			HK_LOG.getInstance().mLogInfo("Tmp", 
					m_tmpinfo.get(i).getChild_level() + "-" 
					+ m_tmpinfo.get(i).getParent_id() +"-"
					+ m_tmpinfo.get(i).getChild_name() +"-"
					+ m_tmpinfo.get(i).getChild_id());
		}

		m_bFlag = false;
	}
}
