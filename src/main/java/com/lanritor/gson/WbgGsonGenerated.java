package com.lanritor.gson;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the TypeAdapter of a {@link JsonSerializable} model. Such an adapter extends
 * {@code com.google.gson.TypeAdapter<Model>} and has either a {@code (Gson, TypeToken<Model>)} constructor or a
 * no-argument one; {@link WbgTypeAdapterFactory} only hands out classes carrying this mark.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WbgGsonGenerated {
}
