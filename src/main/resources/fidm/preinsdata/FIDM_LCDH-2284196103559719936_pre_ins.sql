CREATE TABLE IF NOT EXISTS t_wb_process_nav (fid BIGINT PRIMARY KEY, fschemeid BIGINT, fnumber VARCHAR(100), fname VARCHAR(200), fappid VARCHAR(50), fformid VARCHAR(100), fseq INT);
DELETE FROM t_wb_process_nav WHERE fschemeid = 2284196103559719936;
INSERT INTO t_wb_process_nav (fid, fschemeid, fnumber, fname, fappid, fformid, fseq) VALUES
(2284196103559719937, 2284196103559719936, 'fidm_model', '披露体系', 'fidm', 'fidm_model', 1),
(2284196103559719938, 2284196103559719936, 'fidm_dataset', '数据集', 'fidm', 'fidm_dataset', 2),
(2284196103559719939, 2284196103559719936, 'fidm_template', '报告模板', 'fidm', 'fidm_template', 3),
(2284196103559719940, 2284196103559719936, 'fidm_report', '我的报告', 'fidm', 'fidm_report', 4);
