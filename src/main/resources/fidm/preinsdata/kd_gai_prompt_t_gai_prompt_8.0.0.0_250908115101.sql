DELETE FROM t_gai_prompt WHERE fnumber = 'prompt-2509087FCEA708';
INSERT INTO t_gai_prompt (fid, fnumber, fname, fcontent, fenable) VALUES (2509087001, 'prompt-2509087FCEA708', 'GPT助手-语言风格GPT', '请按照指定的语言风格改写下面的披露文字，保持数据和事实不变：${input}', '0');
