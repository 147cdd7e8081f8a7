/*
 * Converts ContractSpec objects to and from JSON objects with Gson's streaming API, and each
 * public field maps to a key of the same name. The constructor looks up the adapters for the
 * nested contract type, for ContractSpec itself and for long only once, and write and read reuse
 * them. Write always emits the int and long fields but emits object and string fields only when
 * they are non-null. Read accepts keys in any order, fills a new ContractSpec and skips keys it
 * does not know. The origin field holds another ContractSpec, so both directions recurse through
 * contractSpecAdapter for as long as origins are chained.
 */
package com.pelvara.app.oa.projects.contract.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class ContractSpecTypeAdapter extends TypeAdapter<ContractSpec> {
  private final TypeAdapter<ContractTypeModel> contractTypeModelAdapter;

  private final TypeAdapter<ContractSpec> contractSpecAdapter;

  private final TypeAdapter<Long> longAdapter;

  public ContractSpecTypeAdapter(Gson gson, TypeToken<ContractSpec> token) {
    contractTypeModelAdapter = gson.getAdapter(TypeToken.get(ContractTypeModel.class));
    // The nested origin field gets its serializer from this lookup of the ContractSpec adapter,
    // and whatever adapter Gson returns for ContractSpec handles every level of origin.
    contractSpecAdapter = gson.getAdapter(TypeToken.get(ContractSpec.class));
    longAdapter = gson.getAdapter(TypeToken.get(long.class));
  }

  @Override
  public void write(JsonWriter writer, ContractSpec src) throws IOException {
    if (src == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();
    writer.name("clientId");
    writer.value(src.clientId);
    // Null fields are left out instead of written as JSON null.
    if(src.id != null) {
      writer.name("id");
      writer.value(src.id);
    }
    if(src.historyId != null) {
      writer.name("historyId");
      writer.value(src.historyId);
    }
    writer.name("number");
    writer.value(src.number);
    writer.name("executeDate");
    // executeDate goes through Gson's long adapter rather than writer.value, so any long
    // serialization policy set on the Gson instance applies here. Read takes the value back with
    // nextLong, which also accepts a quoted numeric string.
    longAdapter.write(writer, src.executeDate);
    if(src.percent != null) {
      writer.name("percent");
      writer.value(src.percent);
    }
    if(src.amount != null) {
      writer.name("amount");
      writer.value(src.amount);
    }
    if(src.contractId != null) {
      writer.name("contractId");
      writer.value(src.contractId);
    }
    if(src.contractName != null) {
      writer.name("contractName");
      writer.value(src.contractName);
    }
    if(src.received != null) {
      writer.name("received");
      writer.value(src.received);
    }
    if(src.receivables != null) {
      writer.name("receivables");
      writer.value(src.receivables);
    }
    if(src.payType != null) {
      writer.name("payType");
      writer.value(src.payType);
    }
    if(src.payTypeId != null) {
      writer.name("payTypeId");
      writer.value(src.payTypeId);
    }
    if(src.payTerms != null) {
      writer.name("payTerms");
      writer.value(src.payTerms);
    }
    writer.name("order");
    writer.value(src.order);
    writer.name("type");
    writer.value(src.type);
    if(src.origin != null) {
      writer.name("origin");
      contractSpecAdapter.write(writer, src.origin);
    }
    if(src.projectId != null) {
      writer.name("projectId");
      writer.value(src.projectId);
    }
    if(src.projectName != null) {
      writer.name("projectName");
      writer.value(src.projectName);
    }
    if(src.contractTypeInfo != null) {
      writer.name("contractTypeInfo");
      contractTypeModelAdapter.write(writer, src.contractTypeInfo);
    }
    writer.endObject();
  }

  @Override
  public ContractSpec read(JsonReader reader) throws IOException {
    // A JSON null becomes a null ContractSpec rather than an empty one, which matches what write
    // emits for a null source.
    if(reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    ContractSpec dst = new ContractSpec();
    reader.beginObject();
    while(reader.hasNext()) {
      String name = reader.nextName();
      // Each case ends in continue, which resumes the while loop. A repeated key overwrites the
      // earlier value, and a missing key keeps the value the ContractSpec constructor gave it.
      switch (name) {
        case "clientId": {
          // Int fields are read as long and then narrowed, so a value beyond the int range wraps
          // instead of failing: 4294967297 becomes 1. A fractional number such as 1.5 makes
          // nextLong throw NumberFormatException, and a JSON null throws IllegalStateException.
          dst.clientId = (int) reader.nextLong();
          continue;
        }
        case "id": {
          dst.id = readNullableString(reader);
          continue;
        }
        case "historyId": {
          dst.historyId = readNullableString(reader);
          continue;
        }
        case "number": {
          dst.number = (int) reader.nextLong();
          continue;
        }
        case "executeDate": {
          dst.executeDate = reader.nextLong();
          continue;
        }
        case "percent": {
          dst.percent = readNullableString(reader);
          continue;
        }
        case "amount": {
          dst.amount = readNullableString(reader);
          continue;
        }
        case "contractId": {
          dst.contractId = readNullableString(reader);
          continue;
        }
        case "contractName": {
          dst.contractName = readNullableString(reader);
          continue;
        }
        case "received": {
          dst.received = readNullableString(reader);
          continue;
        }
        case "receivables": {
          dst.receivables = readNullableString(reader);
          continue;
        }
        case "payType": {
          dst.payType = readNullableString(reader);
          continue;
        }
        case "payTypeId": {
          dst.payTypeId = readNullableString(reader);
          continue;
        }
        case "payTerms": {
          dst.payTerms = readNullableString(reader);
          continue;
        }
        case "order": {
          dst.order = (int) reader.nextLong();
          continue;
        }
        case "type": {
          dst.type = (int) reader.nextLong();
          continue;
        }
        case "origin": {
          dst.origin = contractSpecAdapter.read(reader);
          continue;
        }
        case "projectId": {
          dst.projectId = readNullableString(reader);
          continue;
        }
        case "projectName": {
          dst.projectName = readNullableString(reader);
          continue;
        }
        case "contractTypeInfo": {
          dst.contractTypeInfo = contractTypeModelAdapter.read(reader);
          continue;
        }
        default: {
          // skipValue consumes an unknown key's whole value, including nested objects and arrays,
          // so the reader stays aligned on the next key.
          reader.skipValue();
        }
      }
    }
    reader.endObject();
    return dst;
  }

  /**
   * Accepts null, string or number tokens. For a number, nextString returns its text as written,
   * so "amount": 12.50 yields "12.50". Any other token, such as an object, makes nextString throw.
   */
  private static String readNullableString(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    return reader.nextString();
  }
}
