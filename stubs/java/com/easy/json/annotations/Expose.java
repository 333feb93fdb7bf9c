// Replacement for the outside JSON library's @Expose, written from its callers:
// marks the fields a builder made with excludeFieldsWithoutExposeAnnotation() keeps.
package com.easy.json.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Expose {
}
