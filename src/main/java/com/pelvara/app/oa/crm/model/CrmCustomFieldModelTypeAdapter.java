/*
 * Maps CrmCustomFieldModel to a JSON object and back. write always emits the int fields and
 * hideRightArrow, and omits name, value and optionList when they are null. read matches keys with
 * a string switch, skips unknown keys and hands optionList to the OptionList adapter that the
 * constructor fetches from Gson.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;

@WbgGsonGenerated
public class CrmCustomFieldModelTypeAdapter extends TypeAdapter<CrmCustomFieldModel> {
   private final TypeAdapter<CrmCustomFieldModel.OptionList> optionListAdapter;

   public CrmCustomFieldModelTypeAdapter(Gson gson, TypeToken<CrmCustomFieldModel> token) {
      this.optionListAdapter = gson.getAdapter(TypeToken.get(CrmCustomFieldModel.OptionList.class));
   }

   @Override
   public void write(JsonWriter writer, CrmCustomFieldModel model) throws IOException {
      if(model == null) {
         writer.nullValue();
      } else {
         writer.beginObject();
         writer.name("id");
         writer.value((long)model.id);
         writer.name("type");
         writer.value((long)model.type);
         if(model.name != null) {
            writer.name("name");
            writer.value(model.name);
         }

         if(model.value != null) {
            writer.name("value");
            writer.value(model.value);
         }

         writer.name("orderIndex");
         writer.value((long)model.orderIndex);
         writer.name("required");
         writer.value((long)model.required);
         // Because a null optionList is omitted, a round trip restores it as the fresh empty
         // OptionList made by the model's field initializer, not as null.
         if(model.optionList != null) {
            writer.name("optionList");
            this.optionListAdapter.write(writer, model.optionList);
         }

         writer.name("hideRightArrow");
         writer.value(model.hideRightArrow);
         writer.endObject();
      }
   }

   @Override
   public CrmCustomFieldModel read(JsonReader reader) throws IOException {
      if(reader.peek() == JsonToken.NULL) {
         reader.nextNull();
         return null;
      } else {
         CrmCustomFieldModel model = new CrmCustomFieldModel();
         reader.beginObject();

         while(reader.hasNext()) {
            // Keys absent from the input keep the values set by the no-argument constructor, and a
            // repeated key overwrites the earlier value.
            switch(reader.nextName()) {
            case "hideRightArrow":
               model.hideRightArrow = reader.nextBoolean();
               break;
            case "id":
               // Ints are read as longs and narrowed, so 2147483648 becomes -2147483648.
               model.id = (int)reader.nextLong();
               break;
            case "name":
               // nextString throws IllegalStateException on a JSON null, so a null name fails the
               // read rather than leaving name null; a number token is accepted and returned as
               // text.
               model.name = reader.nextString();
               break;
            case "optionList":
               model.optionList = this.optionListAdapter.read(reader);
               break;
            case "orderIndex":
               model.orderIndex = (int)reader.nextLong();
               break;
            case "required":
               model.required = (int)reader.nextLong();
               break;
            case "type":
               model.type = (int)reader.nextLong();
               break;
            case "value":
               model.value = reader.nextString();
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
