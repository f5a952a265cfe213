/*
 * Checks EmailInfo's own validation. A complete email is valid, a missing subject and template
 * name are reported together separated by a comma, and only the first bad recipient is reported
 * even when two fail.
 */
package com.mitatix.apigateway.mandrill.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class EmailInfoTest {

    private static EmailInfo email(String subject, String templateName, To... to) {
        // Every argument except subject, template name and recipients is fixed.
        return new EmailInfo("me@example.com", "Me", Arrays.asList(to), subject, templateName, "NAME");
    }

    @Test
    public void reportsWhatIsMissingAndOnlyTheFirstInvalidRecipient() {
        assertTrue(email("Hi", "welcome", new To("ann@example.com")).isValid());
        assertEquals("Subject is missing,Template name is missing",
                email(null, "", new To("ann@example.com")).getValidationErrors());
        assertEquals("To Email is missing",
                email("Hi", "welcome", new To("ann@example.com"), new To(""), new To(null)).getValidationErrors());
    }
}
