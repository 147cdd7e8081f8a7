package com.lanritor.hybrid;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a {@code BaseHandler} that the page reaches by name through the JS bridge; {@code HandlerLoader}
 * registers each marked handler under the names JS calls it by.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsHandler {
}
