/*
 * Turns a table module's JSON settings and its dataset rows into a Word table node and, when the
 * module asks for text display, a single text run built from that table. createTable first splits
 * the configured columns into money and non-money keys and writes them into the module's
 * specialMap before fetching the dataset. It then builds the table through createTableNode, which
 * takes cell contents from getCellData and column widths from getColWidths. Both helpers filter
 * columns with the same show rules, so each row array has as many cells as there are widths. The
 * results are stored as JSON strings under tableNode and displayTextNode, and createWordNode later
 * reads them back by those keys, preferring the text form.
 */
package kd.epm.far.business.fidm.module.calculate.table;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.filter.DatasetFilterHelper;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.module.calculate.CalculateHelper;
import kd.epm.far.business.fidm.module.calculate.ModuleDataGeneralHelper;
import kd.epm.far.business.fidm.module.calculate.dto.ModuleCommonInput;
import kd.epm.far.business.fidm.module.calculate.table.dto.TableCalCellData;
import kd.epm.far.business.fidm.module.calculate.var.VarHelper;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordParagraphNode;
import kd.epm.far.business.fidm.word.dto.WordTableCellNode;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.dto.WordTableRowNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;
import kd.epm.far.business.fidm.word.helper.WordNodeJsonHelper;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

import org.apache.poi.xwpf.usermodel.ParagraphAlignment;

public class TableHelper {
    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(TableHelper.class);
    public final static String LineNumberId = "100000000";

    /**
     * 创建列表
     */
    public static JSONObject createTable(
            ModelDisplayInfoEx modelDisplayInfoEx,
            Long chapterId,
            List<DimensionInfo> dimDefaultMembers,
            JSONObject moduleProperties) {

        // Wraps the display model's id, the chapter and the model itself into the common input, so
        // both entry points share the overload below.
        ModuleCommonInput moduleCommonInput = new ModuleCommonInput();
        moduleCommonInput.setDmModelId(modelDisplayInfoEx.getModelDisplayInfo().getId());
        moduleCommonInput.setChapterId(chapterId);
        moduleCommonInput.setModelDisplayInfoEx(modelDisplayInfoEx);
        return createTable(moduleCommonInput, dimDefaultMembers, moduleProperties);
    }


    /**
     * 创建列表
     */
    public static JSONObject createTable(
            ModuleCommonInput moduleCommonInput,
            List<DimensionInfo> dimDefaultMembers,
            JSONObject moduleProperties) {
        String msg = "";
        String moduleName = moduleProperties.getString("name");
        //数据集ID
        long moduleId = DisclosureJsonHelper.getValue(moduleProperties, "dataset", "id", 0L);
        //金额类型的字段
        Set<String> moneyKeySet = DatasetFilterHelper.getMoneyKeySet(moduleCommonInput.getDmModelId(), moduleId);

        //填入列属性
        JSONArray tableProperty = DisclosureJsonHelper.getJSONArray(moduleProperties, "table", "property");
        // The array has a slot for every configured column and is trimmed to the non-money
        // columns before it is stored.
        String[] fields = new String[tableProperty.size()];
        // index counts the stored non-money columns and becomes the length of the fields array
        // copied into specialMap.
        int index = 0;
        List<String> moneyList = new ArrayList<>(2);
        for (Object columnObject : tableProperty) {
            JSONObject column = (JSONObject) columnObject;
            String columnName = column.getString("column");
            // A money column listed twice is kept once in moneyList; non-money duplicates are not
            // filtered and appear twice in fields.
            if (moneyList.contains(columnName)) {
                continue;
            }
            // Columns whose key is in the dataset's money key set go to the y list instead of
            // fields, so for columns a, m, b with m a money key, y is [m] and fields is [a, b].
            if (moneyKeySet.contains(columnName)) {
                moneyList.add(columnName);
                continue;
            }
            if (fields.length <= index) {
                msg = String.format(ResManager.loadKDString("列%1$s不存在，请检查。", "ModuleDataGeneralHelper_28", "epm-far-business", new Object[]{}), columnName);
                throw new KDBizException(msg);
            }
            fields[index] = columnName;
            index++;
        }
        // The specialMap must exist because the column split is written into it before
        // getDataSetInfo runs, and that call receives the same moduleProperties object.
        JSONObject specialMap = moduleProperties.getJSONObject("specialMap");
        if (specialMap == null) {
            msg = String.format(ResManager.loadKDString("%s：组件数据格式等设置不存在。", "ModuleDataGeneralHelper_7", "epm-far-business", new Object[]{}), moduleName);
            throw new KDBizException(msg);
        }
        // The y entry keeps the money columns in first-seen order.
        specialMap.put("y", moneyList.toArray(new String[]{}));
        // copyOf drops the unused trailing slots, e.g. four configured columns with one money
        // column give a three-element fields array.
        specialMap.put("fields", Arrays.copyOf(fields, index));

        //获取数据集结果
        Map<String, Object> dataMap = ModuleDataGeneralHelper.getDataSetInfo(moduleCommonInput, moduleProperties, dimDefaultMembers);

        //取数结果判断
        String errorInfo = CalculateHelper.getDataError(moduleName, dataMap);
        // A non-empty error from the fetched data ends the call with a failure result, so no table
        // is built.
        if (!StringUtils.isEmpty(errorInfo)) {
            return ModuleDataGeneralHelper.dataResultFail(errorInfo);
        }
        //生成表格节点
        Tuple<WordTableNode, Integer> tableNodeTuple = createTableNode(moduleProperties, dataMap);
        if (tableNodeTuple != null) {
            // Both nodes are stored as JSON strings in the data map, and createWordNode reads them
            // back under the same keys.
            dataMap.put("tableNode", JSON.toJSONString(tableNodeTuple.item1));
            // 文本格式
            dataMap.put("displayTextNode", JSON.toJSONString(convertToString(moduleProperties, tableNodeTuple)));
        }
        return ModuleDataGeneralHelper.dataResultSuccess(dataMap);
    }

