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

-- wf: workflow module (workbook sheet WF): process definitions, instance variables (Java-serialised
-- WFBean blobs, read and written by WFEngine over JDBC) and their history, todos, task records, overdue triggers
CREATE TABLE IF NOT EXISTS wdk_wf_pd (
  pdid VARCHAR(200) NOT NULL,
  pdname VARCHAR(200) NULL,
  pdversion VARCHAR(10) NULL,
  cnname VARCHAR(200) NULL,
  status VARCHAR(2) NULL,
  deploymentid VARCHAR(50) NULL,
  createdt VARCHAR(19) NULL,
  wfcontent LONGTEXT NULL,
  PRIMARY KEY (pdid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS wdk_wf_var (
  piid VARCHAR(200) NOT NULL,
  pdid VARCHAR(200) NULL,
  wfbean LONGBLOB NULL,
  updatedt VARCHAR(19) NULL,
  PRIMARY KEY (piid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS wdk_wf_var_his (
  piid VARCHAR(200) NOT NULL,
  pdid VARCHAR(200) NULL,
  wfbean LONGBLOB NULL,
  updatedt VARCHAR(19) NULL,
  PRIMARY KEY (piid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS wdk_wf_todo (
  id VARCHAR(32) NOT NULL,
  pdid VARCHAR(200) NULL,
  piid VARCHAR(200) NULL,
  taskid VARCHAR(50) NULL,
  subtaskid VARCHAR(50) NULL,
  nodename VARCHAR(100) NULL,
  nodetitle VARCHAR(200) NULL,
  nodetype VARCHAR(20) NULL,
  nodepage VARCHAR(255) NULL,
  actorid VARCHAR(50) NULL,
  actortype VARCHAR(10) NULL,
  deptuuid VARCHAR(50) NULL,
  getactorid VARCHAR(50) NULL,
  sendactorid VARCHAR(50) NULL,
  agenttype VARCHAR(20) NULL,
  title VARCHAR(255) NULL,
  unitid VARCHAR(50) NULL,
  todotype VARCHAR(2) NULL,
  status VARCHAR(2) NULL,
  createdt VARCHAR(19) NULL,
  donedt VARCHAR(19) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS wdk_wf_taskrecord (
  id VARCHAR(32) NOT NULL,
  preid VARCHAR(32) NULL,
  pdid VARCHAR(200) NULL,
  piid VARCHAR(200) NULL,
  taskid VARCHAR(50) NULL,
  subtaskid VARCHAR(50) NULL,
  todoid VARCHAR(32) NULL,
  nodename VARCHAR(100) NULL,
  nodetitle VARCHAR(200) NULL,
  nodetype VARCHAR(20) NULL,
  nodepage VARCHAR(255) NULL,
  opertype VARCHAR(20) NULL,
  opercomment VARCHAR(500) NULL,
  operdt VARCHAR(19) NULL,
  actorid VARCHAR(50) NULL,
  actortype VARCHAR(10) NULL,
  deptuuid VARCHAR(50) NULL,
  agenttype VARCHAR(20) NULL,
  originactorid VARCHAR(50) NULL,
  originactortype VARCHAR(10) NULL,
  origindeptuuid VARCHAR(50) NULL,
  createactorid VARCHAR(50) NULL,
  createactortype VARCHAR(10) NULL,
  createdeptuuid VARCHAR(50) NULL,
  createdt VARCHAR(19) NULL,
  signtype VARCHAR(2) NULL,
  status VARCHAR(2) NULL,
  target VARCHAR(100) NULL,
  targetactors LONGTEXT NULL,
  taskcreatedt VARCHAR(19) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS wdk_wf_overdue (
  id VARCHAR(32) NOT NULL,
  pdid VARCHAR(200) NULL,
  piid VARCHAR(200) NULL,
  taskid VARCHAR(50) NULL,
  type VARCHAR(2) NULL,
  calendar VARCHAR(50) NULL,
  deadprocess VARCHAR(2) NULL,
  createdt VARCHAR(19) NULL,
  deadline DECIMAL(10,0) NULL,
  warnyellow DECIMAL(10,0) NULL,
  warnred DECIMAL(10,0) NULL,
  warnamount DECIMAL(10,0) NULL,
  warnperiod DECIMAL(10,0) NULL,
  warncount DECIMAL(10,0) NULL,
  periodcount DECIMAL(10,0) NULL,
  yellowcount DECIMAL(10,0) NULL,
  redcount DECIMAL(10,0) NULL,
  status VARCHAR(2) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;
