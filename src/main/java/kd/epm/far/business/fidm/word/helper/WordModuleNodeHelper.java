/*
 * Builds module nodes for charts embedded in a run and fills runs with module content taken from a
 * map of item properties keyed by module id. creatCharts scans the run's drawings, resolves each
 * chart's relationship id from an inline drawing or else from an anchored one, and records the
 * chart's size, module type and module id. The two toModuleWord overloads look up the item for a
 * node and either write a {{name}} placeholder into the run or delegate to
 * WordModuleUtils.createModule. They return true when nothing was written: no item, failure, or
 * content that is not a placeholder. getWordModuleNodes picks the module nodes out of a text
 * node's direct children.
 */
package kd.epm.far.business.fidm.word.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.fidm.word.dto.WordModuleNode;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;
import kd.epm.far.business.fidm.word.poi.WordModuleUtils;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFChart;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDrawing;

public class WordModuleNodeHelper {
    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(WordModuleNodeHelper.class);

    public static List<WordModuleNode> creatCharts(XWPFRun run){
        List<WordModuleNode> charts = new ArrayList<WordModuleNode>(2);

        // Find out a list of nodes associated with the chart
        for (CTDrawing drawing : run.getCTR().getDrawingArray()) {
            // Width and height keep their zero values only until a relationship id is found;
            // drawings without one are skipped before the sizes are read.
            double width = 0;
            double height = 0;
            String rid = WordChartsHelper.getRidByDrawingInline(drawing);
            if (StringUtils.isNotEmpty(rid)) {
                // Extents are in EMU, and Units.toPoints divides by 12700, so a cx of 5486400
                // becomes 432 points.
                width = Units.toPoints(drawing.getInlineArray(0).getExtent().getCx());
                height = Units.toPoints(drawing.getInlineArray(0).getExtent().getCy());
            }
            else {
                // Falls back to an anchored (floating) drawing when no inline drawing carries a
                // relationship id.
                rid = WordChartsHelper.getRidByDrawingAnchor(drawing);
                if (StringUtils.isEmpty(rid)){
                    // can't found rd id, it is not a chart
                    continue;
                }
                width = Units.toPoints(drawing.getAnchorArray(0).getExtent().getCx());
                height = Units.toPoints(drawing.getAnchorArray(0).getExtent().getCy());
            }

            // A drawing whose id does not resolve to a chart in this run adds no node.
            XWPFChart chart = WordChartsHelper.findChart(run, rid);
            if (chart != null) {
                ModuleEnum moduleEnum = WordChartsHelper.getModuleEnum(chart);
                String chartId = WordChartsHelper.getModuleIdFromChart(chart);
                WordModuleNode wordModuleNode = new WordModuleNode();
                wordModuleNode.setName("Chart" + rid);
                // Only the width is scaled down: 432 points becomes 337.5, while the height is
                // kept as read.
                wordModuleNode.setWidth(width / 1.28);
                wordModuleNode.setHeight(height);
                wordModuleNode.setModuleType(moduleEnum == null ? null : moduleEnum.getType());
                wordModuleNode.setDataModeuleId(chartId);
                charts.add(wordModuleNode);
            }



        }

        return charts;
    }
    public static boolean toModuleWord(WordTextNode wordTextNode, WordModuleNode moduleNode, Map<String, JSONObject> itemPropertyList, XWPFRun run){
        try {
            // The chart's own module id is tried first, then the module id of the enclosing text
            // node.
            JSONObject item = itemPropertyList.get(moduleNode.getDataModeuleId());

            if (item == null) { // Fall back to the module of the text node.
                item = itemPropertyList.get(wordTextNode.getDataModeuleId());
            }

            if (item == null) return true;

            // An item without a "dataResult" gets a {{name}} placeholder in the run instead of
            // generated content, and the method reports false.
            if (item.get("dataResult") == null) {
                run.setText("{{" + item.getString("name") + "}}");
                return false;
            }

            WordModuleUtils.createModule(run, item);
        } catch (Exception ex){
            // Any failure during lookup or generation is logged and reported as true, the same as
            // a missing item.
            logger.error("dm wordconvert fail", ex);
            return true;
        }

        return false;
    }

    public static boolean toModuleWord(WordTextNode wordTextNode, Map<String, JSONObject> itemPropertyList, XWPFRun run){
        try {
            JSONObject item = itemPropertyList.get(wordTextNode.getDataModeuleId());

            if (item == null) return true;

            if (item.get("dataResult") == null) {
                run.setText("{{" + item.getString("name") + "}}");
                return false;
            }

            // The middle test can never hold while the first one does, so this returns true
            // exactly when the content is non-empty and not wrapped in {{ }}. "{{Revenue}}" or
            // empty content goes on to createModule; "Revenue" stops here.
            if (!StringUtils.isEmpty(wordTextNode.getContent())
                    && (!StringUtils.isNotEmpty(wordTextNode.getContent())
                    || !wordTextNode.getContent().startsWith("{{")
                    || !wordTextNode.getContent().endsWith("}}"))) {
                return true;
            }

            WordModuleUtils.createModule(run, item);
        } catch (Exception ex){
            logger.error("dm wordconvert fail", ex);
            return true;
        }

        return false;
    }

    public static List<WordModuleNode> getWordModuleNodes(WordTextNode textNode) {
        List<WordModuleNode> wordModuleNodes = new ArrayList<WordModuleNode>(2);
        // Only direct children are checked; module nodes nested deeper are not collected.
        for(WordNode wordNode : textNode.getChilds()){
            if(wordNode instanceof WordModuleNode){
                wordModuleNodes.add((WordModuleNode) wordNode);
            }
        }
        return wordModuleNodes;
    }
}
