/*
 * Reports elapsed time as an hh:mm:ss string to a handler under what 2 while the static m_bRunFlag
 * is true. It sends 1 at the start, 3 with the time string about once a second, and 2 once the
 * flag is cleared. The flag must be set before start(), or the loop ends at once.
 */
package com.pelderio.smartvideophonev520.threads;

import android.os.Handler;

import com.pelderio.smartvideophonev520.handler.HK_Handler;

import java.util.Locale;

public class HK_TimeTickThread extends Thread {
	public static boolean m_bRunFlag = false;
	private Long firsttime = 0L, currenttime = 0L;
	private HK_Handler m_handler;
	private int msg_type = 2, m_value = 1;
	public HK_TimeTickThread(Handler m_handler) {
		this.m_handler = new HK_Handler(m_handler);
	}

	@Override
	public void run() {

		m_handler.SendMsg(msg_type, 1);
		firsttime = System.currentTimeMillis();
		m_value = 1;

		// m_value runs from 2 up to 10 with a 100 ms sleep each, and 11 triggers a report, so
		// reports come after nine sleeps plus the work around them. A cleared flag is seen within
		// 100 ms.
		while (m_bRunFlag) {
			++m_value;
			if (m_value < 11) {
				try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			m_value = 1;
			currenttime = System.currentTimeMillis();

			// Times are measured from firsttime, so drift in the tick spacing does not add up;
			// e.g. 3 725 000 ms gives 1 h, 125 000 % 3 600 000 → 2 min, 3 725 000 % 60 000 = 5 000
			// → 5 s, shown as "01:02:05".
			int hour = (int) (currenttime - firsttime) / (60 * 60 * 1000);
			int minute = (int) ((currenttime - firsttime) % (60 * 60 * 1000)) / (60 * 1000);
			int second = (int) ((currenttime - firsttime) % (60 * 1000)) / 1000;

			String strtime = String.format(Locale.getDefault(),"%02d:%02d:%02d", hour, minute, second);
			m_handler.SendMsg(msg_type, 3, strtime);
		}

		m_handler.SendMsg(msg_type, 2);
	}

}
