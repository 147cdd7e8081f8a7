/*
 * Converts AuthorityGroup to and from a JSON object with the optional list fields groups,
 * authorities, groupsInfo and roles. The constructor fetches one Gson list adapter per element
 * type once, and write and read delegate each list to them. Because read assigns fields directly,
 * setGroups never runs, so groupsInfo comes only from the JSON and is not rebuilt from groups.
 */
package com.pelvara.app.oa.networkdisk.model;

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
import java.util.List;

/**
 * 权限和群组
 */

@WbgGsonGenerated
public class AuthorityGroupTypeAdapter extends TypeAdapter<AuthorityGroup> {
  private final TypeAdapter<List<UserMeta>> userMetaListAdapter;

  private final TypeAdapter<List<Long>> longListAdapter;

  private final TypeAdapter<List<Integer>> integerListAdapter;

  private final TypeAdapter<List<String>> stringListAdapter;

  public AuthorityGroupTypeAdapter(Gson gson, TypeToken<AuthorityGroup> type) {
    // List<T> types are built at runtime because generic element types are erased; the unchecked
    // cast matches the element type requested.
    this.userMetaListAdapter = (TypeAdapter<List<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, UserMeta.class)));
    this.longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
    this.integerListAdapter = (TypeAdapter<List<Integer>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Integer.class)));
    this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
  }

  @Override
  public void write(JsonWriter writer, AuthorityGroup value) throws IOException {
    if (value == null) {
      writer.nullValue();
      return;
    }

    writer.beginObject();
    // Null fields are left out entirely rather than written as JSON null, and reading them back
    // leaves them null again.
    if (value.groups != null) {
      writer.name("groups");
      longListAdapter.write(writer, value.groups);
    }
    if (value.authorities != null) {
      writer.name("authorities");
      integerListAdapter.write(writer, value.authorities);
    }
    if (value.groupsInfo != null) {
      writer.name("groupsInfo");
      userMetaListAdapter.write(writer, value.groupsInfo);
    }
    if (value.roles != null) {
      writer.name("roles");
      stringListAdapter.write(writer, value.roles);
    }
    writer.endObject();
  }

  @Override
  public AuthorityGroup read(JsonReader reader) throws IOException {
    // A JSON null yields a null group rather than an empty one.
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }

    AuthorityGroup target = new AuthorityGroup();
    reader.beginObject();
    while (reader.hasNext()) {
      String _name = reader.nextName();
      // Each case value is the String.hashCode of one key. The equals check is still needed
      // because different names can share a hash, and a miss leaves the token at -1.
      int _hash = _name.hashCode();
      int _token = -1;
      switch (_hash) {
        case -1237460524: {
          if (_name.equals("groups")) {
            _token = 0;
          }
          break;
        }
        case 722408225: {
          if (_name.equals("authorities")) {
            _token = 1;
          }
          break;
        }
        case 1299687586: {
          if (_name.equals("groupsInfo")) {
            _token = 2;
          }
          break;
        }
        case 108695229: {
          if (_name.equals("roles")) {
            _token = 3;
          }
          break;
        }
      }
      switch (_token) {
        case 0: {
          target.groups = longListAdapter.read(reader);
          break;
        }
        case 1: {
          target.authorities = integerListAdapter.read(reader);
          break;
        }
        case 2: {
          target.groupsInfo = userMetaListAdapter.read(reader);
          break;
        }
        case 3: {
          target.roles = stringListAdapter.read(reader);
          break;
        }
        default: {
          // Unknown keys, including ones that only collide on hash, are consumed whole, so the
          // reader stays positioned at the next name.
          reader.skipValue();
        }
      }
    }
    reader.endObject();
    return target;
  }
}
