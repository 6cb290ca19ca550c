CREATE TABLE IF NOT EXISTS domain (
    id          INT AUTO_INCREMENT PRIMARY KEY,
    domain      VARCHAR(64)  NOT NULL UNIQUE,
    server_url  VARCHAR(255) NOT NULL,
    prefix      VARCHAR(255) NOT NULL DEFAULT '',
    create_by   VARCHAR(64),
    update_by   VARCHAR(64),
    create_time DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS user_token (
    id          INT AUTO_INCREMENT PRIMARY KEY,
    tenant_name VARCHAR(128),
    tenant_id   INT,
    user_name   VARCHAR(128) NOT NULL,
    user_info   TEXT,
    token       VARCHAR(255) NOT NULL,
    create_by   VARCHAR(64),
    update_by   VARCHAR(64),
    create_time DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    KEY idx_user_token_token (token)
);

CREATE TABLE IF NOT EXISTS operate_log (
    id             BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_name      VARCHAR(128),
    tenant_info    TEXT,
    source         VARCHAR(64),
    app_trace_id   VARCHAR(128),
    trace_id       VARCHAR(64),
    type           VARCHAR(16),
    uri            VARCHAR(1024),
    params         MEDIUMTEXT,
    result_code    VARCHAR(32),
    result_message TEXT,
    result_data    MEDIUMTEXT,
    cost_time      BIGINT,
    request_time   DATETIME(3),
    response_time  DATETIME(3)
);

CREATE TABLE IF NOT EXISTS whitelist (
    id          INT AUTO_INCREMENT PRIMARY KEY,
    url         VARCHAR(255) NOT NULL,
    domain      VARCHAR(64)  NOT NULL,
    create_time DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    UNIQUE KEY uk_whitelist_url_domain (url, domain)
);

CREATE TABLE IF NOT EXISTS version (
    id          INT AUTO_INCREMENT PRIMARY KEY,
    version     VARCHAR(64) NOT NULL,
    create_time DATETIME    NOT NULL DEFAULT CURRENT_TIMESTAMP
);
