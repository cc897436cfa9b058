/*
 * Translates a dataset formula's filter parameter into a dataset definition, and back again.
 * process checks that the parameter is quoted, strips the quotes and lets the subclass fill
 * colsMapInfo through initColsInfo. It then splits the text into prefix-to-suffix chunks and
 * routes each chunk to either a property column with conditions or an expression term. The results
 * are written into the dto's expression, tempExpression and data JSON. toFormulaString rebuilds
 * the formula text from those same dto fields, so the two directions share one syntax.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.abscommon;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.util.CollectionUtils;
import kd.epm.far.business.common.dataset.dto.ColumnTypeEnum;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetFilterVo;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.common.dataset.formulaengine.dto.ColTypeEnum;
import kd.epm.far.business.common.dataset.formulaengine.dto.ColumnInfoVo;
import kd.epm.far.business.common.dataset.formulaengine.exception.FormulaError;
import kd.epm.far.business.common.dataset.formulaengine.exception.InvalidFormulaException;
import kd.epm.far.business.common.dataset.formulaengine.util.QCPUtils;
import kd.epm.far.common.common.Pair;

public abstract class FilterProcessor implements IParamProcessor {

    /**
     * 以前缀为key的列信息集合
     */
    public Map<String, ColumnInfoVo> colsMapInfo = new HashMap<>(12);
    /**
     * Source marker for added-value measure columns. getDatasetPropertyVo writes it and
     * buildFormulaFilters tests it to pick the unbracketed form.
     */
    public static final String EXTEND = "extend";
    /**
     * Source marker that getDatasetPropertyVo gives to linked (ISC) columns.
     */
    public static final String METADATA = "metadata";

    @Override
    public void process(String param, DatasetDto dto) {
        // The quote check must run before the quotes are stripped. initColsInfo must fill
        // colsMapInfo before any chunk is checked or built, because buildFilters resolves every
        // prefix through that map.
        beforeCheck(param);
        String newParams = removeDoubleQuotes(param);
        initColsInfo(dto);
        Map<String, String> filterChunks = resolveFilterChunks(newParams);

        // Hook for subclasses; the default does nothing, so unchecked chunks go straight to
        // buildFilters.
        checkFilterChunks(filterChunks, dto);

        buildFilters(filterChunks, dto);
    }

    @Override
    public void toFormulaString(List<String> formulaParams, DatasetDto dto) {
        // colsMapInfo is needed here too, because buildFormulaFilters maps a column's source back
        // to its short number.
        initColsInfo(dto);
        buildFormulaFilters(formulaParams, dto);
    }

    /**
     * 将数据集中的表达式与属性列过滤还原成公式参数
     *  增值字段：字段.{过滤} 或 字段.*
     *  属性字段：[属性.字段].{过滤} 或 [属性.字段].*
     *
     * @param formulaParams 用于保存公式中的数据集相关配置
     */
    protected void buildFormulaFilters(List<String> formulaParams, DatasetDto dto) {
        // The expression part comes first, then one term per stored property column, all joined by
        // commas and wrapped in quotes by addFormulaParams.
        StringBuilder sb = new StringBuilder();

        sb.append(fromDtoToFormulaExpression(dto));
        DatasetDataVo dataSetDataVoByDto = getDataSetDataVoByDto(dto);
        // With no data JSON or no columns, only the expression part is emitted.
        if (dataSetDataVoByDto == null) {
            addFormulaParams(formulaParams, sb.toString());
            return;
        }
        List<DatasetPropertyVo> columns = dataSetDataVoByDto.getColumns();
        if (CollectionUtils.isEmpty(columns)) {
            addFormulaParams(formulaParams, sb.toString());
            return;
        }
        for (DatasetPropertyVo column : columns) {
            // The comma is added before the column is examined.
            if (sb.length() > 0) {
                sb.append(",");
            }
            String shortNumber = null;
            String number = column.getNumber();
            String source = column.getSource();
            List<DatasetFilterVo> filters = column.getFilters();
            // 如果是增值字段
            if (EXTEND.equals(source) && ColumnTypeEnum.MEASURE.getCode() == column.getType().intValue()) {
                // Added-value measures are written by their own number, e.g. amt gives "amt.".
                // This mirrors the DIM_EX and FMONEY branches of getDatasetPropertyVo, which set
                // source extend, type measure and number p1.
                shortNumber = number;
                // 增值字段
                sb.append(shortNumber).append(".");
            } else {
                // 查询出对应的属性字段的短编码
                Optional<ColumnInfoVo> first = colsMapInfo.values().stream().filter(v -> source.equals(v.getNumber())).findFirst();
                // The DIM branch of getDatasetPropertyVo stores the column info's number as the
                // source, so matching on that number recovers the short prefix used in the
                // formula.
                if (first.isPresent()) {
                    ColumnInfoVo columnInfoVo = first.get();
                    shortNumber = columnInfoVo.getShortNumber();
                }
                // A column whose source matches no known column info is left out of the formula.
                if (StringUtils.isEmpty(shortNumber)) {
                    continue;
                }
                // 属性字段：属性.字段
                sb.append("[").append(shortNumber).append(".").append(number).append("].");
            }

            // A column without conditions is written as "*". This matches handleConditions, where
            // "*" is a system key and yields no conditions.
            if (filters.isEmpty()) {
                sb.append("*");
                continue;
            }

            sb.append("{");
            int index = 0;
            for (DatasetFilterVo filter : filters) {
                // Each condition is the sign from QCPUtils.getSignByKd followed by the value; e.g.
                // sign > with value 100 gives ">100", and two such conditions give "{>100,<=200}".
                String signByKd = QCPUtils.getSignByKd(filter.getCondition());
                String ms = signByKd + filter.getValue();
                sb.append(ms);
                if (index < filters.size() - 1) {
                    sb.append(",");
                }
                index++;
            }
            sb.append("}");
        }
        addFormulaParams(formulaParams, sb.toString());

    }

    /**
     * Returns null when the dto has no data JSON; otherwise fastjson parses it into a
     * DatasetDataVo.
     */
    public static DatasetDataVo getDataSetDataVoByDto(DatasetDto dto) {
        DatasetDataVo datasetDataVo = null;
        String data = dto.getData();
        if(StringUtils.isEmpty(data)) {
            return null;
        }
        datasetDataVo = JSONObject.parseObject(data, new TypeReference<DatasetDataVo>() {
        });
        return datasetDataVo;
    }

    /**
     * 初始化当前数据集的列信息
     * @param dto
     */
    public abstract void initColsInfo(DatasetDto dto) ;

    /**
     * 根据过滤分块结果构建数据集的表达式和属性列
     */
    public void buildFilters(Map<String, String> filters, DatasetDto dto) {
        // Property chunks collect into a fresh column list, and expression chunks append
        // "prefix.suffix," terms to sb. The dto's expression, tempExpression and data are then
        // replaced, not merged.
        StringBuilder sb = new StringBuilder();
        DatasetDataVo datasetDataVo = new DatasetDataVo();

        List<DatasetPropertyVo> propertyVos = new ArrayList<>();
        // filters is a HashMap from resolveFilterChunks, so terms come out in hash order, not
        // formula order.
        for (Map.Entry<String, String> entry: filters.entrySet()) {
            String sourcePrefix = entry.getKey();
            String sourceSuffix = entry.getValue();

            Pair<String, String> propertyPrefix = getPropertyPrefix(sourcePrefix);
            // 校验第一段过滤中的前缀是否都在当前数据集中，否则是无效的
            ColumnInfoVo columnInfoVo = this.colsMapInfo.get(propertyPrefix.p1);
            // A prefix whose first part is not a column of this dataset makes the whole formula
            // invalid (CODE_209).
            if (columnInfoVo != null) {
                // 属性和表达式分流
                if (isProperty(sourcePrefix, columnInfoVo)) {
                    buildProperty(propertyVos, sourceSuffix, propertyPrefix);
                } else {
                    buildExpression(sb, sourcePrefix, sourceSuffix);
                }
            } else {
                throw new InvalidFormulaException(FormulaError.CODE_209.getCode(), String.format(FormulaError.CODE_209.getMsg(), propertyPrefix.p1, propertyPrefix.p2));
            }
        }
        // Strips the comma left by the last buildExpression term; e.g. "a.$All,b.x," becomes
        // "a.$All,b.x".
        String expression = sb.toString().replaceAll(",$", "");
        datasetDataVo.setColumns(propertyVos);
        dto.setExpression(expression);
        dto.setTempExpression(expression);
        dto.setData(JSON.toJSONString(datasetDataVo));
        // The hook runs last, so a subclass sees the dto already filled.
        exFillData(dto);
    }

    protected void buildExpression(StringBuilder sb, String sourcePrefix, String sourceSuffix) {
        // The prefix is decoded (brackets, escapes and system characters removed) and the suffix
        // has its top-level commas turned into semicolons. e.g. prefix a with suffix * gives
        // "a.$All,", and suffix {x,y} gives "a.{x;y},".
        String handlePrefix = getDecodeStr(sourcePrefix);
        String handleSuffix = handleExpression(sourceSuffix);
        // If either side decodes to nothing, no term is written.
        if (!handlePrefix.isEmpty() && !handleSuffix.isEmpty()) {
            // 触发字段.$All, 或者 触发字段.字段
            sb.append(handlePrefix).append(".").append("*".equals(handleSuffix) ? "$All" : handleSuffix).append(",");
        }
    }

    protected void buildProperty(List<DatasetPropertyVo> vos, String sourceSuffix, Pair<String, String> propertyPrefix) {
        // 设置列
        DatasetPropertyVo datasetPropertyVo = getDatasetPropertyVo(propertyPrefix);
        // 设置过滤条件
        List<DatasetFilterVo> filterVos = getDatasetFilterVos(sourceSuffix);
        // Each property chunk becomes one column that carries all of its conditions.
        datasetPropertyVo.setFilters(filterVos);
        vos.add(datasetPropertyVo);
    }

    /**
     * Extension hook, empty by default.
     */
    protected void exFillData(DatasetDto dto) {}

    protected List<DatasetFilterVo> getDatasetFilterVos(String sourceSuffix) {
        // Conditions with an empty value are skipped; e.g. suffix * gives no conditions and
        // therefore an empty filter list.
        List<DatasetFilterVo> filterVos = new ArrayList<>(12);

        List<Pair<String, String>> conditions = handleConditions(sourceSuffix);
        for (Pair<String, String> v : conditions) {
            // p1 是过滤值，p2 是比较符
            if (!StringUtils.isEmpty(v.p1)) {
                // A value without an operator, e.g. {100}, is rejected with CODE_210.
                if (StringUtils.isEmpty(v.p2)) {
                    throw new InvalidFormulaException(FormulaError.CODE_210.getCode(), String.format(FormulaError.CODE_210.getMsg(), v.p1, sourceSuffix));
                }
                filterVos.add(new DatasetFilterVo(v.p2, v.p1));
            }
        }
        return filterVos;
    }

    protected DatasetPropertyVo getDatasetPropertyVo(Pair<String, String> propertyPrefix) {
        // propertyPrefix，里面的 p1 是前缀，p2 是字段
        DatasetPropertyVo datasetPropertyVo = new DatasetPropertyVo();
        // The column type (custom) decides which fields are set, and any other type returns an
        // empty column. The map lookup cannot return null here because buildFilters has already
        // checked the prefix.
        if (ColTypeEnum.DIM.getType().equals(this.colsMapInfo.get(propertyPrefix.p1).getCustom())) {
            datasetPropertyVo.setNumber(propertyPrefix.p2);
            datasetPropertyVo.setType(getColumnTypeCode(propertyPrefix));
            datasetPropertyVo.setSource(this.colsMapInfo.get(propertyPrefix.p1).getNumber());
        } else if(ColTypeEnum.DIM_EX.getType().equals(this.colsMapInfo.get(propertyPrefix.p1).getCustom())) { // 增值字段属性
            // Added-value field: the prefix itself is id and number, marked as a measure from the
            // extend source.
            datasetPropertyVo.setId(propertyPrefix.p1);
            datasetPropertyVo.setNumber(propertyPrefix.p1);
            datasetPropertyVo.setType(ColumnTypeEnum.MEASURE.getCode());
            datasetPropertyVo.setSource(EXTEND);
        } else if(ColTypeEnum.ISC.getType().equals(this.colsMapInfo.get(propertyPrefix.p1).getCustom())) { // 联动字段属性
            // Linked field: the prefix becomes id, name and number, with the metadata source.
            datasetPropertyVo.setId(propertyPrefix.p1);
            datasetPropertyVo.setName(propertyPrefix.p1);
            datasetPropertyVo.setNumber(propertyPrefix.p1);
            datasetPropertyVo.setSource(METADATA);
        } else if (ColTypeEnum.FMONEY.getType().equals(this.colsMapInfo.get(propertyPrefix.p1).getCustom())) {
            datasetPropertyVo.setId(propertyPrefix.p1);
            datasetPropertyVo.setNumber(propertyPrefix.p1);
            datasetPropertyVo.setType(ColumnTypeEnum.MEASURE.getCode());
            // The measure gets a fixed localized display name.
            datasetPropertyVo.setName(ResManager.loadKDString("度量值","DatasetUtil_3","epm-far-business",new Object[0]));
            datasetPropertyVo.setSource(EXTEND);
        }
        return datasetPropertyVo;
    }

    public Integer getColumnTypeCode(Pair<String, String> propertyPrefix) {
        // The comparison ignores case, so Name, NUMBER and number all count as fixed columns; any
        // other field is an attribute column.
        if ("name".equals(propertyPrefix.p2.toLowerCase(Locale.ENGLISH))
                || "number".equals(propertyPrefix.p2.toLowerCase(Locale.ENGLISH))
        ) {

            return ColumnTypeEnum.FIXED_COLUMN.getCode();
        }

        return ColumnTypeEnum.ATTRIBUTE_COLUMN.getCode();
    }

    /**
     * 校验条件块片段中的值正确性，默认不做校验
     *
     * @param filterChunks 块片段
     */
    public void checkFilterChunks(Map<String, String> filterChunks, DatasetDto dto) {
    }

    /**
     * 解析分区前缀或后缀中的值,去掉首尾方括号，处理转义字符并去除系统字符
     *
     * @param key 分区中的前缀或后缀
     * @return 值
     */
    public String getDecodeStr(String key) {
        // 去掉首尾的括号
        String removeSquareBrackets = removeSquareBrackets(key);
        // e.g. [a\.b.c]: the brackets are stripped, the escaped dot is kept and the bare dot is
        // dropped, giving "a.bc".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < removeSquareBrackets.length(); i++) {
            char c = removeSquareBrackets.charAt(i);
            // A backslash at the very end has nothing to escape and is kept as a normal character.
            if (c == '\\' && i < removeSquareBrackets.length() - 1) {
                // 添加下一个字符且位置移动
                i += 1;
                sb.append(removeSquareBrackets.charAt(i));
            } else if (!SYSTEM_KEYS.contains(String.valueOf(c))){
                sb.append(removeSquareBrackets.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * 移除首尾的方括号
     *
     * @param key 去除
     * @return 处理结果
     */
    public String removeSquareBrackets(String key) {
        // The leading [ and the trailing ] are removed independently, so "[a" becomes "a".
        return key.replaceAll("^\\[|\\]$", "");
    }

    /**
     * 是否首尾包含方括号
     *
     * @param key 目标
     * @return 判断结果
     */
    public boolean hasSquareBrackets(String key) {
        // Escapes are not examined; only the first and last characters count.
        return key.startsWith("[") && key.endsWith("]");
    }

    /**
     * 判断前缀是否按属性处理：
     * 首尾为方括号且其中含有未转义的"."，或列类型为 2~6 时为属性，否则为表达式
     *
     * @param key 目标
     * @return 比对结果
     */
    public boolean isProperty(String key, ColumnInfoVo columnInfoVo) {
        // Escaped characters are skipped, so [x\.y] does not count as a property by its dot and
        // falls through to the column-type check.
        if (key.startsWith("[") && key.endsWith("]")) {
            for (int i = 0; i < key.length(); i++) {
                char c = key.charAt(i);
                if (c == '\\') {
                    i += 1;
                } else if (c == '.') {
                    return true;
                }
            }
        }
        // Column types 2 to 6 are always treated as properties, whatever the shape of the prefix.
        if (!columnInfoVo.getCustom().equals("2") && !columnInfoVo.getCustom().equals("3")
                && !columnInfoVo.getCustom().equals("4") && !columnInfoVo.getCustom().equals("5")
                && !"6".equals(columnInfoVo.getCustom())) {
            return false;
        }
        return true;
    }

    /**
     * 解析分区前缀
     * 方括号内第一个"."之前的内容为 p1，其后内容为 p2；没有"."时 p1 与 p2 相同
     *
     * @param key 分区中的前缀
     * @return 值
     */
    protected Pair<String, String> getPropertyPrefix(String key) {
        // Escaped characters are added unescaped, brackets switch inSQ, and other system
        // characters are dropped. Each dot inside brackets sets preDimNum to all the text so far,
        // and the dot itself is not kept. e.g. [x.y] gives (x, y), while [a.b.c] gives (ab, c).
        String preDimNum = "";
        String tailFields = "";
        boolean inSQ = false;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '\\' && i < key.length() - 1) {
                i += 1;
                sb.append(key.charAt(i));
            } else if (c == '[') {
                inSQ = true;
            } else if (c == ']') {
                inSQ = false;
            } else if (c == '.' && inSQ) {
                preDimNum = sb.toString();
            } else if (!SYSTEM_KEYS.contains(String.valueOf(c))) {
                sb.append(key.charAt(i));
            }
        }

        // p2 is whatever follows the p1 text in the collected characters.
        if (sb.length() > preDimNum.length()) {
            tailFields = sb.toString().substring(preDimNum.length());
        }

        // Without a bracketed dot, p1 copies p2, e.g. abc gives (abc, abc) and [x] gives (x, x).
        if (StringUtils.isEmpty(preDimNum)) {
            preDimNum = tailFields;
        }

        return new Pair<>(preDimNum, tailFields);
    }

    /**
     * Drops unescaped brackets and unescapes everything else, e.g. "[a.b.c],[d.e]" gives
     * "a.b.c,d.e".
     */
    public String getExFields(String key) {
        // [属性字段.字段1.字段2] , [属性字段.字段3.字段4]
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '\\' && i < key.length() - 1) {
                i += 1;
                sb.append(key.charAt(i));
            } else if (c == '[' || c == ']'){
                continue;
            } else {
                sb.append(key.charAt(i));
            }
        }
        // 属性字段.字段1.字段2 , 属性字段.字段3.字段4
        return sb.toString();
    }

    /**
     * 将过滤条件按照逗号分块整理出来，
     * 分块结果存入到map当中，
     * key = 以分区前缀来作为key值,
     * value = 后缀是一个多个过滤条件字符串
     * <p>
     * 考虑到过滤条件的Value值和列名也有可能存在逗号，需要对逗号转义；方括号也需要对值进行判断匹配
     */
    public Map<String, String> resolveFilterChunks(String filterStr) {
        // 移除首尾双引号
        String realFilterStr = filterStr.replaceAll("^\"|\"$", "");
        // e.g. "a.b,[x.y].{=1,>2}" gives a→b and [x.y]→{=1,>2}. Dots and commas inside [] or {}
        // stay part of the chunk. A repeated prefix keeps only its last suffix.
        Map<String, String> chunkMaps = new HashMap<>(12);

        char[] charArray = realFilterStr.toCharArray();
        int len = charArray.length;
        // 当前分块的临时内容
        StringBuilder sb = new StringBuilder();
        // 整个存放前缀
        StringBuilder head = new StringBuilder();
        // 整个存放后缀
        StringBuilder tail = new StringBuilder();
        // 遇到"["、"]"表示处于包裹中
        boolean inSquareBrackets = false;
        // 遇到"{"、"}"表示处于包裹中
        boolean inCurlyBraces = false;
        for (int i = 0; i < len; i++) {
            char c = charArray[i];
            // The backslash is kept together with the escaped character, so the later decoders can
            // still tell escaped characters from real ones.
            if (c == '\\' && i < len - 1) {
                sb.append(c);
                // 添加下一个字符且位置移动
                sb.append(charArray[++i]);
            } else if (c == '{') {
                sb.append(c);
                inCurlyBraces = true;
            } else if (c == '}') {
                sb.append(c);
                inCurlyBraces = false;
            } else if (c == '[') {
                sb.append(c);
                inSquareBrackets = true;
            } else if (c == ']') {
                sb.append(c);
                inSquareBrackets = false;
            } else if (c == '.' && !inCurlyBraces && !inSquareBrackets) {
                // A top-level dot marks everything collected so far as the prefix. The dot itself
                // is not added to sb, so the suffix is sb minus the head's length.
                head.append(sb);
            } else if (c == ',' && !inCurlyBraces && !inSquareBrackets) {
                // 遇到","，将分开的过滤条件放进去
                boolean notEmpty = head.length() > 0;
                // A chunk without a top-level dot is stored under its whole text with an empty
                // suffix.
                chunkMaps.put(notEmpty ? head.toString() : sb.toString()
                        , notEmpty ? tail.append(sb.toString().substring(head.toString().length())).toString() : tail.toString());
                // 将上一次收集的统计数据清空
                sb.setLength(0);
                head.setLength(0);
                tail.setLength(0);
            } else {
                sb.append(c);
            }
        }

        // Flushes the final chunk, which has no trailing comma.
        if (sb.length() > 0) {
            boolean notEmpty = head.length() > 0;
            chunkMaps.put(notEmpty ? head.toString() : sb.toString()
                    , notEmpty ? tail.append(sb.toString().substring(head.toString().length())).toString(): tail.toString());
        }
        return chunkMaps;
    }


    /**
     * 前缀类型：首尾为方括号且含有未转义的点为 1，首尾为方括号但不含点为 2，其余为 3
     * @param prefix
     * @return String 1、2 或 3
     */
    public String prefixType(String prefix) {
        // e.g. [a.b] gives 1, [a] and [a\.b] give 2, and a.b gives 3.
        if (prefix.startsWith("[") && prefix.endsWith("]")) {
            for (int i = 0; i < prefix.length(); i++) {
                char c = prefix.charAt(i);
                if (c == '\\') {
                    i += 1;
                } else if (c == '.') {
                    return "1";
                }
            }
            return "2";
        } else {
            return "3";
        }
    }

    /**
     * 处理条件
     * */
    public List<Pair<String, String>> handleConditions(String suffix) {
        // 过滤分块的后缀，形如 {条件1,条件2} 或单个条件
        StringBuilder sb = new StringBuilder();
        // e.g. {=1,>=2} gives (1, sign of =) and (2, sign of >=), with the sign from
        // QCPUtils.getSigns. The braces only switch the inside flag and are not copied.
        List<Pair<String, String>> filters = new ArrayList<>(12);

        // 在大括号内
        boolean inSquareBrackets = false;
        // 检查是否是单体过滤，如果不是，后缀是{=110,>100}形式时，操作符都要在大括号中，不在大括号中的逗号不算分隔符。
        boolean singleFilters = true;
        // Only a suffix that both starts with { and ends with } is treated as a list; anything
        // else is a single condition.
        if (suffix.startsWith("{") && suffix.endsWith("}")) {
            singleFilters = false;
        }
        // 存放操作符
        String calType = "";

        for (int i = 0; i < suffix.length(); i++) {
            char c = suffix.charAt(i);
            if (c == '\\' && i < suffix.length() - 1) {
                // 添加下一个字符且位置移动
                sb.append(suffix.charAt(++i));
                continue;
            }

            if (c == '{') {
                inSquareBrackets = true;
                continue;
            }

            if (c == '}') {
                inSquareBrackets = false;
                continue;
            }
            // 操作符，两个连续的操作符需校验组合是否合法
            if (OPERATOR_KEYS.contains(String.valueOf(c)) && (inSquareBrackets || singleFilters)) {
                calType = String.valueOf(c);
                // Two operator characters in a row are joined into one operator after
                // checkNextOperateKey approves them, and the index skips the second.
                if (i < suffix.length() - 1 && OPERATOR_KEYS.contains(String.valueOf(suffix.charAt(i + 1)))) {
                    checkNextOperateKey(String.valueOf(c), String.valueOf(suffix.charAt(i + 1)));
                    calType += String.valueOf(suffix.charAt(++i));
                }
                continue;
            }

            // Inside braces a comma ends the current condition, and the operator is reset for the
            // next one.
            if (c == ',' && inSquareBrackets) {
                filters.add(new Pair<>(sb.toString(), QCPUtils.getSigns(calType)));
                // 重置操作符
                calType = "";
                sb.setLength(0);
                continue;
            }

            // Outside braces a comma is a system key and is dropped, so "=1,2" reads as the single
            // value 12.
            if (!SYSTEM_KEYS.contains(String.valueOf(c))) {
                // 排除系统字符
                sb.append(c);
            }
        }

        if (sb.length() > 0) {
            // 最后一个条件
            filters.add(new Pair<>(sb.toString(), QCPUtils.getSigns(calType)));
        }
        return filters;
    }

    protected void checkNextOperateKey(String pre, String next) {
        // e.g. == or == fails the equality test and =< is not a listed operator, so both throw;
        // <>, >= and <= pass.
        if (StringUtils.equals(pre, next)) {
            throw new InvalidFormulaException(FormulaError.CODE_210.getCode(), String.format(FormulaError.CODE_210.getMsg(), pre+next, pre+next));
        }
        if (!OPERATOR_KEYS.contains(pre+next)) {
            throw new InvalidFormulaException(FormulaError.CODE_210.getCode(), String.format(FormulaError.CODE_210.getMsg(), pre+next, pre+next));
        }
    }

    public String handleExpression(String suffix) {
        // 过滤分块的后缀，方括号外的逗号替换为分号
        StringBuilder sb = new StringBuilder();

        // e.g. suffix {a,b} becomes {a;b}, and [x,y] loses its brackets but keeps its comma: x,y.
        boolean inSquareBrackets = false;
        for (int i = 0; i < suffix.length(); i++) {
            char c = suffix.charAt(i);
            if (c == '\\' && i < suffix.length() - 1) {
                // 添加下一个字符且位置移动
                sb.append(suffix.charAt(++i));
                continue;
            }
            if (c == '[') {
                inSquareBrackets = true;
                continue;
            }
            if (c == ']') {
                inSquareBrackets = false;
                continue;
            }
            if (c == ',' && !inSquareBrackets) {
                // Top-level commas become semicolons so the comma-joined expression can later be
                // split back into terms; fromDtoToFormulaExpression restores them.
                sb.append(';');
                continue;
            }
            sb.append(c);
        }

        return sb.toString();
    }

    /**
     * 将表达式收集整理成公式所需格式
     *
     * 维度1.[属性1],维度2.[属性2] 或 维度1.* ,维度2.[属性]
     * */
    public String fromDtoToFormulaExpression(DatasetDto dto) {
        // tempExpression is preferred, and expression is used only when the temp one is empty.
        String expression = StringUtils.isEmpty(dto.getTempExpression()) ? dto.getExpression() : dto.getTempExpression();
        if (StringUtils.isEmpty(expression)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        String[] split = expression.split(",");
        for (String s : split) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            // Only the first dot splits, so the dimension keeps the whole remainder as its tail.
            String[] chunks = s.split("\\.", 2);
            if (chunks.length == 2) {
                String head = chunks[0];
                String tail = chunks[1];
                // Braced condition tails are copied unchanged.
                if (tail.startsWith("{") || tail.endsWith("}")) {
                    sb.append(s);
                } else {
                    // A tail that still has a dot is bracketed, e.g. dim.attr.sub becomes
                    // dim.[attr.sub].
                    if (tail.contains(".")) {
                        sb.append(head).append(".").append("[").append(tail).append("]");
                    } else {
                        sb.append(s);
                    }
                }
            }
        }

        // e.g. "a.$All,b.{x;y}" becomes "a.*,b.{x,y}", undoing buildExpression's $All and
        // semicolons.
        String toString = sb.toString().replaceAll("\\$ALL|\\$All|\\$all","*").replaceAll(";", ",");

        return toString;
    }
}
