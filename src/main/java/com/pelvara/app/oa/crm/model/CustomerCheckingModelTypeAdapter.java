/*
 * Serializes CustomerCheckingModel as a JSON object and parses it back. The three long ids go
 * through Gson's long adapter on write but are read with nextLong directly. The four counts are
 * written as longs and narrowed to int on read. customerName, openseaName and ownerInfo are left
 * out when null, and ownerInfo is handled by the UserMeta adapter in both directions. Unknown keys
 * are skipped, and absent keys leave the defaults in place.
 */
package com.pelvara.app.oa.crm.model;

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
public class CustomerCheckingModelTypeAdapter extends TypeAdapter<CustomerCheckingModel> {
   private final TypeAdapter<UserMeta> userMetaAdapter;
   /**
    * Looked up once for primitive long. Using it for customerId, owner and openseaId makes any
    * long setting on the Gson instance apply to those keys, while the counts bypass it.
    */
   private final TypeAdapter<Long> longAdapter;

   public CustomerCheckingModelTypeAdapter(Gson gson, TypeToken<CustomerCheckingModel> token) {
      this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
      this.longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
   }

   @Override
   public void write(JsonWriter writer, CustomerCheckingModel model) throws IOException {
      if(model == null) {
         writer.nullValue();
      } else {
         writer.beginObject();
         writer.name("customerId");
         this.longAdapter.write(writer, Long.valueOf(model.customerId));
         // Null strings and a null ownerInfo are skipped entirely rather than written as JSON
         // null, so reading the output back leaves them null because they are absent.
         if(model.customerName != null) {
            writer.name("customerName");
            writer.value(model.customerName);
         }

         writer.name("owner");
         this.longAdapter.write(writer, Long.valueOf(model.owner));
         if(model.ownerInfo != null) {
            writer.name("ownerInfo");
            this.userMetaAdapter.write(writer, model.ownerInfo);
         }

         writer.name("openseaId");
         this.longAdapter.write(writer, Long.valueOf(model.openseaId));
         if(model.openseaName != null) {
            writer.name("openseaName");
            writer.value(model.openseaName);
         }

         writer.name("customerPhoneCount");
         writer.value((long)model.customerPhoneCount);
         writer.name("contactPhoneCount");
         writer.value((long)model.contactPhoneCount);
         writer.name("customerQQCount");
         writer.value((long)model.customerQQCount);
         writer.name("customerWeChatCount");
         writer.value((long)model.customerWeChatCount);
         writer.endObject();
      }
   }

   @Override
   public CustomerCheckingModel read(JsonReader reader) throws IOException {
      if(reader.peek() == JsonToken.NULL) {
         reader.nextNull();
         return null;
      } else {
         CustomerCheckingModel model = new CustomerCheckingModel();
         reader.beginObject();

         while(reader.hasNext()) {
            // Matching is by exact, case-sensitive key, and a repeated key overwrites the earlier
            // value.
            switch(reader.nextName()) {
            case "contactPhoneCount":
               // Counts arrive as longs and are narrowed, so 4294967301 turns into 5.
               model.contactPhoneCount = (int)reader.nextLong();
               break;
            case "customerId":
               model.customerId = reader.nextLong();
               break;
            case "customerName":
               // A JSON null here makes nextString throw IllegalStateException, even though write
               // never emits one for this key.
               model.customerName = reader.nextString();
               break;
            case "customerPhoneCount":
               model.customerPhoneCount = (int)reader.nextLong();
               break;
            case "customerQQCount":
               model.customerQQCount = (int)reader.nextLong();
               break;
            case "customerWeChatCount":
               model.customerWeChatCount = (int)reader.nextLong();
               break;
            case "openseaId":
               model.openseaId = reader.nextLong();
               break;
            case "openseaName":
               model.openseaName = reader.nextString();
               break;
            case "owner":
               model.owner = reader.nextLong();
               break;
            case "ownerInfo":
               // The UserMeta adapter consumes the whole nested value, leaving the reader at the
               // next key.
               model.ownerInfo = this.userMetaAdapter.read(reader);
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
