/*
 * Holds the parsed playable list. It builds the list from a JSON array of objects with name and
 * url keys, one PlayableAdsEntry per element, in array order.
 */
package com.ellelin.mobile.api.advertising.playable;

import com.ellelin.model.annotations.ModelIgnore;
import com.ellelin.model.annotations.ModelNotNullable;
import com.ellelin.model.annotations.ModelTypeName;

import java.util.ArrayList;
import java.util.List;

import org.json2.JSONArray;

@ModelTypeName(property = "type", value = "PlayableAdsList")
public final class PlayableAdsList {
  @ModelNotNullable
  public List<PlayableAdsEntry> entries = new ArrayList<>();

  @ModelIgnore
  public static PlayableAdsList read(String data) throws Exception {
    PlayableAdsList list = new PlayableAdsList();
    JSONArray jsonArray = new JSONArray(data);
    for (int i = 0; i < jsonArray.length(); i++) {
      PlayableAdsEntry entry = new PlayableAdsEntry();
      entry.name = jsonArray.getJSONObject(i).optString("name");
      entry.url = jsonArray.getJSONObject(i).optString("url");
      list.entries.add(entry);
    }
    return list;
  }
}
