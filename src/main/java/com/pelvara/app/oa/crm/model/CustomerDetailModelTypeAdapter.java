/*
 * Reads and writes CustomerDetailModel as a JSON object. The constructor fetches four delegate
 * adapters from the Gson instance: List<String>, UserMeta, PoiData and primitive long. write
 * always emits id, owner, jointCount, openseaId and customerScore, and omits name, operations,
 * ownerInfo and poiData when they are null. read dispatches on the key with a string switch and
 * skips anything it does not recognise.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class CustomerDetailModelTypeAdapter extends TypeAdapter<CustomerDetailModel> {
   private final TypeAdapter<List<String>> stringListAdapter;
   private final TypeAdapter<UserMeta> userMetaAdapter;
   private final TypeAdapter<PoiData> poiDataAdapter;
   private final TypeAdapter<Long> longAdapter;

   @SuppressWarnings("unchecked")
   public CustomerDetailModelTypeAdapter(Gson gson, TypeToken<CustomerDetailModel> token) {
      // The List<String> type is built at runtime with Gson's internal type helper because a class
      // literal cannot carry the String argument. The cast is unchecked, hence the suppression on
      // the constructor.
      this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
      this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
      this.poiDataAdapter = gson.getAdapter(TypeToken.get(PoiData.class));
      this.longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
   }

   @Override
   public void write(JsonWriter writer, CustomerDetailModel model) throws IOException {
      if(model == null) {
         writer.nullValue();
      } else {
         writer.beginObject();
         writer.name("id");
         this.longAdapter.write(writer, Long.valueOf(model.id));
         if(model.name != null) {
            writer.name("name");
            writer.value(model.name);
         }

         writer.name("owner");
         this.longAdapter.write(writer, Long.valueOf(model.owner));
         writer.name("jointCount");
         writer.value((long)model.jointCount);
         if(model.operations != null) {
            writer.name("operations");
            this.stringListAdapter.write(writer, model.operations);
         }

         if(model.ownerInfo != null) {
            writer.name("ownerInfo");
            this.userMetaAdapter.write(writer, model.ownerInfo);
         }

         if(model.poiData != null) {
            writer.name("poiData");
            this.poiDataAdapter.write(writer, model.poiData);
         }

         writer.name("openseaId");
         this.longAdapter.write(writer, Long.valueOf(model.openseaId));
         writer.name("customerScore");
         // A NaN or infinite score makes the writer throw IllegalArgumentException unless it is
         // lenient.
         writer.value(model.customerScore);
         writer.endObject();
      }
   }

   @Override
   public CustomerDetailModel read(JsonReader reader) throws IOException {
      if(reader.peek() == JsonToken.NULL) {
         reader.nextNull();
         return null;
      } else {
         CustomerDetailModel model = new CustomerDetailModel();
         reader.beginObject();

         while(reader.hasNext()) {
            switch(reader.nextName()) {
            case "customerScore":
               // The double is narrowed to float, so 0.1 comes back as the nearest float, which is
               // 0.10000000149011612 when widened again.
               model.customerScore = (float)reader.nextDouble();
               break;
            case "id":
               // A fractional id such as 12.5 makes nextLong throw NumberFormatException, while an
               // integral 12.0 is accepted as 12.
               model.id = reader.nextLong();
               break;
            case "jointCount":
               model.jointCount = (int)reader.nextLong();
               break;
            case "name":
               // name accepts an explicit JSON null here and is set to null. Without the peek,
               // nextString would throw IllegalStateException on that token.
               if(reader.peek() == JsonToken.NULL) {
                  reader.nextNull();
                  model.name = null;
               } else {
                  model.name = reader.nextString();
               }
               break;
            case "openseaId":
               model.openseaId = reader.nextLong();
               break;
            case "operations":
               // operations, ownerInfo and poiData are parsed by their delegate adapters, which
               // leave the reader after the value so the loop can continue.
               model.operations = this.stringListAdapter.read(reader);
               break;
            case "owner":
               model.owner = reader.nextLong();
               break;
            case "ownerInfo":
               model.ownerInfo = this.userMetaAdapter.read(reader);
               break;
            case "poiData":
               model.poiData = this.poiDataAdapter.read(reader);
               break;
            default:
               reader.skipValue();
            }
         }

         reader.endObject();
         return model;
      }
   }
}