    /**
     * Builds the Word table and returns it with the count of leading rows that hold no data: one
     * for the column-title row, plus one when a title row is written. Missing or empty data and
     * missing column settings end in business exceptions.
     */
    private static Tuple<WordTableNode, Integer> createTableNode(JSONObject moduleProperties, Map<String, Object> dataMap) {
        int headRows = 0;
        String tips = "";

        //获取数据集
        ArrayList array = (ArrayList) dataMap.get("list");
        // The dataset rows are read from the list entry, and a missing list is reported as empty
        // result data.
        if (array == null) {
            tips = ResManager.loadKDString("计算结果数据为空，请检查。", "WebHtmlService_4", "epm-far-business", new Object[]{});
            throw new KDBizException(tips);
        }

        //1.0 表格的显示属性
        double tableAllWidth = DisclosureJsonHelper.getValue(moduleProperties, "width", 15) * 558.0;
        //absolute：无百分号;  percentage：有百分号
        WordConstants.WordWidthType tableWithType = WordConstants.WordWidthType.Absolute;
        // The configured width, default 15, is multiplied by 558.0; a width of zero or less
        // switches the table and every cell to percentage widths.
        if (tableAllWidth <= 0) {
            tableWithType = WordConstants.WordWidthType.Percentage;
        }
        String title = getTitle(moduleProperties);
        //表格文字格式
        JSONObject textStyle = DisclosureJsonHelper.getJsonObject(moduleProperties, "table", "textStyle");
        //水平对齐方式：'left','center','right','fill'
        String textAlign = "center";
        //字体样式：{}
        JSONObject font = null;
        // Without textStyle the table text is centered and font stays null, so setTextNode later
        // leaves header cells unstyled; with textStyle but no align text the alignment is empty,
        // which also makes setTextNode skip them.
        if (textStyle != null) {
            textAlign = DisclosureJsonHelper.getValue(textStyle, "align", "text", "");
            font = DisclosureJsonHelper.getJsonObject(textStyle, "font");
        }

        //1.1 获取表格内的列值信息二维数组
        List<TableCalCellData[]> tableList = getCellData(moduleProperties, array);

        //1.2 获取列的宽度
        List<Double> colWidths = getColWidths(moduleProperties);

        // colWidths is empty when no column survives the show filter, and an empty grid or width
        // list aborts the build.
        if (tableList == null || tableList.size() == 0 || colWidths == null || colWidths.size() == 0) {
            tips = ResManager.loadKDString("计算结果数据为空，请检查。", "WebHtmlService_4", "epm-far-business", new Object[]{});
            throw new KDBizException(tips);
        }

        // Counts the column-title row that getCellData puts first.
        if (tableList.size() > 0) {
            headRows += 1;
        }

        // 对齐方向
        String alignment = DisclosureJsonHelper.getValue(moduleProperties, "alignment", "1");

        WordTableNode wordTableNode = new WordTableNode();
        // The alignment setting, default "1", is converted to an int with 1 as the fallback.
        wordTableNode.setAlignment(TypeUtils.convertValueToInt(alignment, 1));
        // In percentage mode the table width is 1 and cells take their raw fractions; in absolute
        // mode each fraction is multiplied by the computed table width.
        if (tableWithType == WordConstants.WordWidthType.Percentage) {
            wordTableNode.setWidth((double) 1);
            wordTableNode.setWidthType(WordConstants.WordWidthType.Percentage.getType());
        } else {
            wordTableNode.setWidth(1 * tableAllWidth);
            wordTableNode.setWidthType(WordConstants.WordWidthType.Absolute.getType());
        }

        //书签ID
        wordTableNode.setId(DisclosureJsonHelper.getValue(moduleProperties, "bookmark", "key", ""));

        //写入标题
        if (StringUtils.isNotEmpty(title) && colWidths.size() > 0) {//写第一行的标题
            // The title goes in its own first row: one cell as wide as the whole table that spans
            // every column when there is more than one, e.g. four widths give a span of 4.
            WordTableRowNode rowNode = new WordTableRowNode();
            wordTableNode.getChilds().add(rowNode);

            WordTableCellNode cellNode = new WordTableCellNode();
            if (tableWithType == WordConstants.WordWidthType.Percentage) {
                cellNode.setWidth((double) 1);
                cellNode.setWidthType(WordConstants.WordWidthType.Percentage.getType());
            } else {
                cellNode.setWidth(1 * tableAllWidth);
                cellNode.setWidthType(WordConstants.WordWidthType.Absolute.getType());
            }
            if (colWidths.size() > 1) {
                cellNode.setColumnSpan(colWidths.size());
            }
            rowNode.getChilds().add(cellNode);
            // The title row also counts as a head row, so the text display skips it.
            headRows += 1;

            WordParagraphNode paragraphNode = new WordParagraphNode();
            paragraphNode.setAlignment(ParagraphAlignment.CENTER);
            cellNode.getChilds().add(paragraphNode);

            WordTextNode textNode = new WordTextNode();
            textNode.setContent(title);
            //标题
            JSONObject title_style = DisclosureJsonHelper.getJsonObject(moduleProperties, "title");
            //标题样式
            if (title_style != null) {
                // The title font is the table font returned by copyEntity with its size set to the
                // title's fontSize; when that yields null, the title settings object itself is
                // passed as the font.
                JSONObject newF = DisclosureJsonHelper.copyEntity(font);
                if (newF != null) {
                    newF.put("size", title_style.getLong("fontSize"));
                }
                if (newF != null) {
                    title_style = newF;
                }
            }
            // Title text takes the table-level alignment rather than the CENTER set above, unless
            // setTextNode returns early and leaves CENTER in place.
            setTextNode(paragraphNode, textNode, title_style, textAlign);
            paragraphNode.getChilds().add(textNode);
        }

        //循环数据
        for (TableCalCellData[] cells : tableList) {
            if (cells == null) {
                continue;
            }
            WordTableRowNode rowNode = new WordTableRowNode();

            for (int j = 0; j < cells.length; j++) {
                WordTableCellNode cellNode = new WordTableCellNode();
                if (tableWithType == WordConstants.WordWidthType.Percentage) {
                    // colWidths.get(j) relies on getColWidths keeping the same visible columns as
                    // getCellData, so index j names the same column in both; in absolute mode a
                    // 0.25 share of a 15-unit table gives 0.25 × 8370 = 2092.5.
                    cellNode.setWidth(colWidths.get(j));
                    cellNode.setWidthType(WordConstants.WordWidthType.Percentage.getType());
                } else {
                    cellNode.setWidth(colWidths.get(j) * tableAllWidth);
                    cellNode.setWidthType(WordConstants.WordWidthType.Absolute.getType());
                }
                rowNode.getChilds().add(cellNode);

                WordParagraphNode paragraphNode = new WordParagraphNode();
                cellNode.getChilds().add(paragraphNode);

                WordTextNode textNode = new WordTextNode();
                TableCalCellData tableCalCellData = cells[j];
                textNode.setContent(tableCalCellData.getContent());

                // Type 2 marks the column-title cells, which take the table font and alignment;
                // value cells of types 0 and 1 take their own column's font and alignment.
                if (tableCalCellData.getType() == 2) {
                    setTextNode(paragraphNode, textNode, font, textAlign);
                } else {
                    setTextNode(paragraphNode, textNode, tableCalCellData.getFont(), tableCalCellData.getTextAlign());
                }
                paragraphNode.getChilds().add(textNode);
            }
            wordTableNode.getChilds().add(rowNode);
        }
        return new Tuple(wordTableNode, headRows);

    }

