/*
 * Gson adapter that writes and reads ContractApprovalModel as a JSON object, field by field. The
 * owner and contract type are delegated to adapters from the Gson instance. Unknown keys are
 * skipped, so extra server fields do no harm.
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
public class ContractApprovalModelTypeAdapter extends TypeAdapter<ContractApprovalModel> {
	private final TypeAdapter<ContractTypeModel> contractTypeAdapter;
	private final TypeAdapter<UserMeta> userMetaAdapter;
	private final TypeAdapter<Long> longAdapter;

	/**
	 * Adapters are resolved once here and reused for every value the adapter handles.
	 */
	public ContractApprovalModelTypeAdapter(Gson gson, TypeToken<ContractApprovalModel> type) {
		this.contractTypeAdapter = gson.getAdapter(TypeToken.get(ContractTypeModel.class));
		this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
		this.longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
	}

	/**
	 * A null model writes JSON null. Int fields are widened to long, and ownerId and createdAt go
	 * through the primitive long adapter. Id, amount, title, owner info and contract type are left
	 * out when null.
	 */
	@Override public void write(JsonWriter writer, ContractApprovalModel value) throws IOException {
		if (value == null) {
			writer.nullValue();
			return;
		}

		// Field order in the output follows the declaration order; read does not depend on it.
		writer.beginObject();
		if (value.id != null) {
			writer.name("id");
			writer.value(value.id);
		}
		writer.name("modelType");
		writer.value((long) value.modelType);
		if (value.amount != null) {
			writer.name("amount");
			writer.value(value.amount);
		}
		if (value.title != null) {
			writer.name("title");
			writer.value(value.title);
		}
		writer.name("status");
		writer.value((long) value.status);
		writer.name("ownerId");
		this.longAdapter.write(writer, value.ownerId);
		if (value.ownerIdInfo != null) {
			writer.name("ownerIdInfo");
			this.userMetaAdapter.write(writer, value.ownerIdInfo);
		}
		writer.name("type");
		writer.value((long) value.type);
		writer.name("createdAt");
		this.longAdapter.write(writer, value.createdAt);
		if (value.contractType != null) {
			writer.name("contractType");
			this.contractTypeAdapter.write(writer, value.contractType);
		}
		writer.endObject();
	}

	/**
	 * A JSON null yields null. Each key is read by name, so input order is free, and keys not
	 * listed reach skipValue.
	 */
	@Override
	public ContractApprovalModel read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		ContractApprovalModel target = new ContractApprovalModel();
		reader.beginObject();
		while (reader.hasNext()) {
			switch (reader.nextName()) {
				case "id":
					// nextString also accepts a JSON number, so a numeric id or amount still
					// arrives as text; a JSON null would throw.
					target.id = reader.nextString();
					break;
				case "modelType":
					// Numeric codes are read as long and narrowed to int. A value beyond the int
					// range wraps instead of failing.
					target.modelType = (int) reader.nextLong();
					break;
				case "amount":
					target.amount = reader.nextString();
					break;
				case "title":
					target.title = reader.nextString();
					break;
				case "status":
					target.status = (int) reader.nextLong();
					break;
				case "ownerId":
					// ownerId and createdAt stay 0 when the key is absent.
					target.ownerId = reader.nextLong();
					break;
				case "ownerIdInfo":
					target.ownerIdInfo = this.userMetaAdapter.read(reader);
					break;
				case "type":
					target.type = (int) reader.nextLong();
					break;
				case "createdAt":
					target.createdAt = reader.nextLong();
					break;
				case "contractType":
					target.contractType = this.contractTypeAdapter.read(reader);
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
