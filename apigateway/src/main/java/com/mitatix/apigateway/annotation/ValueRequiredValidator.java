/*
 * Bean Validation check that a string field holds one of the values listed on its ValueRequired
 * annotation, with letter case ignored.
 */
package com.mitatix.apigateway.annotation;

import java.util.Arrays;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ValueRequiredValidator implements ConstraintValidator<ValueRequired, String> {

    private String[] values;

    @Override
    public void initialize(ValueRequired constraintAnnotation) {
        // Runs once per constraint before any isValid call, so values is always set by the time a
        // check runs.
        this.values = constraintAnnotation.values();
    }

    @Override
    public boolean isValid(String object, ConstraintValidatorContext context) {
        //if user value is null don't validate not null
        if (object == null) {
            return true;
        }
        // With values {"GET","POST"}, the input "post" passes and "PUT" fails. A new list is built
        // on every call.
        return new ListIgnoreCase(Arrays.asList(values)).containsIgnoreCase(object);
    }

}
