UPDATE t_gai_prompt SET fenable = '1' WHERE fnumber IN ('prompt-2509087FCEA708', 'prompt-250908889FE724', 'prompt-250908D30F72DE');
