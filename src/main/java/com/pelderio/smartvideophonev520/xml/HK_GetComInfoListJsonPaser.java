package com.pelderio.smartvideophonev520.xml;

import com.pelderio.smartvideophonev520.bean.HK_ComInfo;
import com.pelderio.smartvideophonev520.utils.HK_LOG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HK_GetComInfoListJsonPaser {

	private static String Tag = "HK_GetComInfoListJsonPaser";

	public static List<HK_ComInfo> mGetComInfoList(String msg) {

		List<HK_ComInfo> m_result = new ArrayList<HK_ComInfo>();
		try {

			JSONArray jsonlist = new JSONArray(msg);
			for (int i = 0; i < jsonlist.length(); i++) {
				HK_ComInfo info = new HK_ComInfo();

				String comname = jsonlist.getJSONObject(i)
						.getString("ci_company");
				String code = jsonlist.getJSONObject(i).getString("ci_code");
				String username = jsonlist.getJSONObject(i).getString("ci_name");
				String type = jsonlist.getJSONObject(i).getString("if_personal");

				info.setM_ComName(comname);
				info.setM_ComCode(code);
				info.setM_ComUser(username);
				info.setM_ComPass(type);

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
