DELETE FROM t_gai_prompt WHERE fnumber = 'prompt-250908889FE724';
INSERT INTO t_gai_prompt (fid, fnumber, fname, fcontent, fenable) VALUES (2509088001, 'prompt-250908889FE724', 'GPT助手-组件转换GPT', '请把下面的组件数据写成一段披露说明文字：${input}', '0');
