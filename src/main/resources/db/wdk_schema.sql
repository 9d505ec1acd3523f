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

-- scheduler: job definitions and run log (workbook sheet SCHEDULER); the demo jobs (bootmode 1 starts them);
-- Quartz's tables (exact upper case, Quartz's own SQL) for the distributed scheduler quartzConcurrentFactoryBean
CREATE TABLE IF NOT EXISTS wdk_scheduler (
  schid       VARCHAR(50)   NOT NULL,
  module      VARCHAR(50)   NULL,
  schname     VARCHAR(100)  NULL,
  schtype     VARCHAR(1)    NULL,
  jobpath     VARCHAR(255)  NULL,
  cronexpress VARCHAR(100)  NULL,
  bootmode    VARCHAR(1)    NULL,
  bootparam   VARCHAR(500)  NULL,
  status      VARCHAR(1)    NULL,
  createdt    VARCHAR(19)   NULL,
  remark      VARCHAR(500)  NULL,
  app_id      VARCHAR(100)  NULL,
  start_dt    VARCHAR(19)   NULL,
  last_dt     VARCHAR(19)   NULL,
  run_times   DECIMAL(10,0) NULL,
  PRIMARY KEY (schid)
) DEFAULT CHARSET=utf8mb4;

INSERT IGNORE INTO wdk_scheduler (schid, module, schname, schtype, jobpath, cronexpress, bootmode, bootparam, status, createdt) VALUES
  ('NormalJobDemo', 'scheduler', '普通调度演示', '0', 'org.telnotro.module.scheduler.source.demo.NormalJobDemo', '0/3 * * * * ?', '1', '', '0', '2017-01-01 00:00:00'),
  ('ConcurrentJobDemo', 'scheduler', '分布式调度演示', '1', 'org.telnotro.module.scheduler.source.demo.ConcurrentJobDemo', '0/5 * * * * ?', '1', '', '0', '2017-01-01 00:00:01');

