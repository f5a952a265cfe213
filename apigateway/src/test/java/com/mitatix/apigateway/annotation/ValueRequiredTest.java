/*
 * Validates a small bean against @ValueRequired with the default Bean Validation provider,
 * covering a listed value in another case, null and an unlisted value.
 */
package com.mitatix.apigateway.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.Test;

public class ValueRequiredTest {

    static class Device {
        @ValueRequired(values = {"ANDROID", "IOS"})
        String platform;

        Device(String platform) {
            this.platform = platform;
        }
    }

    @Test
    public void acceptsListedValuesInAnyCaseAndNullOnly() {
        Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
        assertTrue(validator.validate(new Device("android")).isEmpty());
        assertTrue(validator.validate(new Device(null)).isEmpty());
        // An unlisted value gives exactly one violation, the one on the platform field.
        assertEquals(1, validator.validate(new Device("windows")).size());
    }
}
