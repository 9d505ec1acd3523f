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

-- wf engine: the live tasks of the jBPM 4 stand-in (stubs/jbpm), subtasks with their parent in
-- SUPERTASK_, read by SQL in WFEngine.subtask_getIds; the engine empties it when it starts
CREATE TABLE IF NOT EXISTS JBPM4_TASK (
  DBID_      BIGINT NOT NULL,
  SUPERTASK_ BIGINT NULL,
  PRIMARY KEY (DBID_),
  KEY IDX_JBPM4_TASK_SUPER (SUPERTASK_)
) DEFAULT CHARSET=utf8mb4;
