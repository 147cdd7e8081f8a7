/*
 * Gives the SDK one Gson configured with WbgTypeAdapterFactory for JSON parsing and serialization.
 * The static fromJson and toJson calls share the instance that getGson() creates on first use.
 * newGson and buildGson produce separate instances, the latter from a builder the caller may
 * configure first.
 */
package com.pelvara.lib.sdk.convert;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.lanritor.gson.WbgTypeAdapterFactory;

import java.lang.reflect.Type;

public class Convert {
    private static Gson gson = null;

    /**
     * 将json解析成指定类型
     */
    public static <T> T fromJson(String in, Class<T> clazz) throws JsonIOException, JsonSyntaxException {
        return getGson().fromJson(in, clazz);
    }

    /**
     * 将json解析成指定类型
     */
    public static <T> T fromJson(String json, Type type){
        return getGson().fromJson(json, type);
    }

    /**
     * 将json解析成指定类型
     */
    public static <T> T fromJson(JsonReader reader, Type type) throws JsonIOException, JsonSyntaxException {
        return getGson().fromJson(reader, type);
    }

    /**
     * 将指定对象转换成json字符串
     */
    public static String toJson(Object o){
        return getGson().toJson(o);
    }

    public static Gson getGson(){
        // Created on first use and then reused by every later conversion.
        if (gson == null) {
            gson = newGson();
        }
        return gson;
    }

    public static Gson newGson(){
        GsonBuilder builder = new GsonBuilder();
        return buildGson(builder);
    }

    /**
     * The factory is added to the caller's builder, so settings already on it carry into the
     * returned Gson.
     */
    public static Gson buildGson(@NonNull GsonBuilder builder){
        builder.registerTypeAdapterFactory(WbgTypeAdapterFactory.create());
        return builder.create();
    }
}
