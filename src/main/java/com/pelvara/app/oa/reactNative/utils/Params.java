/*
 * Converts values between the React Native bridge types and plain Java or org.json values.
 * Incoming ReadableMap and ReadableArray data becomes lists of longs or strings, string maps, Java
 * maps and lists, or JSONObject and JSONArray. Outgoing Java maps, collections, arrays,
 * public-field objects and org.json values become WritableMap and WritableArray through mutually
 * recursive helpers. Several readers share one number rule: a number that survives an int round
 * trip becomes an int or its int text, and anything else stays a double. Contact ids are turned
 * into contact maps for the pickers in UiModule.
 */
package com.pelvara.app.oa.reactNative.utils;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Params
{

    /**
     * A null array gives an empty list that cannot be modified; entries that are neither string
     * nor number are skipped, so the result can be shorter than the input.
     */
    public static List<Long> toLongList(ReadableArray array)
    {
        if (array == null) return Collections.emptyList();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < array.size(); ++i)
        {
            if (array.getType(i) == ReadableType.String)
            {
                ids.add(StringUtils.toLong(array.getString(i)));
            }
            else if (array.getType(i) == ReadableType.Number)
            {
                // Bridge numbers arrive as doubles and the cast truncates: 3.9 becomes 3.
                ids.add((long) array.getDouble(i));
            }
        }
        return ids;
    }

    /**
     * Keeps strings, turns numbers and booleans into text, and skips nulls, maps and arrays.
     */
    public static List<String> toStringList(ReadableArray array)
    {
        if (array == null) return Collections.emptyList();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < array.size(); ++i)
        {
            if (array.getType(i) == ReadableType.String)
            {
                ids.add(array.getString(i));
            }
            else if (array.getType(i) == ReadableType.Number)
            {
                Dynamic dynamic =  array.getDynamic(i);
                try
                {
                    // The exception only jumps to the double branch: 2.0 round-trips as 2 and
                    // gives "2", while 2.5 becomes 2 as an int, fails the comparison and gives
                    // "2.5". A failing asInt lands there too.
                    if (dynamic.asDouble() != dynamic.asInt()) throw new ArithmeticException();
                    ids.add(String.valueOf(dynamic.asInt()));
                }catch (Exception e)
                {
                    ids.add(String.valueOf(dynamic.asDouble()));
                }
            }
            else if (array.getType(i) == ReadableType.Boolean){
                ids.add(String.valueOf(array.getBoolean(i)));
            }
        }
        return ids;
    }

    /**
     * Same conversion rules as toStringList, applied per key; keys holding null, maps or arrays
     * are left out of the result.
     */
    public static Map<String, String> toStringMap(ReadableMap map)
    {
        if (map == null) {
            return Collections.emptyMap();
        }

        final Map<String, String> target = new HashMap<>();
        final ReadableMapKeySetIterator iterator = map.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            if (map.getType(key) == ReadableType.String) {
                target.put(key, map.getString(key));
            } else if (map.getType(key) == ReadableType.Number) {
                Dynamic dynamic = map.getDynamic(key);
                try{
                    if (dynamic.asDouble() != dynamic.asInt()) throw new ArithmeticException();
                    target.put(key, String.valueOf(dynamic.asInt()));
                }catch (Exception e){
                    target.put(key, String.valueOf(dynamic.asDouble()));
                }
            }else if (map.getType(key) == ReadableType.Boolean) {
                target.put(key, String.valueOf(map.getBoolean(key)));
            }
        }
        return target;
    }

    /**
     * Checks Map before Collection before array, and treats anything else as an object read
     * through its public fields.
     */
    public static Object toWritable(Object o) {
        if (o instanceof Map) {
            return mapToWritableMap((Map)o);
        } else if (o instanceof Collection) {
            return collectionToWritableArray((Collection)o);
        } else if (o.getClass().isArray()) {
            return  arrayToWritableArray((Object[])o);
        }else {
            return beanToWritableMap(o);
        }
    }

    /**
     * Reads the public fields that getFields returns, including inherited ones, and skips final
     * fields and null values. Nested arrays, collections, maps and other objects recurse. An
     * IllegalAccessException is logged and ends the loop, so the map holds only the fields read
     * before it.
     */
    public static WritableMap beanToWritableMap(Object o) {
        WritableMap map = new WritableNativeMap();
        if (o == null) return map;
        try {
            Field[] fields = o.getClass().getFields();
            for (Field f : fields) {
                final String key = f.getName();
                if (Modifier.isFinal(f.getModifiers())) continue;
                Object value = f.get(o);
                if (value == null) continue;
                f.setAccessible(true);
                if ( f.getType() == int.class) {
                    map.putInt(key, f.getInt(o));
                }else if (f.getType() == Integer.class) {
                    map.putInt(key, (Integer) f.get(o));
                } else if (f.getType() == double.class) {
                    map.putDouble(key, f.getDouble(o));
                } else if (f.getType() == Double.class) {
                    map.putDouble(key, (Double) f.get(o));
                }else if (f.getType() == long.class) {
                    // WritableMap has no long putter, so longs go in as doubles and lose precision
                    // above 2^53.
                    map.putDouble(key, f.getLong(o));
                }else if (f.getType() == Long.class) {
                    map.putDouble(key, (Long) f.get(o));
                } else if (f.getType() == short.class) {
                    map.putInt(key, f.getShort(o));
                } else if (f.getType() == Short.class) {
                    map.putInt(key, (Short) f.get(o));
                } else if (f.getType() == boolean.class || f.getType() == Boolean.class) {
                    // Null values were already skipped above, so unboxing a Boolean field here
                    // cannot meet null.
                    map.putBoolean(key, (Boolean) f.get(o));
                } else if (f.getType() == String.class) {
                    map.putString(key, (String) f.get(o));
                } else if (f.getType().isArray()) {
                    // toObjectArray boxes primitive arrays first, since the helper takes Object[].
                    map.putArray(key, arrayToWritableArray(toObjectArray(f.get(o))));
                } else if (hasCollectionInterface(f)) {
                    map.putArray(key, collectionToWritableArray((Collection)f.get(o)));
                } else if (hasMapInterface(f)){
                    map.putMap(key, mapToWritableMap((Map)f.get(o)));
                } else {
                    map.putMap(key, beanToWritableMap(f.get(o)));
                }
            }
        } catch (IllegalAccessException e) {
            PelvaraLog.error(Params.class, e.getMessage());
        }

        return map;
    }

    /**
     * A null collection gives null rather than an empty array; null elements are kept as JS nulls
     * so positions line up with the input.
     */
    public static WritableArray collectionToWritableArray(Collection collection) {
        if (collection == null) return null;
        WritableArray arr = new WritableNativeArray();
        Iterator iterator = collection.iterator();
        while(iterator.hasNext()) {
            Object value = iterator.next();
            if (value == null) {
                arr.pushNull();
            } else if (value instanceof String) {
                arr.pushString((String)value);
            } else if (value instanceof Boolean) {
                arr.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                arr.pushInt((Integer) value);
            } else if (value instanceof Long) {
                // Goes through the decimal text to reach a double: 5L becomes "5", then 5.0.
                arr.pushDouble(Double.valueOf(Long.toString((Long)value)));
            } else if (value instanceof Double) {
                arr.pushDouble((Double) value);
            } else if (value instanceof Collection) {
                arr.pushArray(collectionToWritableArray((Collection) value));
            } else if (value instanceof Map) {
                arr.pushMap(mapToWritableMap((Map) value));
            } else if (value instanceof JSONObject) {
                arr.pushMap(jsonObjectToWritableMap((JSONObject)value));
            } else if (value instanceof JSONArray) {
                arr.pushArray(jsonArrayToWritableArray((JSONArray)value));
            } else if (value.getClass().isArray()) {
                arr.pushArray(arrayToWritableArray(toObjectArray(value)));
            } else {
                arr.pushMap(beanToWritableMap(value));
            }
        }
        return arr;
    }

    /**
     * Arrays.asList wraps the array as a list view for the collection converter.
     */
    public static WritableArray arrayToWritableArray(Object[] os) {
        return  collectionToWritableArray(Arrays.asList(os));
    }

    /**
     * Object arrays are returned as they are; primitive arrays are boxed one element at a time, so
     * int[]{1, 2} gives Integer 1 and Integer 2.
     */
    private static Object[] toObjectArray(Object array) {
        if (array instanceof Object[]) return (Object[]) array;
        Object[] boxed = new Object[Array.getLength(array)];
        for (int i = 0; i < boxed.length; i++) boxed[i] = Array.get(array, i);
        return boxed;
    }

    /**
     * Keys become text through String.valueOf, so an Integer key 7 gives "7".
     */
    public static WritableMap mapToWritableMap(Map map) {
        final WritableMap target = new WritableNativeMap();
        for (final Object objKey : map.keySet()) {
            final String key = String.valueOf(objKey);
            Object value = map.get(objKey);
            // Java null values leave the key out entirely, unlike collectionToWritableArray, which
            // pushes null.
            if (value == null) continue;

            if (value instanceof String) {
                target.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                target.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                target.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                target.putDouble(key, (Double) value);
            } else if (value instanceof Long) {
                target.putDouble(key, (Long) value);
            }  else if (value instanceof Collection) {
                target.putArray(key, collectionToWritableArray((Collection)value));
            } else if (value instanceof Map) {
                target.putMap(key, mapToWritableMap((Map)value));
            } else if (value instanceof JSONObject) {
                target.putMap(key, jsonObjectToWritableMap((JSONObject)value));
            } else if (value instanceof JSONArray) {
                target.putArray(key, jsonArrayToWritableArray((JSONArray)value));
            } else if (value.getClass().isArray()) {
               target.putArray(key, arrayToWritableArray(toObjectArray(value)));
            } else if (value == JSONObject.NULL) {
                target.putNull(key);
            } else {
                target.putMap(key, beanToWritableMap(value));
            }
        }
        return target;
    }

    // JSONObject's internal map, read via reflection
    private static Field nameValuePairsField;
    public static WritableMap jsonObjectToWritableMap(JSONObject jsonObject) {
        // The field is looked up once and stored in a static, so later calls reuse it.
        if (nameValuePairsField == null) {
            try {
                nameValuePairsField = JSONObject.class.getDeclaredField("nameValuePairs");
                nameValuePairsField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                PelvaraLog.error(Params.class, e.getMessage());
            }
        }
        // If the read fails, this empty map stays and the result is an empty WritableMap.
        Map<String, Object> map = new HashMap<>();
        try {
            map = (Map<String, Object>) nameValuePairsField.get(jsonObject);
        } catch (IllegalAccessException e) {
            PelvaraLog.warn(Params.class.getName(), e.getMessage());
        }

        return mapToWritableMap(map);
    }

    // JSONArray's internal list, read via reflection
    private static Field valuesField;
    /**
     * Uses the same approach as jsonObjectToWritableMap, but for JSONArray's internal value list,
     * cached the same way in a static field.
     */
    public static WritableArray jsonArrayToWritableArray(JSONArray jsonArray) {
        if (valuesField == null) {
            try {
                valuesField = JSONArray.class.getDeclaredField("values");
                valuesField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                PelvaraLog.error(Params.class, e.getMessage());
            }
        }
        // If the read fails, this empty list stays and the result is an empty WritableArray.
        List<Object> list = new ArrayList<>();
        try {
            list = (List<Object>)valuesField.get(jsonArray);
        } catch (IllegalAccessException e) {
            PelvaraLog.error(Params.class, e.getMessage());
        }

        return collectionToWritableArray(list);
    }


    /**
     * Builds a HashMap that recurses into nested maps and arrays. Null entries are kept as keys
     * mapped to null, and numbers follow the int round-trip rule: 3 gives Integer 3, while 3.5 or
     * 1e10 stay Double.
     */
    public static Map<String, Object> toMap(ReadableMap map) {
        Map<String, Object> result = new HashMap<>();
        ReadableMapKeySetIterator iterator = map.keySetIterator();
        String key;
        while (iterator.hasNextKey()) {
            key = iterator.nextKey();
            ReadableType type = map.getType(key);
            switch (type) {
                case Null:
                    result.put(key, null);
                    break;
                case Boolean:
                    result.put(key, map.getBoolean(key));
                    break;
                case Number:
                    Dynamic dynamic = map.getDynamic(key);
                    try{
                        if (dynamic.asDouble() != dynamic.asInt()) throw new ArithmeticException();
                        result.put(key, dynamic.asInt());
                    }catch (Exception e){
                        result.put(key, dynamic.asDouble());
                    }
                    break;
                case String:
                    result.put(key, map.getString(key));
                    break;
                case Map:
                    result.put(key, toMap(map.getMap(key)));
                    break;
                case Array:
                    result.put(key, toList(map.getArray(key)));
                    break;
            }
        }

        return result;
    }

    /**
     * The list counterpart of toMap, with the same rules for types; it keeps each index, null
     * entries included.
     */
    public static List<Object> toList(ReadableArray array) {
        List<Object> list = new ArrayList<>();
        ReadableType type;
        for (int index = 0; index < array.size(); ++index) {
            type = array.getType(index);
            switch (type) {
                case Null:
                    list.add(null);
                    break;
                case Boolean:
                    list.add(array.getBoolean(index));
                    break;
                case Number:
                    Dynamic dynamic = array.getDynamic(index);
                    try{
                        if (dynamic.asDouble() != dynamic.asInt()) throw new ArithmeticException();
                        list.add(dynamic.asInt());
                    }catch (Exception e){
                        list.add(dynamic.asDouble());
                    }

                    break;
                case String:
                    list.add(array.getString(index));
                    break;
                case Map:
                    list.add(toMap(array.getMap(index)));
                    break;
                case Array:
                    list.add(toList(array.getArray(index)));
                    break;
            }
        }


        return list;
    }

    /**
     * Each id is resolved through Contact.fromId and converted to a map, keeping the order of the
     * list; UiModule picker results take this shape.
     */
    public static WritableArray contactIdsToWritableArray(List<Long> ids) {
        WritableArray array = new WritableNativeArray();

        for (Long id : ids) {
            array.pushMap(contactToWritableMap(Contact.fromId(id)));
        }

        return array;
    }

    /**
     * Goes through the contact's JSONObject, so its values follow the mapToWritableMap rules.
     */
    public static WritableMap contactToWritableMap(Contact contact) {
        return jsonObjectToWritableMap(contact.toJSONObject());
    }

    /**
     * Returns an empty string when the map is null or lacks the key.
     */
    public static String optString(ReadableMap map, String key) {
        if (map == null || !map.hasKey(key)) return "";

        return map.getString(key);
    }

    /**
     * Returns a new empty map when the map is null or lacks the key, so callers can call hasKey on
     * the result without a null check.
     */
    public static ReadableMap optMap(ReadableMap map, String key) {
        if (map == null || !map.hasKey(key)) return new WritableNativeMap();

        return map.getMap(key);
    }

    /**
     * True when the field's declared type is Collection or a subtype of it, judged by the declared
     * type and not by the runtime value.
     */
    private static boolean hasCollectionInterface(Field f) {
        boolean hasImple = Collection.class.isAssignableFrom(f.getType());
        Class<?>[] interfaces = f.getType().getInterfaces();
        for (Class<?> implInter : interfaces) {
            if (implInter == Collection.class) {
                hasImple = true;
            }
        }
        return hasImple;
    }

    /**
     * Same test as hasCollectionInterface, but for Map.
     */
    private static boolean hasMapInterface(Field f) {
        boolean hasImple = Map.class.isAssignableFrom(f.getType());
        Class<?>[] interfaces = f.getType().getInterfaces();
        for (Class<?> implInter : interfaces) {
            if (implInter == Map.class) {
                hasImple = true;
            }
        }
        return hasImple;
    }

    /**
     * Rebuilds the array index by index, recursing into nested values; numbers are always stored
     * as doubles, so 3 becomes 3.0. Any JSONException from put reaches the caller.
     */
    public static JSONArray toJSONArray(ReadableArray readableArray) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < readableArray.size(); i++) {
            ReadableType type = readableArray.getType(i);
            switch (type) {
                case Null:
                    array.put(i, null);
                    break;
                case Boolean:
                    array.put(i, readableArray.getBoolean(i));
                    break;
                case Number:
                    array.put(i, readableArray.getDouble(i));
                    break;
                case String:
                    array.put(i, readableArray.getString(i));
                    break;
                case Map:
                    array.put(i, toJSONObject(readableArray.getMap(i)));
                    break;
                case Array:
                    array.put(i, toJSONArray(readableArray.getArray(i)));
                    break;
            }
        }

        return array;
    }

    /**
     * Same conversion as toJSONArray, keyed by name, with numbers likewise stored as doubles.
     */
    public static JSONObject toJSONObject(ReadableMap readableMap) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = readableMap.getType(key);
            switch (type) {
                case Null:
                    // org.json's put with a null value removes the name, so Null entries do not
                    // appear in the result.
                    jsonObject.put(key, null);
                    break;
                case Boolean:
                    jsonObject.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    jsonObject.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    jsonObject.put(key, readableMap.getString(key));
                    break;
                case Map:
                    jsonObject.put(key, toJSONObject(readableMap.getMap(key)));
                    break;
                case Array:
                    jsonObject.put(key, toJSONArray(readableMap.getArray(key)));
                    break;
            }
        }

        return jsonObject;
    }

}
