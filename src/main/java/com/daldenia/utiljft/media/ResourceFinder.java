package com.daldenia.utiljft.media;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * looks up resource ids by name in the app's own R class
 */
public class ResourceFinder {

	/**
	 * @param rClass the nested R class, e.g. "R$layout"
	 * @return name -> id, only for the names found
	 */
	public static Map<String, Integer> findResourceIds(Context context,
			String rClass, String[] names) {
		Map<String, Integer> ids = new HashMap<String, Integer>();
		try {
			// A missing R class gives an empty map. A missing or unreadable name is left out of
			// the map without an error.
			Class<?> cls = Class.forName(context.getPackageName() + "." + rClass);
			for (String name : names) {
				try {
					ids.put(name, cls.getField(name).getInt(null));
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		return ids;
	}
}
