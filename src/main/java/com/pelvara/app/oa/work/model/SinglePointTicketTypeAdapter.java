/*
 * Gson adapter for SinglePointTicket that reads and writes its two fields by hand. It writes only
 * the fields that are not null. When reading, it fills the fields whose keys it knows and skips
 * all other keys.
 */
package com.pelvara.app.oa.work.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class SinglePointTicketTypeAdapter extends TypeAdapter<SinglePointTicket> {

  /**
   * Neither argument is used; the adapter needs no other adapters from Gson.
   */
  public SinglePointTicketTypeAdapter(Gson gson, TypeToken<SinglePointTicket> type) {
  }

  @Override
  public void write(JsonWriter out, SinglePointTicket value) throws IOException {
    // A null ticket is written as a JSON null, not as an empty object.
    if (value == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    // A null field is left out of the output, so reading it back yields null again.
    if (value.ticket != null) {
      out.name("ticket");
      out.value(value.ticket);
    }
    if (value.signature != null) {
      out.name("signature");
      out.value(value.signature);
    }
    out.endObject();
  }

  @Override
  public SinglePointTicket read(JsonReader in) throws IOException {
    // A JSON null is consumed and returns null rather than an empty ticket.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    SinglePointTicket model = new SinglePointTicket();
    in.beginObject();
    while (in.hasNext()) {
      switch (in.nextName()) {
        case "ticket":
          model.ticket = in.nextString();
          break;
        case "signature":
          model.signature = in.nextString();
          break;
        default:
          // Unknown keys are skipped along with their whole value, nested or not, so extra fields
          // in the input do not stop parsing.
          in.skipValue();
          break;
      }
    }
    in.endObject();
    return model;
  }
}
