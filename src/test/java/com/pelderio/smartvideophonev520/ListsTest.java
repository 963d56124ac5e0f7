/*
 * Checks the company and template lists from JSON to database to screen. A parser turns a JSON
 * array into beans, a store thread writes them through HK_Database_Tool, and the tool's queries
 * split them by type or filter them by parent. The tool is a singleton, so setUp clears its static
 * instance to give each test a fresh one bound to the test application. The template test also
 * renders the results in an expandable list and reads back the rows.
 */
package com.pelderio.smartvideophonev520;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelderio.smartvideophonev520.adapter.HK_ExpandListViewAdapter;
import com.pelderio.smartvideophonev520.bean.HK_ComInfo;
import com.pelderio.smartvideophonev520.bean.HK_ListInfo;
import com.pelderio.smartvideophonev520.bean.HK_TmpInfo;
import com.pelderio.smartvideophonev520.db.HK_Database_Tool;
import com.pelderio.smartvideophonev520.threads.HK_StoreComThread;
import com.pelderio.smartvideophonev520.threads.HK_StoreTempThread;
import com.pelderio.smartvideophonev520.xml.HK_GetComInfoListJsonPaser;
import com.pelderio.smartvideophonev520.xml.HK_GetTmpInfoListJsonPaser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	private HK_Database_Tool tool;

	@Before
	public void setUp() {
		HK_Database_Tool.instance = null; // each test is a new process
		tool = HK_Database_Tool.getInstance(RuntimeEnvironment.getApplication());
	}

	private static void run(Thread t) throws InterruptedException {
		t.start();
		// Waits at most 10 s; the asserts that follow catch a thread that has not finished.
		t.join(10000);
	}

	/**
	 * Builds one template object as JSON text; the data below gives top-level entries level 1 and
	 * parent "0".
	 */
	private static String tmp(String id, String name, String level, String parent) {
		return "{\"ct_id\":\"" + id + "\",\"ct_name\":\"" + name + "\",\"ct_level\":\"" + level + "\",\"ct_parentid\":\"" + parent + "\"}";
	}

	@Test
	public void companiesAreStoredAndSplitByType() throws Exception {
		String json = "[{\"ci_company\":\"汉德\",\"ci_code\":\"hd\",\"ci_name\":\"alice\",\"if_personal\":\"0\"},"
				+ "{\"ci_company\":\"个人\",\"ci_code\":\"p1\",\"ci_name\":\"bob\",\"if_personal\":\"1\"},"
				+ "{\"ci_company\":\"交通\",\"ci_code\":\"jt\",\"ci_name\":\"carol\",\"if_personal\":\"0\"}]";
		List<HK_ComInfo> parsed = HK_GetComInfoListJsonPaser.mGetComInfoList(json);
		run(new HK_StoreComThread(tool, parsed));

		// All three rows are stored, but FindAllComInfo returns only the two with if_personal 0,
		// and FindAllUserInfo only the one with 1.
		assertEquals(3, tool.getDataCount("com"));
		List<HK_ComInfo> coms = tool.FindAllComInfo();
		assertEquals(2, coms.size());
		// The companies do not come back in input order: the third entry is first and the first
		// entry second.
		assertEquals("交通", coms.get(0).getM_ComName());
		assertEquals("hd", coms.get(1).getM_ComCode());
		List<HK_ComInfo> users = tool.FindAllUserInfo();
		assertEquals(1, users.size());
		assertEquals("bob", users.get(0).getM_ComUser());

		// an entry missing a field ends the list there
		String missing = "[{\"ci_company\":\"汉德\",\"ci_code\":\"hd\",\"ci_name\":\"alice\",\"if_personal\":\"0\"},"
				+ "{\"ci_company\":\"缺\",\"ci_name\":\"dan\",\"if_personal\":\"0\"}]";
		// The second entry has no ci_code, so the parser returns only the entry before it.
		assertEquals(1, HK_GetComInfoListJsonPaser.mGetComInfoList(missing).size());
	}

	@Test
	public void templatesAreStoredFilteredByParentAndShownExpandable() throws Exception {
		String json = "[" + tmp("10", "事故", "1", "0") + "," + tmp("20", "违章", "1", "0") + ","
				+ tmp("11", "追尾", "2", "10") + "," + tmp("12", "刮擦", "2", "10") + "," + tmp("21", "超速", "2", "20") + "]";
		run(new HK_StoreTempThread(tool, HK_GetTmpInfoListJsonPaser.mGetComInfoList(json)));
		assertEquals(5, tool.getDataCount("tmp"));

		List<HK_TmpInfo> tops = tool.FindAllTopTmpInfo();
		assertEquals(2, tops.size());
		// The top entries come back in input order.
		assertEquals("事故", tops.get(0).getChild_name());
		// Children of "10" are the two level-2 entries with that parent, in input order; "21"
		// belongs to "20" and is left out.
		List<HK_TmpInfo> accident = tool.FindAllTmpInfoByPid("10");
		assertEquals(2, accident.size());
		assertEquals("追尾", accident.get(0).getChild_name());
		assertEquals("12", accident.get(1).getChild_id());

		List<HK_ListInfo> groups = new ArrayList<HK_ListInfo>();
		for (HK_TmpInfo top : tops) {
			// One group for each top template, named after it and holding its children.
			groups.add(new HK_ListInfo(top.getChild_name(), tool.FindAllTmpInfoByPid(top.getChild_id())));
		}
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ExpandableListView list = new ExpandableListView(a);
		a.setContentView(list);
		list.setAdapter(new HK_ExpandListViewAdapter(a, groups));
		list.expandGroup(0);
		// Measuring and laying out at 480 by 800 px makes the list create its row views; before
		// that, getChildCount would return 0.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Group rows and child rows both carry a TextView with this raw id.
			shown.add(((TextView) list.getChildAt(i).findViewById(0x7f090033)).getText().toString());
		}
		// Expected rows: the first group, its two children in order, then the second group, which
		// stays collapsed.
		assertEquals(List.of("事故", "追尾", "刮擦", "违章"), shown);
	}
}
