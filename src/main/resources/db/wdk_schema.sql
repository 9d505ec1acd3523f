-- WDK schema for MariaDB (database wdk); tables match the workbook wql/WDK.xls

CREATE TABLE IF NOT EXISTS wdk_sysparam (
  pcode  VARCHAR(50)  NOT NULL,
  pvalue VARCHAR(500) NULL,
  PRIMARY KEY (pcode)
) DEFAULT CHARSET=utf8mb4;

INSERT IGNORE INTO wdk_sysparam (pcode, pvalue) VALUES ('wdk.version', '1.0.0');