    /**
     * Applies a font JSON to the text run and the alignment to its paragraph. Nothing at all is
     * set when the text node or font is null or the alignment is empty; paragraphNode may be null,
     * and then only the run is styled.
     */
    private static void setTextNode(WordParagraphNode paragraphNode, WordTextNode textNode, JSONObject font, String align) {

        if (textNode == null || font == null || StringUtils.isEmpty(align)) {
            return;
        }

        double fontSize = DisclosureJsonHelper.getValue(font, "size", 12.0);
        // Weight, underline and style each turn on when they hold any value other than normal,
        // ignoring case, e.g. weight bold enables bold; missing keys read as normal.
        boolean bold = !"normal".equalsIgnoreCase(DisclosureJsonHelper.getValue(font, "weight", "normal"));
        boolean underline = !"normal".equalsIgnoreCase(DisclosureJsonHelper.getValue(font, "underline", "normal"));
        boolean italic = !"normal".equalsIgnoreCase(DisclosureJsonHelper.getValue(font, "style", "normal"));

        String color = DisclosureJsonHelper.getValue(font, "color", "");

        textNode.setBold(bold);
        textNode.setUnderline(underline);
        textNode.setItalic(italic);
        // Size defaults to 12.0 and is set only when positive; an empty color leaves the run's
        // color unchanged.
        if (fontSize > 0) textNode.setFontSize(fontSize);
        if (StringUtils.isNotEmpty(color)) textNode.setFontColor(color);

        //left、right 以外的取值都按 center 处理
        if (paragraphNode != null) {
            if ("left".equalsIgnoreCase(align)) {
                paragraphNode.setAlignment(ParagraphAlignment.LEFT);
            } else if ("right".equalsIgnoreCase(align)) {
                paragraphNode.setAlignment(ParagraphAlignment.RIGHT);
            } else {
                paragraphNode.setAlignment(ParagraphAlignment.CENTER);
            }
        }

    }


