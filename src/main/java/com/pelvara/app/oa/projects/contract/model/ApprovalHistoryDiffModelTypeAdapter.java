/*
 * Gson adapter that converts ApprovalHistoryDiffModel to and from a JSON object with the keys
 * oldContract, newContract and specDiffs. The nested values are delegated to adapters obtained
 * from the Gson instance in the constructor.
 */
package com.pelvara.app.oa.projects.contract.model;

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

@WbgGsonGenerated
public class ApprovalHistoryDiffModelTypeAdapter extends TypeAdapter<ApprovalHistoryDiffModel> {
	private final TypeAdapter<List<ContractSpecDiffModel>> specDiffsAdapter;
	private final TypeAdapter<ContractModel> contractModelAdapter;

	/**
	 * One ContractModel adapter serves both contract fields. The list adapter is looked up with a
	 * parameterized List<ContractSpecDiffModel> type, since a class literal cannot carry the
	 * element type.
	 */
	public ApprovalHistoryDiffModelTypeAdapter(Gson gson, TypeToken<ApprovalHistoryDiffModel> type) {
		this.contractModelAdapter = gson.getAdapter(TypeToken.get(ContractModel.class));
		this.specDiffsAdapter = (TypeAdapter<List<ContractSpecDiffModel>>) gson.getAdapter(TypeToken.get(
				$Gson$Types.newParameterizedTypeWithOwner(null, List.class, ContractSpecDiffModel.class)));
	}

	/**
	 * A null model writes JSON null. Null fields are left out rather than written as null, so the
	 * object may come out as {}.
	 */
	@Override public void write(JsonWriter writer, ApprovalHistoryDiffModel value) throws IOException {
		if (value == null) {
			writer.nullValue();
			return;
		}

		writer.beginObject();
		if (value.oldContract != null) {
			writer.name("oldContract");
			this.contractModelAdapter.write(writer, value.oldContract);
		}
		if (value.newContract != null) {
			writer.name("newContract");
			this.contractModelAdapter.write(writer, value.newContract);
		}
		if (value.specDiffs != null) {
			writer.name("specDiffs");
			this.specDiffsAdapter.write(writer, value.specDiffs);
		}
		writer.endObject();
	}

	/**
	 * A JSON null yields null. Keys absent from the input leave the matching field null, and
	 * unknown keys are skipped with skipValue.
	 */
	@Override
	public ApprovalHistoryDiffModel read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		ApprovalHistoryDiffModel target = new ApprovalHistoryDiffModel();
		reader.beginObject();
		while (reader.hasNext()) {
			switch (reader.nextName()) {
				case "oldContract":
					target.oldContract = this.contractModelAdapter.read(reader);
					break;
				case "newContract":
					target.newContract = this.contractModelAdapter.read(reader);
					break;
				case "specDiffs":
					target.specDiffs = this.specDiffsAdapter.read(reader);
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
