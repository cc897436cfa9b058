DELETE FROM t_gai_prompt WHERE fnumber = 'prompt-250908D30F72DE';
INSERT INTO t_gai_prompt (fid, fnumber, fname, fcontent, fenable) VALUES (2509089001, 'prompt-250908D30F72DE', '组件-AI组件GPT', '请根据下面的数据集结果生成分析内容：${input}', '0');
