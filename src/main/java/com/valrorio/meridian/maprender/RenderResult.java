/*
 * Holds the JSON collision report for a drawn frame and compares it against one static cached copy
 * shared by every instance. Comparisons work on String hash codes and return 1 for "different" and
 * 0 for "same". cache() copies the current JSON into that shared copy, so compareWithCache answers
 * whether the report changed since the last cache() call. _parse turns the JSON into lists of
 * collision ids.
 */
package com.valrorio.meridian.maprender;

import androidx.annotation.NonNull;

import com.valrorio.meridian.util.Strings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenderResult {

	/**
	 * One slot for the whole process; it stays null until the first cache() call.
	 */
	private static RenderResult cachedResult = null;
	private int parsedHash = 0;

	public String json;

	@Override
	@NonNull
	public String toString() {
		return "RenderResult{"
				+ "json:" + json
				+ ", compare:" + compareWithCache()
				+ "}";
	}


	/**
	 * Compare the RenderResult's information against the cached data.
	 *
	 * @param res  RenderResult
	 */
	private int compareJson(RenderResult res) {
		// Result table: both empty or null gives 0; exactly one non-empty gives 1; both non-empty
		// gives 1 when the hashes differ or when this hash is 0. With a null argument, the result
		// is 1 only when this JSON is non-empty.
		if (res != null) {
			if (this.json != null && this.json.length() > 0 && res.json != null && res.json.length() > 0) {
				int hash = json.hashCode();
				int otherHash = res.json.hashCode();

				if (hash == 0 || hash != otherHash) {
					return 1;
				}
			} else if (!Strings.isNullOrEmpty(this.json) || !Strings.isNullOrEmpty(res.json)) {
				return 1;
			}
		} else if (this.json != null && this.json.length() > 0) {
			return 1;
		}
		return 0;
	}


	/**
	 * Copies fields into a separate cached instance, so reassigning this.json later does not
	 * change the cache.
	 */
	public void cache() {
		if (cachedResult == null) {
			cachedResult = new RenderResult();
		}
		cachedResult.json = this.json;
		cachedResult.parsedHash = this.parsedHash;
	}

	public int compare(RenderResult res) {
		return compareJson(res);
	}

	public int compareWithCache() {
		return compare(cachedResult);
	}

	/**
	 * Expects {"log":[{"collisionSets":[{"ids":[...]}]}]} and returns one list per collision set,
	 * flattened across all log entries. For example, two log entries holding one and two sets give
	 * three lists.
	 */
	public ArrayList<ArrayList<Integer>> _parse() {
		ArrayList<ArrayList<Integer>> result = new ArrayList<ArrayList<Integer>>();

		// previous is always 0 after this reset, so parsing runs for any non-empty JSON whose hash
		// is not 0.
		this.parsedHash = 0;
		if (this.json != null && this.json.length() > 0) {
			int previous = this.parsedHash;
			this.parsedHash = this.json.hashCode();
			if (previous != this.parsedHash) {
				try {
					JSONObject root = new JSONObject(this.json);
					JSONArray logs = root.getJSONArray("log");
					for (int i = 0; i < logs.length(); i++) {
						JSONArray cslist = logs.getJSONObject(i).getJSONArray("collisionSets");

						for (int j = 0; j < cslist.length(); j++) {
							ArrayList<Integer> ids = new ArrayList<Integer>();
							JSONArray idArray = cslist.getJSONObject(j).getJSONArray("ids");
							for (int k = 0; k < idArray.length(); k++) {
								ids.add(Integer.valueOf(idArray.getInt(k)));
							}
							result.add(ids);
						}
					}
				} catch (JSONException ex) {
					// return whatever was parsed so far
				}
			}
		}

		return result;
	}
}
