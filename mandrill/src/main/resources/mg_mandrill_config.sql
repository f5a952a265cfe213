-- One row a template: the Mandrill API key, sender and subject that MandrillEmailService sends it with.
CREATE TABLE IF NOT EXISTS mg_mandrill_config (
    APIKEY        VARCHAR(128) NOT NULL,
    FROM_EMAIL    VARCHAR(256) NOT NULL,
    FROM_NAME     VARCHAR(256),
    SUBJECT       VARCHAR(512),
    TEMPLATE_NAME VARCHAR(256) NOT NULL
);
