CREATE TABLE IF NOT EXISTS t_wb_process_nav (fid BIGINT PRIMARY KEY, fschemeid BIGINT, fnumber VARCHAR(100), fname VARCHAR(200), fappid VARCHAR(50), fformid VARCHAR(100), fseq INT);
DELETE FROM t_wb_process_nav WHERE fschemeid = 2284208594348147712;
INSERT INTO t_wb_process_nav (fid, fschemeid, fnumber, fname, fappid, fformid, fseq) VALUES
(2284208594348147713, 2284208594348147712, 'far_model', '分析体系', 'far', 'fidm_model', 1),
(2284208594348147714, 2284208594348147712, 'far_dataset', '数据集', 'far', 'fidm_dataset', 2),
(2284208594348147715, 2284208594348147712, 'far_analysis_list', '分析设计', 'far', 'far_analysis_list', 3),
(2284208594348147716, 2284208594348147712, 'far_myanalysis', '我的分析', 'far', 'far_themeanalysis', 4);
