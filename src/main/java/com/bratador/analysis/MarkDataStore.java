/*
 * Keeps marks in preferences as one JSON array string, held in memory as a map keyed by crossPage
 * followed by realTag. saveMark loads the whole map, adds or replaces the bean under its key, and
 * writes the whole array back through TagMapJsonSerializer, so a later save with the same key
 * overwrites the earlier one.
 */
package com.bratador.analysis;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MarkDataStore {

    public static HashMap<String, MarkBean> loadMarks() {
        HashMap<String, MarkBean> markMap = new HashMap<String, MarkBean>();
        String markString = Preferences.getInstance().getString(Preferences.PrefKey.CONFIG_MARK_DATA);
        // A missing or empty stored string gives an empty map.
        if (!TextUtils.isEmpty(markString)) {
            try {
                JSONArray array = new JSONArray(markString);
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject object = array.getJSONObject(i);
                        MarkBean markBean = new MarkBean();
                        // Only name, spot type, realTag and crossPage are read back. An entry that
                        // lacks any of these keys throws and is skipped.
                        markBean.setName(object.getString("name"));
                        markBean.setSpotTypeId(object.getString("spot_type_id"));
                        markBean.setRealTag(object.getString("real_tag"));
                        markBean.setCrossPage(object.getString("is_cross_page"));
                        // When two entries share a key the later one wins; for example crossPage
                        // "1" and realTag "abc" give the key "1abc".
                        markMap.put(markBean.getCrossPage() + markBean.getRealTag(), markBean);
                    } catch (JSONException e) {
                        // A bad entry is skipped. The other marks are still returned.
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                // The stored string is not a valid array.
                e.printStackTrace();
            }
        }
        return markMap;
    }

    public static void saveMark(MarkBean bean) {

        HashMap<String, MarkBean> map = null;

        map = loadMarks();
        map.put(bean.getCrossPage() + bean.getRealTag(), bean);

        Preferences.getInstance().setString(Preferences.PrefKey.CONFIG_MARK_DATA, TagMapJsonSerializer.toJsonString(map));

    }

}
