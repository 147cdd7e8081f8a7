/*
 * Converts CustomerPrincipal to and from a JSON object field by field with Gson. The constructor
 * fetches delegate adapters for the nested types once, and write and read reuse them on every
 * call. write always emits customerId and owner and leaves out any of ownerInfo, principals and
 * opreations that is null. read fills fields by key, skips unknown keys and leaves missing ones at
 * their defaults. Keys must match these exact spellings, "opreations" included, for data to
 * round-trip.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;

@WbgGsonGenerated
public class CustomerPrincipalTypeAdapter extends TypeAdapter<CustomerPrincipal> {
    private final TypeAdapter<ArrayList<PrincipalModel>> principalsAdapter;
    private final TypeAdapter<UserMeta> ownerInfoAdapter;
    private final TypeAdapter<ArrayList<String>> opreationsAdapter;
    private final TypeAdapter<Long> longAdapter;

    @SuppressWarnings("unchecked")
    public CustomerPrincipalTypeAdapter(Gson gson, TypeToken<CustomerPrincipal> type) {
        // The parameterized ArrayList<PrincipalModel> type is built at run time because a class
        // literal cannot carry type arguments; the cast of the returned adapter is unchecked,
        // hence the warning suppression.
        this.principalsAdapter = (TypeAdapter<ArrayList<PrincipalModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, PrincipalModel.class)));
        this.ownerInfoAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        this.opreationsAdapter = (TypeAdapter<ArrayList<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class)));
        // Adapter for primitive long, used only on the write side; read calls nextLong directly.
        this.longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
    }

    @Override
    public void write(JsonWriter out, CustomerPrincipal value) throws IOException {
        if(value == null) {
            out.nullValue();
        } else {
            out.beginObject();
            out.name("customerId");
            this.longAdapter.write(out, Long.valueOf(value.customerId));
            out.name("owner");
            this.longAdapter.write(out, Long.valueOf(value.owner));
            // A null reference is omitted rather than written as JSON null; on read the field then
            // stays null anyway.
            if(value.ownerInfo != null) {
                out.name("ownerInfo");
                this.ownerInfoAdapter.write(out, value.ownerInfo);
            }

            if(value.principals != null) {
                out.name("principals");
                this.principalsAdapter.write(out, value.principals);
            }

            if(value.opreations != null) {
                out.name("opreations");
                this.opreationsAdapter.write(out, value.opreations);
            }

            out.endObject();
        }
    }

    @Override
    public CustomerPrincipal read(JsonReader in) throws IOException {
        // A JSON null yields a null object instead of an empty one.
        if(in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else {
            CustomerPrincipal result_ = new CustomerPrincipal();
            in.beginObject();

            while(in.hasNext()) {
                switch(in.nextName()) {
                    case "customerId":
                        // nextLong also accepts a quoted number such as "7"; a value it cannot
                        // parse as a long throws.
                        result_.customerId = in.nextLong();
                        break;
                    case "owner":
                        result_.owner = in.nextLong();
                        break;
                    case "ownerInfo":
                        result_.ownerInfo = this.ownerInfoAdapter.read(in);
                        break;
                    case "principals":
                        result_.principals = this.principalsAdapter.read(in);
                        break;
                    case "opreations":
                        result_.opreations = this.opreationsAdapter.read(in);
                        break;
                    // Unknown keys are skipped so extra fields in the input do not stop parsing.
                    default:
                        in.skipValue();
                }
            }

            in.endObject();
            return result_;
        }
    }
}
