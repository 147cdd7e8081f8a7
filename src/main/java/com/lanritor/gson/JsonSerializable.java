package com.lanritor.gson;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model that Gson reads and writes through its own TypeAdapter: the class named after the
 * model's binary name with "TypeAdapter" appended, in the same package (e.g. {@code UserMetaTypeAdapter},
 * {@code ProjectModel$MemberProjectStatusTypeAdapter}). {@link WbgTypeAdapterFactory} hands that adapter to
 * Gson; a marked model without one is read and written by Gson's reflective adapter.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonSerializable {
}
