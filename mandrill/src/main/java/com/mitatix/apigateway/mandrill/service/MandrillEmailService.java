/*
 * Sends Mandrill template emails using per-template settings stored in a database table. At
 * startup, init reads every row of mg_mandrill_config into configMap keyed by template name, so
 * rows added later are not seen. sendTemplateEmail looks up the row for the requested template and
 * builds a message whose sender, subject and API key come from that row. It gives every recipient
 * the same merge variables and sends through the Mandrill API. A missing or unknown template, or a
 * rejected or invalid first status, becomes ApiException 400.
 */
package com.mitatix.apigateway.mandrill.service;

import com.microtripit.mandrillapp.lutung.MandrillApi;
import com.microtripit.mandrillapp.lutung.model.MandrillApiError;
import com.microtripit.mandrillapp.lutung.view.MandrillMessage;
import com.microtripit.mandrillapp.lutung.view.MandrillMessageStatus;
import com.mitatix.apigateway.exception.ApiException;
import com.mitatix.apigateway.mandrill.model.EmailInfo;
import com.mitatix.apigateway.mandrill.model.To;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

@Service("mandrillEmailService")
public class MandrillEmailService {
    private static List<String> FAILED_STATUSES = Arrays.asList("rejected", "invalid");
    @Resource(name = "mandrillJdbcTemplate")
    private JdbcTemplate jdbcTemplate;
    /**
     * API base URL from the mandrill.rootUrl property, falling back to the client library's
     * default root URL when the property is unset.
     */
    @Value("${mandrill.rootUrl:" + MandrillApi.rootUrl + "}")
    private String rootUrl;
    /**
     * Filled once by init and only read afterwards; when two rows share a template name, the row
     * the query returns later replaces the earlier one.
     */
    Map<String, MandrilConfig> configMap = new HashMap<>();

    @PostConstruct
    public void init() {
        List<MandrilConfig> config = getConfig();
        for (MandrilConfig mandrilConfig : config) {
            configMap.put(mandrilConfig.getTemplateName(), mandrilConfig);
        }
    }

    private List<MandrilConfig> getConfig() {
        // Columns are read by position, so the select order must match the MandrilConfig
        // constructor order: key, from email, from name, subject, template name.
        return jdbcTemplate.query("select APIKEY, FROM_EMAIL,FROM_NAME, SUBJECT, TEMPLATE_NAME from mg_mandrill_config", new RowMapper<MandrilConfig>() {
            @Override
            public MandrilConfig mapRow(ResultSet rs, int i) throws SQLException {

                return new MandrilConfig(
                        rs.getString(1),
                        rs.getString(2),
                        rs.getString(3),
                        rs.getString(4),
                        rs.getString(5));
            }
        });
    }

    /**
     * Only the template name, recipient emails and templateContent come from the request; the from
     * address, from name and subject on emailInfo are not used. emailInfo.getToEmail() and
     * templateContent must be non-null, since both are iterated without checks.
     */
    public void sendTemplateEmail(EmailInfo emailInfo, Map<String, String> templateContent) throws Exception {

        if (StringUtils.isEmpty(emailInfo.getTemplateName()))
            throw new ApiException(400, "Required field Template Name is missing.", "FieldMissing");

        MandrilConfig config = configMap.get(emailInfo.getTemplateName());

        if (config == null) {
            throw new ApiException(400, "Template name doesn't exists.", "DoesNotExists");
        }
        // A client is built per call with the key stored for this template, so different templates
        // can send under different keys.
        MandrillApi mandrillApi = new MandrillApi(config.getApiKey(), rootUrl);
        MandrillMessage message = new MandrillMessage();
        message.setSubject(config.getSubject());
        message.setAutoText(true);
        message.setFromEmail(config.getFromMail());
        message.setFromName(config.getFromName());
        ArrayList<MandrillMessage.Recipient> recipients = new ArrayList<>();

        for (To to : emailInfo.getToEmail()) {
            MandrillMessage.Recipient recipient = new MandrillMessage.Recipient();
            recipient.setEmail(to.getEmail());
            recipients.add(recipient);
        }
        message.setTo(recipients);
        message.setPreserveRecipients(true);

        List<MandrillMessage.MergeVar> mergeVarList = new ArrayList<>();

        // A null value is sent as the text "null"; for example {a=x, b=null} yields merge vars a=x
        // and b="null".
        for (String key : templateContent.keySet()) {
            mergeVarList.add(new MandrillMessage.MergeVar(key,
                    templateContent.get(key) != null ? templateContent.get(key): "null"));
        }
        List<MandrillMessage.MergeVarBucket> mergeVarBucketList = new ArrayList<>();

        // Each recipient gets a bucket with its own array of the same MergeVar objects, so all
        // recipients receive identical values.
        for (To to : emailInfo.getToEmail()) {
            MandrillMessage.MergeVarBucket mergeVarBucket = new MandrillMessage.MergeVarBucket();
            mergeVarBucket.setVars(mergeVarList.toArray(new MandrillMessage.MergeVar[0]));
            mergeVarBucket.setRcpt(to.getEmail());
            mergeVarBucketList.add(mergeVarBucket);
        }
        message.setMergeVars(mergeVarBucketList);

        try {
            // No template content map is passed, and the final false requests a non-async send.
            MandrillMessageStatus[] messageStatusReports = mandrillApi.messages().sendTemplate(emailInfo.getTemplateName(), null, message, false);
            // Only the first status report is checked. A "rejected" or "invalid" status becomes
            // ApiException 400 with its reject reason, and other statuses return normally.
            if (FAILED_STATUSES.contains(messageStatusReports[0].getStatus())) {
                throw new ApiException(400, messageStatusReports[0].getRejectReason(), "MaindrillEmailServiceError");
            }
        } catch (MandrillApiError e) {
            throw e;

        } catch (IOException e) {
            throw e;

        }
    }

    /**
     * Immutable holder for one mg_mandrill_config row, built only by the row mapper in getConfig.
     */
    private static class MandrilConfig {
        private String apiKey;
        private String fromMail;
        private String fromName;
        private String subject;
        private String templateName;

        public MandrilConfig(String apiKey, String fromMail, String fromName, String subject, String templateName) {
            this.apiKey = apiKey;
            this.fromMail = fromMail;
            this.fromName = fromName;
            this.subject = subject;
            this.templateName = templateName;
        }

        public String getApiKey() {
            return apiKey;
        }

        public String getFromMail() {
            return fromMail;
        }

        public String getFromName() {
            return fromName;
        }

        public String getSubject() {
            return subject;
        }

        public String getTemplateName() {
            return templateName;
        }
    }
}
