/*
 * Runs MandrillEmailService in a minimal Spring context against a local MandrillStandIn server,
 * with a template file in a temporary folder and one mg_mandrill_config row. It checks the message
 * files written to the outbox folder and the ApiExceptions thrown for bad input.
 */
package com.mitatix.apigateway.mandrill.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mitatix.apigateway.exception.ApiException;
import com.mitatix.apigateway.mandrill.model.EmailInfo;
import com.mitatix.apigateway.mandrill.model.To;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import stubs.mandrill.MandrillStandIn;

public class MandrillEmailServiceTest {
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();
    private static MandrillStandIn mandrill;
    private static MandrillEmailService service;

    @BeforeClass
    public static void start() throws Exception {
        Path templates = folder.newFolder("templates").toPath();
        // The template uses the tags NAME and code while the test passes NAME and CODE, so the
        // merged output must contain 42 whatever the case of the key.
        Files.writeString(templates.resolve("test-welcome.html"), "Hello *|NAME|*, your code is *|code|*.");
        // Port 0 picks a free port, and test-key, the only key accepted, is also the first value
        // of the config row below.
        mandrill = new MandrillStandIn(0, templates, folder.getRoot().toPath().resolve("outbox"), List.of("test-key"));
        mandrill.start();

        JdbcTemplate jdbcTemplate = new JdbcTemplate(new DriverManagerDataSource(
                "jdbc:postgresql://localhost:5432/apigateway", "apigateway", "apigateway"));
        // Clears a leftover row for this template before inserting, so an earlier run that stopped
        // early cannot cause a duplicate.
        jdbcTemplate.update("DELETE FROM mg_mandrill_config WHERE TEMPLATE_NAME = 'test-welcome'");
        // The row's sender name and subject win over EmailInfo's: the email asks for Me and Hi,
        // but the messages show News and Welcome!.
        jdbcTemplate.update("INSERT INTO mg_mandrill_config VALUES ('test-key', 'news@example.com', 'News', 'Welcome!', 'test-welcome')");
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // addFirst gives the server's real URL top precedence for mandrill.rootUrl.
        context.getEnvironment().getPropertySources().addFirst(
                new MapPropertySource("test", Map.of("mandrill.rootUrl", mandrill.rootUrl())));
        // The bean is registered as mandrillJdbcTemplate and uses the same connection settings
        // that wrote the config row.
        context.registerBean("mandrillJdbcTemplate", JdbcTemplate.class, () -> jdbcTemplate);
        context.register(MandrillEmailService.class);
        // The refresh comes after the bean, the service and the property source are all
        // registered, so the service is built with all of them.
        context.refresh();
        service = context.getBean(MandrillEmailService.class);
    }

    @AfterClass
    public static void stop() {
        mandrill.stop();
    }

    private static EmailInfo email(String templateName, String... recipients) {
        List<To> to = Arrays.stream(recipients).map(To::new).collect(Collectors.toList());
        return new EmailInfo("me@example.com", "Me", to, "Hi", templateName, "NAME");
    }

    @Test
    public void sendsTheTemplateMergedToEveryRecipientWithTheSenderAndSubjectOfItsRow() throws Exception {
        service.sendTemplateEmail(email("test-welcome", "ann@example.com", "bob@example.com"),
                Map.of("NAME", "friend", "CODE", "42"));
        try (Stream<Path> files = Files.list(folder.getRoot().toPath().resolve("outbox"))) {
            List<String> messages = files.map(file -> {
                try {
                    return Files.readString(file);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).sorted().collect(Collectors.toList());
            assertEquals(2, messages.size());
            for (int i = 0; i < 2; i++) {
                String to = i == 0 ? "ann@example.com" : "bob@example.com";
                assertEquals("From: News <news@example.com>\nTo: " + to + "\nSubject: Welcome!\n\n"
                        + "Hello friend, your code is 42.\n", messages.get(i));
            }
        }
    }

    @Test
    public void refusesABlankOrUnknownTemplateAndAnUndeliverableRecipient() throws Exception {
        assertRefused(email("", "ann@example.com"), "Required field Template Name is missing.");
        assertRefused(email("no-such-template", "ann@example.com"), "Template name doesn't exists.");
        // An address without an @ is refused with status 400 and a null message.
        assertRefused(email("test-welcome", "nobody"), null);
    }

    private static void assertRefused(EmailInfo emailInfo, String message) throws Exception {
        try {
            service.sendTemplateEmail(emailInfo, Collections.emptyMap());
            fail("sent");
        } catch (ApiException e) {
            // Every refusal is a 400 ApiException, and its message is compared exactly, null
            // included.
            assertEquals(400, e.getResponse().getStatus());
            assertEquals(message, e.getMessage());
        }
    }
}
