-- WDK schema for MariaDB (database wdk); tables match the workbook wql/WDK.xls

CREATE TABLE IF NOT EXISTS wdk_sysparam (
  pcode  VARCHAR(50)  NOT NULL,
  pvalue VARCHAR(500) NULL,
  PRIMARY KEY (pcode)
) DEFAULT CHARSET=utf8mb4;

INSERT IGNORE INTO wdk_sysparam (pcode, pvalue) VALUES ('wdk.version', '1.0.0');

-- WQL demo table (workbook table WDK_DEMO; PCODE is expanded through the module SYSPARAM)
CREATE TABLE IF NOT EXISTS wdk_demo (
  demo_id   VARCHAR(32)   NOT NULL,
  demo_name VARCHAR(100)  NULL,
  demo_qty  DECIMAL(10,0) NULL,
  pcode     VARCHAR(50)   NULL,
  PRIMARY KEY (demo_id)
) DEFAULT CHARSET=utf8mb4;

-- ons: consumed-message log of @WDKOnsConsumer listeners (BaseConsumer), mark audit trail (UWDKMARK0001)
CREATE TABLE IF NOT EXISTS wdk_ons_log (
  msg_uuid              VARCHAR(32)  NOT NULL,
  message_id            VARCHAR(100) NULL,
  topic_name            VARCHAR(100) NULL,
  producer_id           VARCHAR(100) NULL,
  producer_class        VARCHAR(255) NULL,
  consumer_id           VARCHAR(100) NULL,
  consumer_class        VARCHAR(255) NULL,
  ons_tag               VARCHAR(100) NULL,
  sharding_key          VARCHAR(100) NULL,
  ons_type              VARCHAR(20)  NULL,
  is_transation         VARCHAR(1)   NULL,
  ons_content           LONGTEXT     NULL,
  send_dt               VARCHAR(19)  NULL,
  send_result           VARCHAR(50)  NULL,
  recv_dt               VARCHAR(19)  NULL,
  recv_resp_dt          VARCHAR(19)  NULL,
  recv_resp_result      VARCHAR(50)  NULL,
  tran_recv_dt          VARCHAR(19)  NULL,
  tran_recv_resp_dt     VARCHAR(19)  NULL,
  tran_recv_resp_result VARCHAR(50)  NULL,
  PRIMARY KEY (msg_uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS wdk_mark (
  markuuid    VARCHAR(32) NOT NULL,
  marktype    VARCHAR(10) NULL,
  serialuuid  VARCHAR(100) NULL,
  direction   VARCHAR(2)  NULL,
  createdt    VARCHAR(23) NULL,
  markcontent LONGTEXT    NULL,
  PRIMARY KEY (markuuid)
) DEFAULT CHARSET=utf8mb4;
