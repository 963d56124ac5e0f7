/*
 * Rewrites the com table from a list on a background thread: it drops and recreates the table,
 * then saves each HK_ComInfo in list order and logs it. The static m_bFlag is true only while that
 * rewrite runs, so other code can poll it to see whether the table is being rebuilt.
 */
package com.pelderio.smartvideophonev520.threads;

import com.pelderio.smartvideophonev520.bean.HK_ComInfo;
import com.pelderio.smartvideophonev520.db.HK_Database_Tool;
import com.pelderio.smartvideophonev520.utils.HK_LOG;

import java.util.List;

public class HK_StoreComThread extends Thread {
    private HK_Database_Tool tool;
    private List<HK_ComInfo> m_cominfo;
    public static boolean m_bFlag = false;

    public HK_StoreComThread(HK_Database_Tool tool, List<HK_ComInfo> m_cominfo) {
        this.tool = tool;
        this.m_cominfo = m_cominfo;
    }

    @Override
    public void run() {
        // Without a database tool nothing is dropped, so the existing table stays as it was and
        // the flag reads false.
        if(tool == null) {
            m_bFlag = false;
            return;
        }

        m_bFlag = true;

        // Drop then create gives an empty table, so the saved rows are exactly the list's entries,
        // with none left from before.
        tool.dropComTable();
        tool.mCreateComTable();

        for(int i = 0; i < m_cominfo.size(); ++i) {
            tool.saveComInfo(m_cominfo.get(i));

            HK_LOG.getInstance().mLogInfo("Com:" + getId(), String.valueOf(m_cominfo.size()) + "-" + i + "-" +
                    m_cominfo.get(i).getM_ComName() +
                    m_cominfo.get(i).getM_ComCode() +
                    m_cominfo.get(i).getM_ComUser());
        }

        m_bFlag = false;
    }
}
