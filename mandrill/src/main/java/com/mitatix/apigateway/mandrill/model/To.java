/*
 * One recipient address with two checks: the @NotBlank annotation for Bean Validation, and
 * getValidationErrors, which returns a message when the email is null or empty.
 */
package com.mitatix.apigateway.mandrill.model;

import org.apache.commons.lang.StringUtils;
import org.hibernate.validator.constraints.NotBlank;

/**
 * One recipient of a template email.
 */
public class To {
    @NotBlank
    String email;

    public To() {

    }

    public To(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isValid() {
        return getValidationErrors().isEmpty();
    }

    public String getValidationErrors() {
        // isEmpty treats null and "" alike; whitespace is not trimmed.
        if (StringUtils.isEmpty(this.email)) {
            return "To Email is missing";
        }
        return "";
    }
}