CREATE TABLE IF NOT EXISTS wdk_scheduler_log (
  log_uuid     VARCHAR(32)   NOT NULL,
  schid        VARCHAR(50)   NULL,
  schtype      VARCHAR(1)    NULL,
  exec_startdt VARCHAR(19)   NULL,
  exec_enddt   VARCHAR(19)   NULL,
  exec_time    DECIMAL(10,0) NULL,
  exec_host    VARCHAR(100)  NULL,
  exec_result  VARCHAR(50)   NULL,
  remark       VARCHAR(500)  NULL,
  PRIMARY KEY (log_uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS QRTZ_JOB_DETAILS (
  SCHED_NAME VARCHAR(120) NOT NULL, JOB_NAME VARCHAR(190) NOT NULL, JOB_GROUP VARCHAR(190) NOT NULL,
  DESCRIPTION VARCHAR(250) NULL, JOB_CLASS_NAME VARCHAR(250) NOT NULL, IS_DURABLE VARCHAR(1) NOT NULL,
  IS_NONCONCURRENT VARCHAR(1) NOT NULL, IS_UPDATE_DATA VARCHAR(1) NOT NULL, REQUESTS_RECOVERY VARCHAR(1) NOT NULL,
  JOB_DATA BLOB NULL,
  PRIMARY KEY (SCHED_NAME, JOB_NAME, JOB_GROUP)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS QRTZ_TRIGGERS (
  SCHED_NAME VARCHAR(120) NOT NULL, TRIGGER_NAME VARCHAR(190) NOT NULL, TRIGGER_GROUP VARCHAR(190) NOT NULL,
  JOB_NAME VARCHAR(190) NOT NULL, JOB_GROUP VARCHAR(190) NOT NULL, DESCRIPTION VARCHAR(250) NULL,
  NEXT_FIRE_TIME BIGINT(13) NULL, PREV_FIRE_TIME BIGINT(13) NULL, PRIORITY INTEGER NULL,
  TRIGGER_STATE VARCHAR(16) NOT NULL, TRIGGER_TYPE VARCHAR(8) NOT NULL, START_TIME BIGINT(13) NOT NULL,
  END_TIME BIGINT(13) NULL, CALENDAR_NAME VARCHAR(190) NULL, MISFIRE_INSTR SMALLINT(2) NULL, JOB_DATA BLOB NULL,
  PRIMARY KEY (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP),
  FOREIGN KEY (SCHED_NAME, JOB_NAME, JOB_GROUP) REFERENCES QRTZ_JOB_DETAILS (SCHED_NAME, JOB_NAME, JOB_GROUP)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS QRTZ_SIMPLE_TRIGGERS (
  SCHED_NAME VARCHAR(120) NOT NULL, TRIGGER_NAME VARCHAR(190) NOT NULL, TRIGGER_GROUP VARCHAR(190) NOT NULL,
  REPEAT_COUNT BIGINT(7) NOT NULL, REPEAT_INTERVAL BIGINT(12) NOT NULL, TIMES_TRIGGERED BIGINT(10) NOT NULL,
  PRIMARY KEY (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP),
  FOREIGN KEY (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP) REFERENCES QRTZ_TRIGGERS (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS QRTZ_CRON_TRIGGERS (
  SCHED_NAME VARCHAR(120) NOT NULL, TRIGGER_NAME VARCHAR(190) NOT NULL, TRIGGER_GROUP VARCHAR(190) NOT NULL,
  CRON_EXPRESSION VARCHAR(120) NOT NULL, TIME_ZONE_ID VARCHAR(80),
  PRIMARY KEY (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP),
  FOREIGN KEY (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP) REFERENCES QRTZ_TRIGGERS (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS QRTZ_SIMPROP_TRIGGERS (
  SCHED_NAME VARCHAR(120) NOT NULL, TRIGGER_NAME VARCHAR(190) NOT NULL, TRIGGER_GROUP VARCHAR(190) NOT NULL,
  STR_PROP_1 VARCHAR(512) NULL, STR_PROP_2 VARCHAR(512) NULL, STR_PROP_3 VARCHAR(512) NULL,
  INT_PROP_1 INT NULL, INT_PROP_2 INT NULL, LONG_PROP_1 BIGINT NULL, LONG_PROP_2 BIGINT NULL,
  DEC_PROP_1 NUMERIC(13,4) NULL, DEC_PROP_2 NUMERIC(13,4) NULL, BOOL_PROP_1 VARCHAR(1) NULL, BOOL_PROP_2 VARCHAR(1) NULL,
  PRIMARY KEY (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP),
  FOREIGN KEY (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP) REFERENCES QRTZ_TRIGGERS (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS QRTZ_BLOB_TRIGGERS (
  SCHED_NAME VARCHAR(120) NOT NULL, TRIGGER_NAME VARCHAR(190) NOT NULL, TRIGGER_GROUP VARCHAR(190) NOT NULL,
  BLOB_DATA BLOB NULL,
  PRIMARY KEY (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP),
  FOREIGN KEY (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP) REFERENCES QRTZ_TRIGGERS (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS QRTZ_CALENDARS (
  SCHED_NAME VARCHAR(120) NOT NULL, CALENDAR_NAME VARCHAR(190) NOT NULL, CALENDAR BLOB NOT NULL,
  PRIMARY KEY (SCHED_NAME, CALENDAR_NAME)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS QRTZ_PAUSED_TRIGGER_GRPS (
  SCHED_NAME VARCHAR(120) NOT NULL, TRIGGER_GROUP VARCHAR(190) NOT NULL,
  PRIMARY KEY (SCHED_NAME, TRIGGER_GROUP)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS QRTZ_FIRED_TRIGGERS (
  SCHED_NAME VARCHAR(120) NOT NULL, ENTRY_ID VARCHAR(95) NOT NULL, TRIGGER_NAME VARCHAR(190) NOT NULL,
  TRIGGER_GROUP VARCHAR(190) NOT NULL, INSTANCE_NAME VARCHAR(190) NOT NULL, FIRED_TIME BIGINT(13) NOT NULL,
  SCHED_TIME BIGINT(13) NOT NULL, PRIORITY INTEGER NOT NULL, STATE VARCHAR(16) NOT NULL, JOB_NAME VARCHAR(190) NULL,
  JOB_GROUP VARCHAR(190) NULL, IS_NONCONCURRENT VARCHAR(1) NULL, REQUESTS_RECOVERY VARCHAR(1) NULL,
  PRIMARY KEY (SCHED_NAME, ENTRY_ID)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS QRTZ_SCHEDULER_STATE (
  SCHED_NAME VARCHAR(120) NOT NULL, INSTANCE_NAME VARCHAR(190) NOT NULL,
  LAST_CHECKIN_TIME BIGINT(13) NOT NULL, CHECKIN_INTERVAL BIGINT(13) NOT NULL,
  PRIMARY KEY (SCHED_NAME, INSTANCE_NAME)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS QRTZ_LOCKS (
  SCHED_NAME VARCHAR(120) NOT NULL, LOCK_NAME VARCHAR(40) NOT NULL,
  PRIMARY KEY (SCHED_NAME, LOCK_NAME)
) ENGINE=InnoDB;

-- console: grids, accounts, menus, attachment catalog and records, print templates (workbook sheet CONSOLE)
CREATE TABLE IF NOT EXISTS wdk_grid (
  gridcode      VARCHAR(50)    NOT NULL,
  gridname      VARCHAR(100)   NULL,
  gridtype      VARCHAR(10)    NULL,
  datatype      VARCHAR(10)    NULL,
  datasource    VARCHAR(500)   NULL,
  importhandler VARCHAR(255)   NULL,
  createdt      VARCHAR(19)    NULL,
  PRIMARY KEY (gridcode)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS wdk_grid_field (
  gridcode   VARCHAR(50)    NOT NULL,
  fieldcode  VARCHAR(50)    NOT NULL,
  fieldname  VARCHAR(100)   NULL,
  width      DECIMAL(10,0)  NULL,
  align      VARCHAR(10)    NULL,
  dataformat VARCHAR(100)   NULL,
  datatype   VARCHAR(10)    NULL,
  ishidden   VARCHAR(10)    NULL,
  isfrozen   VARCHAR(10)    NULL,
  issort     VARCHAR(10)    NULL,
  ismerge    VARCHAR(10)    NULL,
  ordercode  DECIMAL(10,0)  NULL,
  parentid   VARCHAR(50)    NULL,
  PRIMARY KEY (gridcode, fieldcode)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS wdk_grid_format (
  personid   VARCHAR(50)    NOT NULL,
  gridcode   VARCHAR(50)    NOT NULL,
  fieldstyle LONGTEXT       NULL,
  createdt   VARCHAR(19)    NULL,
  PRIMARY KEY (personid, gridcode)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS wdk_account (
  account_id   VARCHAR(50)    NOT NULL,
  account_name VARCHAR(100)   NULL,
  account_pwd  VARCHAR(100)   NULL,
  org_id       VARCHAR(50)    NULL,
  appid        VARCHAR(50)    NULL,
  status       VARCHAR(1)     NULL,
  PRIMARY KEY (account_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS wdk_menu (
  menucode       VARCHAR(50)    NOT NULL,
  menuname       VARCHAR(100)   NULL,
  parentmenucode VARCHAR(50)    NULL,
  menuicon       VARCHAR(100)   NULL,
  menuurl        VARCHAR(500)   NULL,
  ordercode      DECIMAL(10,0)  NULL,
  menuparam      VARCHAR(500)   NULL,
  PRIMARY KEY (menucode)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS wdk_catalog (
  catacode       VARCHAR(50)    NOT NULL,
  filepath       VARCHAR(255)   NULL,
  ordercode      DECIMAL(10,0)  NULL,
  icon           VARCHAR(100)   NULL,
  parentcatacode VARCHAR(50)    NULL,
  createdt       VARCHAR(19)    NULL,
  remark         VARCHAR(255)   NULL,
  status         VARCHAR(1)     NULL,
  PRIMARY KEY (catacode)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS wdk_attachments (
  fileid       VARCHAR(64)    NOT NULL,
  filename     VARCHAR(255)   NULL,
  businessid   VARCHAR(64)    NULL,
  businesstype VARCHAR(50)    NULL,
  filesize     DECIMAL(10,0)  NULL,
  fileext      VARCHAR(20)    NULL,
  catacode     VARCHAR(50)    NULL,
  filepath     VARCHAR(500)   NULL,
  subcata      VARCHAR(10)    NULL,
  storagetype  VARCHAR(1)     NULL,
  personid     VARCHAR(50)    NULL,
  status       VARCHAR(1)     NULL,
  ordercode    DECIMAL(10,0)  NULL,
  createdt     VARCHAR(19)    NULL,
  PRIMARY KEY (fileid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS wdk_print_template (
  tmpl_uuid     VARCHAR(64)    NOT NULL,
  tmpl_name     VARCHAR(100)   NULL,
  tmpl_code     VARCHAR(50)    NULL,
  tmpl_content  LONGTEXT       NULL,
  tmpl_data     LONGTEXT       NULL,
  remark        VARCHAR(255)   NULL,
  paper_width   DECIMAL(18,4)  NULL,
  paper_height  DECIMAL(18,4)  NULL,
  detail_rows   DECIMAL(10,0)  NULL,
  display_order DECIMAL(10,0)  NULL,
  is_active     VARCHAR(1)     NULL,
  createdt      VARCHAR(19)    NULL,
  PRIMARY KEY (tmpl_uuid)
) DEFAULT CHARSET=utf8mb4;
INSERT IGNORE INTO wdk_account (account_id, account_name, account_pwd, org_id, appid, status)
  VALUES ('admin', 'admin', 'admin', 'org01', 'wdk', '1');

INSERT IGNORE INTO wdk_menu (menucode, menuname, parentmenucode, menuicon, menuurl, ordercode, menuparam) VALUES
  ('sys', '系统管理', '', '', '', 1, ''),
  ('sys.grid', '表格定义', 'sys', '', 'wdk?action=wdk.pub&method=grid_load', 10, ''),
  ('sys.gridfield', '表格字段', 'sys', '', 'wdk?action=wdk.pub&method=gridfield_load', 20, '');

INSERT IGNORE INTO wdk_catalog (catacode, filepath, ordercode, icon, parentcatacode, createdt, remark, status) VALUES
  ('default', 'default', 1, '', '', '2026-01-01 00:00:00', '缺省目录', '1'),
  ('temp', 'temp', 2, '', '', '2026-01-01 00:00:00', '临时文件（Excel 读取）', '1');

-- the grid of grid definitions (its data: service.wdk.pub gridLoad, field rows)
INSERT IGNORE INTO wdk_grid (gridcode, gridname, gridtype, datatype, datasource, importhandler, createdt)
  VALUES ('WDK_GRID', '表格定义', '1', '0', 'wdk?action=wdk.pub&method=grid_load', '', '2026-01-01 00:00:00');

INSERT IGNORE INTO wdk_grid_field (gridcode, fieldcode, fieldname, width, align, dataformat, datatype,
  ishidden, isfrozen, issort, ismerge, ordercode, parentid) VALUES
  ('WDK_GRID', 'gridcode', '表格编码', 150, 'left', '', '', '0', '1', '1', '0', 1, ''),
  ('WDK_GRID', 'gridname', '表格名称', 200, 'left', '', '', '0', '0', '1', '0', 2, ''),
  ('WDK_GRID', 'datatype', '数据类型', 80, 'center', '', '', '0', '0', '0', '0', 3, '');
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

-- sso: applications registered with the oauth2 server (workbook sheet SSO); this app's own key and secret
-- (access.app.key / access.app.secret)
CREATE TABLE IF NOT EXISTS wdk_oauth_app (
  app_key    VARCHAR(50)  NOT NULL,
  app_secret VARCHAR(100) NULL,
  app_name   VARCHAR(100) NULL,
  PRIMARY KEY (app_key)
) DEFAULT CHARSET=utf8mb4;

INSERT IGNORE INTO wdk_oauth_app (app_key, app_secret, app_name) VALUES ('wdk', 'wdk-secret', 'WDK');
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
