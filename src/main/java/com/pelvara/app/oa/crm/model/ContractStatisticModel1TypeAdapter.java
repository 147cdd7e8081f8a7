/*
 * Converts ContractStatisticModel1 to and from a JSON object with the keys date, index,
 * totalAmount and paidAmount. write emits all four keys every time. read takes the keys in any
 * order, skips unknown ones and leaves absent ones at their defaults. A Gson long adapter, fetched
 * once in the constructor, is used only to write date.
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
public class ContractStatisticModel1TypeAdapter extends TypeAdapter<ContractStatisticModel1> {
   /**
    * Because this is Gson's adapter for primitive long, any long handling set on that Gson
    * instance applies to date, while index is written with writer.value directly.
    */
   private final TypeAdapter<Long> longAdapter;

   public ContractStatisticModel1TypeAdapter(Gson gson, TypeToken<ContractStatisticModel1> token) {
      this.longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
   }

   @Override
   public void write(JsonWriter writer, ContractStatisticModel1 model) throws IOException {
      if(model == null) {
         writer.nullValue();
      } else {
         writer.beginObject();
         writer.name("date");
         this.longAdapter.write(writer, Long.valueOf(model.date));
         writer.name("index");
         writer.value((long)model.index);
         writer.name("totalAmount");
         // A NaN or infinite amount makes the writer throw IllegalArgumentException unless it is
         // lenient.
         writer.value(model.totalAmount);
         writer.name("paidAmount");
         writer.value(model.paidAmount);
         writer.endObject();
      }
   }

   @Override
   public ContractStatisticModel1 read(JsonReader reader) throws IOException {
      if(reader.peek() == JsonToken.NULL) {
         reader.nextNull();
         return null;
      } else {
         ContractStatisticModel1 model = new ContractStatisticModel1();
         reader.beginObject();

         while(reader.hasNext()) {
            String fieldName = reader.nextName();
            byte fieldIndex = -1;
            // The hash switch only narrows the key to one candidate, and equals confirms it, so an
            // unlisted key keeps index -1 and is skipped.
            switch(fieldName.hashCode()) {
            case -1257401156:
               if(fieldName.equals("totalAmount")) {
                  fieldIndex = 2;
               }
               break;
            case -931572156:
               if(fieldName.equals("paidAmount")) {
                  fieldIndex = 3;
               }
               break;
            case 3076014:
               if(fieldName.equals("date")) {
                  fieldIndex = 0;
               }
               break;
            case 100346066:
               if(fieldName.equals("index")) {
                  fieldIndex = 1;
               }
            }

            switch(fieldIndex) {
            case 0:
               model.date = reader.nextLong();
               break;
            case 1:
               // Narrowing wraps out-of-range input: 4294967297, which is 2^32 + 1, is stored as
               // 1.
               model.index = (int)reader.nextLong();
               break;
            case 2:
               model.totalAmount = reader.nextDouble();
               break;
            case 3:
               model.paidAmount = reader.nextDouble();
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