    /**
     * Returns the configured title name only while title.visible is true, its default; a hidden or
     * unnamed title yields an empty string and no title row.
     */
    private static String getTitle(JSONObject moduleProperties) {

        boolean titleVisible = DisclosureJsonHelper.getValue(moduleProperties, "title", "visible", true);
        String titleName = DisclosureJsonHelper.getValue(moduleProperties, "title", "name", "");
        return titleVisible ? titleName : "";
    }

    /**
     * Formats a cell number: null gives an empty string and a missing pattern gives the plain
     * BigDecimal text; otherwise CalculateHelper converts the value by the pattern, and the
     * pattern's format code drives a DecimalFormat.
     */
    @SuppressWarnings("rawtypes")
    private static String numberFormat(JSONObject dataPattern, BigDecimal number) {
        if (number == null) {
            return "";
        }
        if (dataPattern == null) {
            return number.toString();
        }
        BigDecimal newNumber = CalculateHelper.convertValueToDecimal(number.toString(), dataPattern);
        DecimalFormat df = new DecimalFormat(CalculateHelper.getNumberFormatCode(dataPattern));//format 返回的是字符串
        return df.format(newNumber);
    }


    /**
     * Computes each visible column's width as a fraction of the table. column_width is read as a
     * percentage, so 25 becomes 0.25; columns without a positive width, or all columns when
     * column_width display is off, get null and are filled from what is left.
     */
    @SuppressWarnings("rawtypes")
    private static List<Double> getColWidths(JSONObject moduleProperties) {
        List<Double> colWidths = new ArrayList<>(2);
        JSONArray tableProp = DisclosureJsonHelper.getJSONArray(moduleProperties, "table", "property");
        if (tableProp == null || tableProp.size() == 0) {
            return colWidths;
        }
        boolean is_column_width = DisclosureJsonHelper.getValue(moduleProperties, "table", "columnVisible", "column_width", true);
        boolean is_show = DisclosureJsonHelper.getValue(moduleProperties, "table", "columnVisible", "show", false);
        for (Object columnObject : tableProp) {
            JSONObject column = (JSONObject) columnObject;
            Double width = TypeUtils.convertValueToDoule(column.get("column_width")) / 100;
            boolean columnShow = TypeUtils.getMapValueBool(column, "show", true);
            // The per-column show flag counts only when the table-wide show option is on;
            // otherwise every column is visible.
            if (!is_show) {
                columnShow = true;
            }
            if (columnShow) {
                if (is_column_width) {
                    if (width == null || width <= 0) {
                        colWidths.add(null);
                    } else {
                        colWidths.add(width);
                    }
                } else {
                    colWidths.add(null);
                }
            }
        }

        if (colWidths.size() == 0) {
            return colWidths;
        }

        //累加所有非空宽度值，空值个数大于0时，针对空值补齐
        long nullCount = 0;
        // Sums the known widths and counts the blanks, which decides which of the two fill rules
        // below applies.
        double sumVal = 0;
        for (Double v : colWidths) {
            if (v == null) {
                nullCount += 1;
            } else {
                sumVal += v.doubleValue();
            }
        }
        // 有空值时，平分剩余宽度补空值
        if (nullCount > 0) {
            // Blanks share the remainder equally, floored at zero: widths 30, blank, blank give
            // 0.3, 0.35, 0.35; if the known widths already reach 1, the blanks become 0.
            List<Double> widths = new ArrayList<>(colWidths.size());
            Double w = (1 - sumVal) / nullCount;
            if (w < 0) {
                w = 0.0;
            }
            for (Double v : colWidths) {
                if (v == null) {
                    widths.add(w);
                } else {
                    widths.add(v);
                }
            }
            colWidths = widths;
        } else if (colWidths.size() > 0) {
            //无空值时，按比例分摊剩余宽度
            double all = 0;
            for (Double v : colWidths) {
                if (v == null) {
                    continue;
                }
                all = all + v.doubleValue();
            }
            if (all > 0) {
                List<Double> widths = new ArrayList<>(colWidths.size());
                for (Double v : colWidths) {
                    if (v == null) {
                        widths.add(0.0);
                        continue;

                    }
                    // Without blanks the widths are scaled to fill the table; all equals sumVal
                    // here, so each becomes v / sum, e.g. 20 and 30 give 0.4 and 0.6, and 60 and
                    // 60 give 0.5 each.
                    widths.add(v.doubleValue() + (1 - sumVal) * (v.doubleValue() / all));
                }
                colWidths = widths;
            }
        }
        return colWidths;
    }

