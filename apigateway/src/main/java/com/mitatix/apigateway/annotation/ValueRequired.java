/*
 * Declares a Bean Validation constraint checked by ValueRequiredValidator. It is kept at run time
 * so the validator can read its values from fields, getters or parameters.
 */
package com.mitatix.apigateway.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The value must be one of the given values, ignoring case; null is accepted.
 */
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ValueRequiredValidator.class)
public @interface ValueRequired {

    String[] values();

    String message() default "must be one of the allowed values";

    // Every Bean Validation constraint must declare groups and payload, even when it never uses
    // them.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
