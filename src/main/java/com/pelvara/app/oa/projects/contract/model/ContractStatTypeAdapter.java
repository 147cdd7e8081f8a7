/*
 * Writes a ContractStat as a JSON object and reads one back with Gson's streaming API. Every field
 * is a primitive or a string, so no other adapters are needed and the constructor ignores its
 * arguments. The two string fields are left out when null, while the count and all five totals are
 * always written.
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
public class ContractStatTypeAdapter extends TypeAdapter<ContractStat> {
  public ContractStatTypeAdapter(Gson gson, TypeToken<ContractStat> token) {
  }

  @Override
  public void write(JsonWriter writer, ContractStat src) throws IOException {
    // A null stat is written as JSON null, and read turns that back into null.
    if (src == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();
    writer.name("count");
    writer.value(src.count);
    if(src.received != null) {
      writer.name("received");
      writer.value(src.received);
    }
    if(src.receivables != null) {
      writer.name("receivables");
      writer.value(src.receivables);
    }
    writer.name("payTotal");
    // writer.value(double) throws IllegalArgumentException for a NaN or infinite total unless the
    // writer is lenient.
    writer.value(src.payTotal);
    writer.name("receiveTotal");
    writer.value(src.receiveTotal);
    writer.name("paid");
    writer.value(src.paid);
    writer.name("toPay");
    writer.value(src.toPay);
    writer.name("toReceive");
    writer.value(src.toReceive);
    writer.endObject();
  }

  @Override
  public ContractStat read(JsonReader reader) throws IOException {
    if(reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }
    ContractStat dst = new ContractStat();
    reader.beginObject();
    while(reader.hasNext()) {
      String name = reader.nextName();
      switch (name) {
        case "count": {
          // The count is read as long and then narrowed, so 4294967297 becomes 1 instead of
          // failing.
          dst.count = (int) reader.nextLong();
          continue;
        }
        case "received": {
          // These strings are read with nextString and no null check, so a JSON null here throws
          // IllegalStateException, while a number token is accepted as its text.
          dst.received = reader.nextString();
          continue;
        }
        case "receivables": {
          dst.receivables = reader.nextString();
          continue;
        }
        case "payTotal": {
          dst.payTotal = reader.nextDouble();
          continue;
        }
        case "receiveTotal": {
          dst.receiveTotal = reader.nextDouble();
          continue;
        }
        case "paid": {
          dst.paid = reader.nextDouble();
          continue;
        }
        case "toPay": {
          dst.toPay = reader.nextDouble();
          continue;
        }
        case "toReceive": {
          dst.toReceive = reader.nextDouble();
          continue;
        }
        default: {
          reader.skipValue();
        }
      }
    }
    reader.endObject();
    return dst;
  }
}
