/*
 * Maps ContractStatisticModel2 to a JSON object and back with the keys date, index, receivable and
 * paidAmount. write always emits all four keys in that order, and a null model becomes a JSON
 * null. read accepts any key order, ignores unknown keys and returns null for a JSON null. Missing
 * keys leave the fields at zero.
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
public class ContractStatisticModel2TypeAdapter extends TypeAdapter<ContractStatisticModel2> {
   /**
    * Fetched once per adapter instance and reused; it is the only path date takes on write,
    * whereas read uses nextLong directly.
    */
   private final TypeAdapter<Long> longAdapter;

   public ContractStatisticModel2TypeAdapter(Gson gson, TypeToken<ContractStatisticModel2> token) {
      this.longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
   }

   @Override
   public void write(JsonWriter writer, ContractStatisticModel2 model) throws IOException {
      if(model == null) {
         writer.nullValue();
      } else {
         writer.beginObject();
         writer.name("date");
         this.longAdapter.write(writer, Long.valueOf(model.date));
         writer.name("index");
         writer.value((long)model.index);
         writer.name("receivable");
         // Doubles go straight to the writer, so a receivable of 1500.0 appears as 1500.0, and a
         // NaN fails with IllegalArgumentException unless the writer is lenient.
         writer.value(model.receivable);
         writer.name("paidAmount");
         writer.value(model.paidAmount);
         writer.endObject();
      }
   }

   @Override
   public ContractStatisticModel2 read(JsonReader reader) throws IOException {
      if(reader.peek() == JsonToken.NULL) {
         reader.nextNull();
         return null;
      } else {
         ContractStatisticModel2 model = new ContractStatisticModel2();
         reader.beginObject();

         while(reader.hasNext()) {
            String fieldName = reader.nextName();
            byte fieldIndex = -1;
            // Each case is guarded by equals, so a hash match alone never selects a field.
            switch(fieldName.hashCode()) {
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
               break;
            case 209136156:
               if(fieldName.equals("receivable")) {
                  fieldIndex = 2;
               }
            }

            switch(fieldIndex) {
            case 0:
               model.date = reader.nextLong();
               break;
            case 1:
               // index comes in as a long and is cast, so a value like -1 is kept but anything
               // beyond the int range wraps.
               model.index = (int)reader.nextLong();
               break;
            case 2:
               model.receivable = reader.nextDouble();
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
