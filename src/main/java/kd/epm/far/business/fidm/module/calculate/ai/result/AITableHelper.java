/*
 * Turns an AI result into a Word table model. The rows pulled from the result JSON become a header
 * row plus one table row per record, and each cell holds a paragraph with a single text node.
 * getResult picks the columns, gives every cell an equal share of the width and fills the rows. It
 * calls setTextNode for each text node, which applies font and alignment settings only when a font
 * object is supplied. No state is kept between calls.
 */
package kd.epm.far.business.fidm.module.calculate.ai.result;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.module.calculate.ai.AIJSONHelper;
import kd.epm.far.business.fidm.word.base.WordConstants.WordWidthType;
import kd.epm.far.business.fidm.word.dto.WordParagraphNode;
import kd.epm.far.business.fidm.word.dto.WordTableCellNode;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.dto.WordTableRowNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;

import org.apache.poi.xwpf.usermodel.ParagraphAlignment;

/**
 * AI返回结果表格类型处理
 */
public class AITableHelper {
    /**
     * Reads the module id and the row objects, derives the header, then builds the table top-down:
     * table node, header row, data rows. Throws KDBizException when no row has any key, which
     * includes an empty row list.
     */
    public static WordTableNode getResult(JSONObject module, JSONObject resultJson) {
        Long moduleId = DisclosureJsonHelper.getValue(module, "id", 0L);
        List<JSONObject> rowList = AIJSONHelper.getDataArray(resultJson, true);
        int maxColumnSize = 0;
        List<String> titleList = new ArrayList<>(100);
        // The header comes from the row with the most keys, and on a tie the first such row wins.
        // Each data row writes one cell per header column, in header order, so a row missing a
        // key gives a cell with no value in that column.
        for(JSONObject rowData : rowList){
            Set<String> columns = rowData.keySet();
            if(columns.size() > maxColumnSize){
                // Column order is the key iteration order of that widest row's key set.
                titleList = columns.stream().collect(Collectors.toList());
                maxColumnSize = columns.size();
            }
        }
        // Zero here means either there were no rows or every row was an empty object.
        if(maxColumnSize == 0){
            throw new KDBizException(ResManager.loadKDString("AI返回的结果数据中提取行数据为空，请检查。", "AIHelper_10", "epm-far-business"));
        }
        // Each column gets an equal fraction of the width: with 4 columns colWidth is 0.25, and in
        // the absolute branch a cell gets 0.25 × 8370 = 2092.5.
        Double colWidth = 1d/maxColumnSize;
        double tableAllWidth = 8370;
        WordWidthType tableWithType = WordWidthType.Percentage;
        //构建表格解析，先构造表格
        WordTableNode tableNode = new WordTableNode();
        tableNode.setAlignment(ParagraphAlignment.CENTER.getValue());
        // With the percentage type a table width of 1 stands for the full width; otherwise the
        // fixed 8370 width is used.
        if (tableWithType == WordWidthType.Percentage) {
            tableNode.setWidth(1d);
            //百分比
            tableNode.setWidthType(WordWidthType.Percentage.getType());
        } else {
            tableNode.setWidth(1d * tableAllWidth);
            //固定
            tableNode.setWidthType(WordWidthType.Absolute.getType());
        }
        // The module id, read with a default of 0L, becomes the table id.
        tableNode.setId(moduleId.toString());

        //===========列头节点===========
        WordTableRowNode titleNode = new WordTableRowNode();
        for(String title: titleList){
            WordTableCellNode cellNode = new WordTableCellNode();
            if(tableWithType == WordWidthType.Percentage){
                cellNode.setWidth(colWidth);
                cellNode.setWidthType(WordWidthType.Percentage.getType());
            }else{
                cellNode.setWidth(colWidth*tableAllWidth);
                cellNode.setWidthType(WordWidthType.Absolute.getType());
            }
            titleNode.getChilds().add(cellNode);
            //===========段落节点===========
            WordParagraphNode paragraphNode = new WordParagraphNode();
            cellNode.getChilds().add(paragraphNode);
            //===========文本节点===========
            WordTextNode textNode = new WordTextNode();
            textNode.setContent(title);
            setTextNode(paragraphNode, textNode, null, "left");
            paragraphNode.getChilds().add(textNode);
        }
        tableNode.getChilds().add(titleNode);

        //===========行节点===========
        for(JSONObject rowData : rowList){
            WordTableRowNode rowNode = new WordTableRowNode();
            for(String key : titleList){
                WordTableCellNode cellNode = new WordTableCellNode();
                if(tableWithType == WordWidthType.Percentage){
                    cellNode.setWidth(colWidth);
                    cellNode.setWidthType(WordWidthType.Percentage.getType());
                }else{
                    cellNode.setWidth(colWidth*tableAllWidth);
                    cellNode.setWidthType(WordWidthType.Absolute.getType());
                }
                rowNode.getChilds().add(cellNode);
                //===========段落节点===========
                WordParagraphNode paragraphNode = new WordParagraphNode();
                cellNode.getChilds().add(paragraphNode);
                //===========文本节点===========
                WordTextNode textNode = new WordTextNode();
                textNode.setContent(rowData.getString(key));
                setTextNode(paragraphNode, textNode, null, "left");
                paragraphNode.getChilds().add(textNode);
            }
            tableNode.getChilds().add(rowNode);
        }
        return tableNode;
    }

    /**
     * 设置文本节点样式
     * @param paragraphNode
     * @param textNode
     * @param font
     * @param align
     */
    private static void setTextNode(WordParagraphNode paragraphNode, WordTextNode textNode, JSONObject font, String align){
        // Returns without touching either node when the text node or the font is null or the
        // alignment is empty.
        if(textNode == null || font == null || StringUtils.isEmpty(align)){
            return;
        }
        // Font size defaults to 12 and is applied only when positive, so 0 or a negative size
        // leaves the node's size as it was.
        double fontSize = DisclosureJsonHelper.getValue(font, "size", 12d);
        boolean bold = !"normal".equalsIgnoreCase(DisclosureJsonHelper.getValue(font, "weight", " normal"));
        // Each style flag is set whenever its value, compared without case, differs from normal;
        // for example a style of italic turns italic on.
        boolean underline = !"normal".equalsIgnoreCase(DisclosureJsonHelper.getValue(font, "underline", "normal"));
        boolean italic = !"normal".equalsIgnoreCase(DisclosureJsonHelper.getValue(font, "style", "normal"));
        String color = DisclosureJsonHelper.getValue(font, "color", "");

        textNode.setBold(bold);
        textNode.setUnderline(underline);
        textNode.setItalic(italic);
        if(fontSize > 0){
            textNode.setFontSize(fontSize);
        }
        // Color is set only when non-empty, so a missing color keeps the node's current color.
        if(StringUtils.isNotEmpty(color)){
            textNode.setFontColor(color);
        }

        if(paragraphNode != null){
            // Any alignment text other than left or right, for example justify, centers the
            // paragraph.
            if("left".equalsIgnoreCase(align)){
                paragraphNode.setAlignment(ParagraphAlignment.LEFT);
            }else if("right".equalsIgnoreCase(align)){
                paragraphNode.setAlignment(ParagraphAlignment.RIGHT);
            }else{
                paragraphNode.setAlignment(ParagraphAlignment.CENTER);
            }
        }
    }

}
