CREATE TABLE IF NOT EXISTS t_wb_portal_scheme (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(200), fappid VARCHAR(50), fenable CHAR(1), fcontent CLOB);
DELETE FROM t_wb_portal_scheme WHERE fid = 1514392304159384576;
INSERT INTO t_wb_portal_scheme (fid, fnumber, fname, fappid, fenable) VALUES (1514392304159384576, 'fidm_portal_scheme', '披露管理工作台', 'fidm', '1');
