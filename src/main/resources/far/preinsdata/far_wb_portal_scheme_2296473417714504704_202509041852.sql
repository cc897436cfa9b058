CREATE TABLE IF NOT EXISTS t_wb_portal_scheme (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(200), fappid VARCHAR(50), fenable CHAR(1), fcontent CLOB);
DELETE FROM t_wb_portal_scheme WHERE fid = 2296473417714504704;
INSERT INTO t_wb_portal_scheme (fid, fnumber, fname, fappid, fenable) VALUES (2296473417714504704, 'far_portal_scheme', '绩效分析工作台', 'far', '1');