    /**
     * Builds the cell grid: the first array holds a type-2 title for each visible column, then one
     * array follows per non-null dataset row with a cell per visible column. The columnVisible
     * switches decide whether column names, prefixes, suffixes, per-column show and special
     * formulas are used at all.
     */
    private static List<TableCalCellData[]> getCellData(JSONObject moduleProperties, ArrayList array) {
        String tips = "";
        List<TableCalCellData[]> cellData = new LinkedList<>();
        JSONArray tableProp = DisclosureJsonHelper.getJSONArray(moduleProperties, "table", "property");
        if (tableProp == null || tableProp.size() == 0) {
            tips = ResManager.loadKDString("表格的列数据未设置。", "WebHtmlService_5", "epm-far-business", new Object[]{});
            throw new KDBizException(tips);
        }

        boolean is_column_name = DisclosureJsonHelper.getValue(moduleProperties, "table", "columnVisible", "column_name", true);
        boolean is_prefix = DisclosureJsonHelper.getValue(moduleProperties, "table", "columnVisible", "prefix", false);
        boolean is_suffix = DisclosureJsonHelper.getValue(moduleProperties, "table", "columnVisible", "suffix", false);
        boolean is_show = DisclosureJsonHelper.getValue(moduleProperties, "table", "columnVisible", "show", false);
        boolean is_specialFormula = DisclosureJsonHelper.getValue(moduleProperties, "table", "columnVisible", "specialFormula", false);

        //1. 组装title
        List<TableCalCellData> renameTitles = new ArrayList<>(tableProp.size());
        for (Object columnObject : tableProp) {
            Map column = (Map) columnObject;
            String column_name = TypeUtils.getMapValueString(column, "column_name");
            String column_default_name = TypeUtils.getMapValueString(column, "column_default_name");
            String columnStr = TypeUtils.getMapValueString(column, "column");
            boolean columnShow = TypeUtils.getMapValueBool(column, "show", true);
            if (!is_show) {
                columnShow = true;
            }
            if (columnShow) {
                // Header text falls back from the custom column name, used only when column_name
                // display is on, to the default name and then to the raw column key.
                if (StringUtils.isNotEmpty(column_name) && is_column_name) {
                    renameTitles.add(new TableCalCellData(2, column_name));
                } else {
                    if (StringUtils.isNotEmpty(column_default_name)) {
                        renameTitles.add(new TableCalCellData(2, column_default_name));
                    } else {
                        renameTitles.add(new TableCalCellData(2, columnStr));
                    }
                }
            }

        }
        cellData.add(renameTitles.toArray(new TableCalCellData[renameTitles.size()]));

        //2. 组装行
        for (Object rowItem : array) {
            // Each row is a map keyed by column key; null rows are skipped, so the grid may hold
            // fewer rows than the dataset.
            Map row = (Map) rowItem;
            if (row == null) {
                continue;
            }
            List<TableCalCellData> cellVals = new ArrayList<>(tableProp.size());
            for (Object columnObject : tableProp) {
                Map column = (Map) columnObject;
                String columnName = TypeUtils.getMapValueString(column, "column");
                boolean columnShow = TypeUtils.getMapValueBool(column, "show", true);
                //列的前缀和后缀
                String prefix = is_prefix ? TypeUtils.getMapValueString(column, "prefix") : "";
                String suffix = is_suffix ? TypeUtils.getMapValueString(column, "suffix") : "";
                //列的特殊公式
                String specialFormula = is_specialFormula ? TypeUtils.getMapValueString(column, "specialFormula") : "";
                //列的字体和格式
                JSONObject font = null;
                String textAlign = "left";
                JSONObject dataPattern = null;
                // Font, number format and alignment come from the column only when it is a
                // JSONObject; otherwise alignment stays left.
                if (column instanceof JSONObject) {
                    font = DisclosureJsonHelper.getJsonObject(((JSONObject) column), "textStyle", "font");
                    dataPattern = DisclosureJsonHelper.getJsonObject((JSONObject) column, "dataFormat");
                    textAlign = DisclosureJsonHelper.getValue((JSONObject) column, "textStyle", "align", "text", "left");
                }

                if (!is_show) {
                    columnShow = true;
                }
                if (!columnShow) {
                    continue;
                }

                //show = true
                TableCalCellData tableCalCellData = null;
                // A key absent from the row gives an empty type-0 cell without prefix or suffix,
                // which keeps the row aligned with the header.
                if (row.containsKey(columnName)) {
                    Object val = row.get(columnName);
                    // Numbers are formatted with the column pattern; a special formula is applied
                    // to the raw number, and its result is parsed back and formatted again, so the
                    // shown text follows the formula while the cell keeps the original number.
                    if (val instanceof BigDecimal) {//数值：数字格式、数字类型
                        BigDecimal varDecimal = (BigDecimal) val;
                        String cellValue = numberFormat(dataPattern, varDecimal);
                        if (is_specialFormula && StringUtils.isNotEmpty(specialFormula)) {
                            cellValue = VarHelper.calculate(specialFormula, varDecimal, false);
                            cellValue = numberFormat(dataPattern, TypeUtils.convertToDecimal(cellValue));
                        }
                        tableCalCellData = new TableCalCellData(1, varDecimal, cellValue, prefix, suffix);
                    } else {
                        // Other values use their string form, with null giving empty text, and may
                        // pass through the special formula as text.
                        String cellValue = row.get(columnName) == null ? "" : row.get(columnName).toString();
                        if (is_specialFormula && StringUtils.isNotEmpty(specialFormula)) {
                            cellValue = VarHelper.calculate(specialFormula, cellValue, false);
                        }
                        tableCalCellData = new TableCalCellData(0, cellValue, prefix, suffix);
                    }
                } else {
                    tableCalCellData = new TableCalCellData(0, "");
                }

                if (tableCalCellData != null) {
                    tableCalCellData.setTextAlign(textAlign);
                    tableCalCellData.setFont(font);
                    cellVals.add(tableCalCellData);
                }
            }
            cellData.add(cellVals.toArray(new TableCalCellData[cellVals.size()]));
        }

        return cellData;
    }


