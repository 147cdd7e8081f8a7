/*
 * Gson adapter that writes and reads ContractApprovalHistory as a JSON object. Nested user and
 * diff objects are delegated to adapters from the Gson instance.
 */
package com.pelvara.app.oa.projects.contract.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class ContractApprovalHistoryTypeAdapter extends TypeAdapter<ContractApprovalHistory> {
	private final TypeAdapter<UserMeta> userMetaAdapter;
	private final TypeAdapter<ApprovalHistoryDiffModel> diffAdapter;
	private final TypeAdapter<Long> longAdapter;

	public ContractApprovalHistoryTypeAdapter(Gson gson, TypeToken<ContractApprovalHistory> type) {
		this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
		this.diffAdapter = gson.getAdapter(TypeToken.get(ApprovalHistoryDiffModel.class));
		// The primitive long adapter is used only when writing owner and startTime; reading calls
		// nextLong directly.
		this.longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
	}

	@Override public void write(JsonWriter writer, ContractApprovalHistory value) throws IOException {
		if (value == null) {
			writer.nullValue();
			return;
		}

		// The primitive fields owner, startTime and result are written every time. The object and
		// string fields are written only when non-null.
		writer.beginObject();
		writer.name("owner");
		this.longAdapter.write(writer, value.owner);
		if (value.ownerInfo != null) {
			writer.name("ownerInfo");
			this.userMetaAdapter.write(writer, value.ownerInfo);
		}
		writer.name("startTime");
		this.longAdapter.write(writer, value.startTime);
		writer.name("result");
		// The int result is widened to long, and read narrows it back with a cast.
		writer.value((long) value.result);
		if (value.remark != null) {
			writer.name("remark");
			writer.value(value.remark);
		}
		if (value.diff != null) {
			writer.name("diff");
			this.diffAdapter.write(writer, value.diff);
		}
		writer.endObject();
	}

	@Override
	public ContractApprovalHistory read(JsonReader reader) throws IOException {
		// A JSON null yields null. Missing keys leave the defaults: 0 for numbers, null for
		// objects.
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		ContractApprovalHistory target = new ContractApprovalHistory();
		reader.beginObject();
		while (reader.hasNext()) {
			switch (reader.nextName()) {
				case "owner":
					// JsonReader.nextLong throws if the value is JSON null or not a number.
					target.owner = reader.nextLong();
					break;
				case "ownerInfo":
					target.ownerInfo = this.userMetaAdapter.read(reader);
					break;
				case "startTime":
					target.startTime = reader.nextLong();
					break;
				case "result":
					target.result = (int) reader.nextLong();
					break;
				case "remark":
					// nextString throws IllegalStateException on a JSON null, unlike the nested
					// object adapters.
					target.remark = reader.nextString();
					break;
				case "diff":
					target.diff = this.diffAdapter.read(reader);
					break;
				default:
					reader.skipValue();
					break;
			}
		}
		reader.endObject();
		return target;
	}
}
