package com.pelderio.smartvideophonev520.xml;

import com.pelderio.smartvideophonev520.bean.HK_TmpInfo;
import com.pelderio.smartvideophonev520.utils.HK_LOG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HK_GetTmpInfoListJsonPaser {

	private static String Tag = "HK_GetTmpInfoListJsonPaser";

	public static List<HK_TmpInfo> mGetComInfoList(String msg) {

		List<HK_TmpInfo> m_result = new ArrayList<HK_TmpInfo>();
		try {

			JSONArray jsonlist = new JSONArray(msg);
			for (int i = 0; i < jsonlist.length(); i++) {
				HK_TmpInfo info = new HK_TmpInfo();

				String id = jsonlist.getJSONObject(i).getString("ct_id");
				String name = jsonlist.getJSONObject(i).getString("ct_name");
				String level = jsonlist.getJSONObject(i).getString("ct_level");
				String parent = jsonlist.getJSONObject(i).getString(
						"ct_parentid");

				info.setChild_id(id);
				info.setChild_name(name);
				info.setChild_level(level);
				info.setParent_id(parent);
				m_result.add(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			HK_LOG.getInstance().mLogInfo(Tag, e.toString());
		} catch (NullPointerException e) {

		}

		return m_result;
	}

}