    /**
     * Builds the text display: when table.displayType is 1, each row after the head rows is
     * flattened by joining its cell texts with nothing between them, and the rows are joined with
     * table.separator. Returns null for table display or when no text results, so callers keep the
     * table.
     */
    private static WordTextNode convertToString(JSONObject moduleProperties, Tuple<WordTableNode, Integer> tableNodeTuple) {
        //1. 表格转换字符串
        String separator = DisclosureJsonHelper.getValue(moduleProperties, "table", "separator", "");
        int displayType = DisclosureJsonHelper.getValue(moduleProperties, "table", "displayType", 0);
        if (separator == null) {
            separator = "";
        }

        WordTableNode tableNode = tableNodeTuple.item1;
        int headRows = tableNodeTuple.item2;
        //display_type  0:表格;  1：文本
        String content = "";
        List<String> allStrList = new ArrayList<>(1000);
        if (displayType == 1) {//文本
            // Starting at headRows skips the title row and the column-title row, e.g. with a title
            // the data starts at row 2, and without one at row 1.
            for (int i = headRows; i < tableNode.getChilds().size(); i++) {
                WordTableRowNode rowNode = (WordTableRowNode) tableNode.getChilds().get(i);
                List<String> rowStrs = new ArrayList<>(rowNode.getChilds().size());
                if (rowNode == null) {
                    continue;
                }
                //3.1 解析tableNode, get段落
                for (WordNode cellNodeItem : rowNode.getChilds()) {
                    WordTableCellNode cellNode = (WordTableCellNode) cellNodeItem;
                    if (cellNode == null) {
                        continue;
                    }

                    for (WordNode paragrapItem : cellNode.getChilds()) {
                        WordParagraphNode paragraphNode = (WordParagraphNode) paragrapItem;
                        if (paragraphNode == null) {
                            continue;
                        }

                        for (WordNode textItem : paragraphNode.getChilds()) {
                            WordTextNode textNode = (WordTextNode) textItem;
                            // Empty cells add nothing, so a row's text is just its non-empty cell
                            // texts in column order, and a row with none is dropped.
                            if (textNode == null || !StringUtils.isNotEmpty(textNode.getContent())) {
                                continue;
                            }
                            rowStrs.add(textNode.getContent());
                        }
                    }
                }
                if (rowStrs.size() > 0) {
                    //行拼接
                    allStrList.add(String.join("", rowStrs.toArray(new String[0])));
                }

            }
            if (allStrList.size() > 0) {
                //最终内容
                content = String.join(separator, allStrList.toArray(new String[0]));
            }
        }
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        //3.2 获取文本格式
        //表格文字格式
        JSONObject textStyle = DisclosureJsonHelper.getJsonObject(moduleProperties, "table", "textStyle");
        JSONObject font = null;
        if (textStyle != null) {
            font = DisclosureJsonHelper.getJsonObject(textStyle, "font");
        }
        WordTextNode textNode = new WordTextNode();
        textNode.setContent(content);
        // The text gets the table font and no paragraph; if textStyle or its font is missing,
        // setTextNode returns early and the run stays unstyled.
        setTextNode(null, textNode, font, "left");
        return textNode;
    }

    /**
     * Rebuilds the Word node from a stored result. The table node is required, and a missing one
     * is reported as empty data; when a non-empty display text node is also present, that text
     * node is returned in place of the table.
     */
    public static WordNode createWordNode(JSONObject dataResult) {
        String tips = "";
        WordTableNode tableNode = null;
        WordTextNode textNode = null;
        if (dataResult.getJSONObject("data") != null) {
            tableNode = (WordTableNode) WordNodeJsonHelper.parseObject(dataResult.getJSONObject("data").getString("tableNode"));

            String displayTextNodeString = dataResult.getJSONObject("data").getString("displayTextNode");
            if (StringUtils.isNotEmpty(displayTextNodeString)) {
                textNode = (WordTextNode) WordNodeJsonHelper.parseObject(displayTextNodeString);
            }
        }
        if (tableNode == null) {
            tips = ResManager.loadKDString("计算结果数据为空，请检查。", "WebHtmlService_4", "epm-far-business", new Object[]{});
            throw new KDBizException(tips);
        }
        if (textNode != null) {
            return textNode;
        } else {
            return tableNode;
        }
    }
}
