/*
 * Holds one email request (sender, recipients, subject, template name, variable name) and checks
 * it in two independent ways. Bean Validation annotations require a non-empty recipient list,
 * cascade into each recipient and require a non-blank variableName. isValid and
 * getValidationErrors run a hand-written check of sender, subject, template name and recipients
 * that does not look at variableName. That check returns every problem as one comma-joined string,
 * so an empty string means valid.
 */
package com.mitatix.apigateway.mandrill.model;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.lang.StringUtils;
import org.hibernate.validator.constraints.NotBlank;

public class EmailInfo {
    String fromEmail;
    String fromName;
    @NotNull
    @Size(min = 1, message = "please specifiy atleast one recipient.")
    @Valid
    List<To> toEmail;
    String subject;
    String templateName;
    @NotBlank
    String variableName;

    /**
     * Leaves every field null, so getValidationErrors on a fresh instance reports all five
     * missing-field messages.
     */
    public EmailInfo() {

    }

    public EmailInfo(String fromEmail, String fromName, List<To> toEmail, String subject, String templateName, String variableName) {
        this.fromEmail = fromEmail;
        this.fromName = fromName;
        this.toEmail = toEmail;
        this.subject = subject;
        this.templateName = templateName;
        this.variableName=variableName;
    }

    public String getFromEmail() {
        return fromEmail;
    }

    public void setFromEmail(String fromEmail) {
        this.fromEmail = fromEmail;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public List<To> getToEmail() {
        return toEmail;
    }

    public void setToEmail(List<To> toEmail) {
        this.toEmail = toEmail;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    /**
     * True only when getValidationErrors collected no message and so joined to the empty string.
     */
    public boolean isValid() {
        return getValidationErrors().isEmpty();
    }

    /**
     * StringUtils.isEmpty treats null and "" as missing but accepts whitespace-only values.
     * Example: fromEmail null, subject "" and everything else filled and valid gives "From Email
     * is missing,Subject is missing".
     */
    public String getValidationErrors() {
        List<String> validationErrors = new ArrayList<String>();
        if (StringUtils.isEmpty(this.fromEmail)) {
            validationErrors.add("From Email is missing");
        }
        if (StringUtils.isEmpty(this.fromName)) {
            validationErrors.add("From Name is missing");
        }
        if (StringUtils.isEmpty(this.subject)) {
            validationErrors.add("Subject is missing");
        }
        if (StringUtils.isEmpty(this.templateName)) {
            validationErrors.add("Template name is missing");
        }
        if (this.toEmail == null || this.toEmail.isEmpty()) {
            validationErrors.add("To email list is missing");
        } else {
            // only the first invalid recipient is reported
            for (To to : this.toEmail) {
                if (!to.isValid()) {
                    validationErrors.add(to.getValidationErrors());
                    break;
                }

            }
        }

        return StringUtils.join(validationErrors, ',');
    }
}
