/*
 * Keeps one month of habit or category stats in Realm, where nested maps and arrays cannot be
 * stored directly. Gson fills the @Ignore fields from the server JSON: days as typed objects, and
 * the stats blocks as raw JsonObject or JsonArray. initialiseData then copies those into the plain
 * String fields that Realm persists. On a record read back from Realm the typed fields start out
 * null, so each getter parses its String once and caches the result. Call initialiseData before
 * saving, or the String fields stay null and every getter returns null.
 */
package com.renlemex.renlemex.data.entity.wellbeing.stats;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class MonthStats extends RealmObject {
	@PrimaryKey
	private String id;
	private String date;
	@SerializedName("habitID")
	private int habitId;
	@SerializedName("categoryID")
	private int categoryId;

	/**
	 * Holds both the value Gson read from "days" and the cache that getDays fills from daysJson,
	 * so a freshly parsed object returns it without reading daysJson.
	 */
	@Ignore
	@SerializedName("days")
	private LinkedTreeMap<String, DayStats> days;
	/**
	 * Raw block from the server, kept only so initialiseData can turn it into headerStatsJson; the
	 * typed form comes from the separate "headerStatsInternal" key or from getHeaderStats.
	 */
	@Ignore
	@SerializedName("headerStats")
	private JsonObject headerStatsObj;
	@Ignore
	@SerializedName("headerStatsInternal")
	private TitleValueData headerStats;
	@Ignore
	@SerializedName("primaryStats")
	private JsonArray primaryStatsObj;
	@Ignore
	@SerializedName("primaryStatsInternal")
	private TitleValueData[] primaryStats;
	@Ignore
	@SerializedName("secondaryStats")
	private JsonArray secondaryStatsObj;
	@Ignore
	@SerializedName("secondaryStatsInternal")
	private TitleValueData[] secondaryStats;
	@Ignore
	@SerializedName("unitStats")
	private JsonArray unitStatsObj;
	@Ignore
	@SerializedName("unitStatsInternal")
	private TitleValueData[] unitStats;

	// Persisted JSON copies of the ignored fields above
	private String daysJson;
	private String headerStatsJson;
	private String primaryStatsJson;
	private String secondaryStatsJson;
	private String unitStatsJson;

	/**
	 * Ignored so Realm does not try to store it; whichever method needs it first creates it.
	 */
	@Ignore
	protected Gson gson;

	public MonthStats() {
	}

	/**
	 * Returns null when json is null or when parsing throws, and only prints the exception. The
	 * getters then keep their field null, so the next call parses again.
	 */
	private <T> T parseJson(String json, Class<T> cls) {
		if (gson == null) {
			gson = new Gson();
		}
		T parsed = null;
		try {
			parsed = gson.fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parsed;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Keys keep the order in which they appear in the stored JSON, because LinkedTreeMap keeps
	 * insertion order.
	 */
	public LinkedTreeMap<String, DayStats> getDays() {
		if (days == null) {
			days = new LinkedTreeMap<>();
			if (gson == null) {
				gson = new Gson();
			}
			try {
				// The TypeToken subclass carries the generic type, so values come back as DayStats
				// rather than as nested maps. A null daysJson yields null here.
				days = gson.fromJson(daysJson, new TypeToken<LinkedTreeMap<String, DayStats>>() {}.getType());
			} catch (Exception e) {
				e.printStackTrace();
				// Reset to null instead of keeping the empty map, so a later call tries to parse
				// again.
				days = null;
			}
		}
		return days;
	}

	/**
	 * Parses headerStatsJson only while the cached field is null.
	 */
	public TitleValueData getHeaderStats() {
		if (headerStats == null) {
			headerStats = parseJson(headerStatsJson, TitleValueData.class);
		}
		return headerStats;
	}

	public String getId() {
		return id;
	}

	public TitleValueData[] getPrimaryStats() {
		if (primaryStats == null) {
			primaryStats = parseJson(primaryStatsJson, TitleValueData[].class);
		}
		return primaryStats;
	}

	public TitleValueData[] getSecondaryStats() {
		if (secondaryStats == null) {
			secondaryStats = parseJson(secondaryStatsJson, TitleValueData[].class);
		}
		return secondaryStats;
	}

	public TitleValueData[] getUnitStats() {
		if (unitStats == null) {
			unitStats = parseJson(unitStatsJson, TitleValueData[].class);
		}
		return unitStats;
	}

	public void initialiseData() {
		if (gson == null) {
			gson = new Gson();
		}
		if (days != null) {
			daysJson = gson.toJson(days);
		}
		if (headerStatsObj != null) {
			headerStatsJson = headerStatsObj.toString();
		}
		if (primaryStatsObj != null) {
			primaryStatsJson = primaryStatsObj.toString();
		}
		if (secondaryStatsObj != null) {
			secondaryStatsJson = secondaryStatsObj.toString();
		}
		if (unitStatsObj != null) {
			unitStatsJson = unitStatsObj.toString();
		}
	}

	/**
	 * One day's entry in the days map, filled only by Gson. Any array that is absent from the JSON
	 * stays null.
	 */
	public static class DayStats {
		private boolean dayCompleted;
		private int[] categories;
		private int[] scheduledCategories;
		private int[] logs;
		private int[] completedLogs;
		private int[] uncompletedLogs;
		private int units;

		public int[] getCategories() {
			return categories;
		}

		public int[] getCompletedLogs() {
			return completedLogs;
		}

		public int[] getLogs() {
			return logs;
		}

		public int[] getScheduledCategories() {
			return scheduledCategories;
		}

		public int[] getUncompletedLogs() {
			return uncompletedLogs;
		}

		public int getUnits() {
			return units;
		}

		public boolean isDayCompleted() {
			return dayCompleted;
		}
	}

	/**
	 * Title and value pair, both kept as Strings just as they arrive in the JSON.
	 */
	public static class TitleValueData {
		private String title;
		private String value;

		public String getTitle() {
			return title;
		}

		public String getValue() {
			return value;
		}
	}
}
