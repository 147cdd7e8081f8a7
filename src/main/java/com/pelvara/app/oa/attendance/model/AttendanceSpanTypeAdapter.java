/*
 * Converts AttendanceSpan to and from JSON. The constructor obtains one Gson adapter per nested
 * type: the wifi list, the place list, the time slot list, the map from string to time slot list,
 * and primitive long. write always emits last_punch and timestamp, then each reference field only
 * when it is non-null. read creates an empty AttendanceSpan and assigns each known key as it
 * arrives, handing nested values to the matching adapter.
 */
package com.pelvara.app.oa.attendance.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;
import java.util.Map;

@WbgGsonGenerated
public class AttendanceSpanTypeAdapter extends TypeAdapter<AttendanceSpan> {
	private final TypeAdapter<Map<String, List<AttendanceTimeInfo>>> timeInfoDictAdapter;
	private final TypeAdapter<List<AttendancePlaceModel>> sitePlaceListAdapter;
	private final TypeAdapter<List<AttendanceTimeInfo>> timeInfoListAdapter;
	private final TypeAdapter<List<AttendanceWIFIModel>> wifiListAdapter;
	private final TypeAdapter<Long> longAdapter;


	public AttendanceSpanTypeAdapter(Gson gson, TypeToken<AttendanceSpan> type) {
		// Builds Map<String, List<AttendanceTimeInfo>> by nesting a parameterized List inside a
		// parameterized Map, so Gson returns an adapter that reads each map value as a list of
		// time slots.
		this.timeInfoDictAdapter = (TypeAdapter<Map<String, List<AttendanceTimeInfo>>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, Map.class, String.class, $Gson$Types.newParameterizedTypeWithOwner(null, List.class, AttendanceTimeInfo.class))));
		this.sitePlaceListAdapter = (TypeAdapter<List<AttendancePlaceModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, AttendancePlaceModel.class)));
		this.timeInfoListAdapter = (TypeAdapter<List<AttendanceTimeInfo>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, AttendanceTimeInfo.class)));
		this.wifiListAdapter = (TypeAdapter<List<AttendanceWIFIModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, AttendanceWIFIModel.class)));
		// Used only on write, for the two primitive long fields.
		this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
	}

	@Override
	public void write(JsonWriter jsonWriter, AttendanceSpan instance) throws IOException {
		if (instance == null) {
			jsonWriter.nullValue();
			return;
		}
		jsonWriter.beginObject();
		// Both longs are written even when unset, as 0.
		jsonWriter.name("last_punch");
		longAdapter.write(jsonWriter, instance.last_punch);
		jsonWriter.name("timestamp");
		longAdapter.write(jsonWriter, instance.timestamp);
		if (instance.code != null) {
			jsonWriter.name("code");
			jsonWriter.value(instance.code);
		}
		if (instance.wifi_or_gps != null) {
			jsonWriter.name("wifi_or_gps");
			jsonWriter.value(instance.wifi_or_gps);
		}
		if (instance.wifi_list != null) {
			jsonWriter.name("wifi_list");
			wifiListAdapter.write(jsonWriter, instance.wifi_list);
		}
		if (instance.site_list != null) {
			jsonWriter.name("site_list");
			sitePlaceListAdapter.write(jsonWriter, instance.site_list);
		}
		// Writes the field as stored. If getTimeInfo has already cached a list, that list appears
		// here, for instance as an empty array when the map was absent.
		if (instance.time_info != null) {
			jsonWriter.name("time_info");
			timeInfoListAdapter.write(jsonWriter, instance.time_info);
		}
		if (instance.time_info_dict != null) {
			jsonWriter.name("time_info_dict");
			timeInfoDictAdapter.write(jsonWriter, instance.time_info_dict);
		}
		jsonWriter.endObject();
	}

	@Override
	public AttendanceSpan read(JsonReader jsonReader) throws IOException {
		if (jsonReader.peek() == JsonToken.NULL) {
			jsonReader.nextNull();
			return null;
		}

		AttendanceSpan instance = new AttendanceSpan();
		jsonReader.beginObject();
		// Keys can come in any order. Missing ones leave null or 0, repeated ones overwrite, and
		// unknown ones are skipped whole.
		while (jsonReader.hasNext()) {
			switch (jsonReader.nextName()) {

				case "last_punch": {
					// Gson's nextLong also accepts a quoted integer string; a fractional or
					// non-numeric value throws.
					instance.last_punch = jsonReader.nextLong();
					break;
				}
				case "timestamp": {
					instance.timestamp = jsonReader.nextLong();
					break;
				}
				case "code": {
					instance.code = jsonReader.nextString();
					break;
				}
				case "wifi_or_gps": {
					instance.wifi_or_gps = jsonReader.nextString();
					break;
				}
				case "wifi_list": {
					instance.wifi_list = wifiListAdapter.read(jsonReader);
					break;
				}
				case "site_list": {
					instance.site_list = sitePlaceListAdapter.read(jsonReader);
					break;
				}
				case "time_info": {
					instance.time_info = timeInfoListAdapter.read(jsonReader);
					break;
				}
				case "time_info_dict": {
					instance.time_info_dict = timeInfoDictAdapter.read(jsonReader);
					break;
				}
				default:
					jsonReader.skipValue();
					break;
			}
		}
		jsonReader.endObject();
		return instance;
	}
}
