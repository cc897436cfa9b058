/*
 * For inspection during testing, opens a Word document held as bytes with poi-tl's
 * NiceXWPFDocument and collects the raw XML of its default header and footer, main body, comments
 * and charts into a map keyed by part name. After the document is closed, the same bytes also go
 * through WordConvert and are serialised to JSON by getWordNodes.
 */
package kd.epm.far.business.fidm.excel;

import com.alibaba.fastjson.JSON;
import com.deepoove.poi.xwpf.NiceXWPFDocument;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.epm.far.business.fidm.word.WordConvert;
import kd.epm.far.business.fidm.word.dto.WordRootNode;


import org.apache.poi.xwpf.usermodel.XWPFChart;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;

public class ExcelDemoHelper {

    /**
     * 查看Word内容，测试使用
     */
    public static Map<String, String> openXML(byte[] outputStreamByte) {

        // Keys are filled with empty strings first, in a fixed insertion order, so a part that is
        // absent or unreadable still appears with an empty value.
        Map<String, String> map = new LinkedHashMap<>(10);
        map.put("header", ""); //页眉
        map.put("footer", "");//页脚
        map.put("body", "");
        map.put("comment", "");
        map.put("chart", "");
        map.put("table", "");


        InputStream finalInputStream = new ByteArrayInputStream(outputStreamByte);
        NiceXWPFDocument newDoc = null;
        try {
            newDoc = new NiceXWPFDocument(finalInputStream);

            if (newDoc.getHeaderFooterPolicy() != null) {
                XWPFHeader header = newDoc.getHeaderFooterPolicy().getDefaultHeader();
                if (header != null) {
                    map.put("header", header.getXWPFDocument().getDocument().xmlText());
                }

                XWPFFooter footer = newDoc.getHeaderFooterPolicy().getDefaultFooter();
                if (footer != null) {
                    map.put("footer", footer.getXWPFDocument().getDocument().xmlText());
                }

            }


            map.put("body", newDoc.getXWPFDocument().getDocument().xmlText());

            StringBuilder comment = new StringBuilder();

            try {
                // Any failure while reading comments is swallowed, leaving the comment value
                // empty.
                if (newDoc.getDocComments() != null && newDoc.getDocComments().getCtComments() != null) {
                    map.put("comment", newDoc.getDocComments().getCtComments().toString());
                }
            } catch (Exception e) {
            }


            StringBuilder chartStr = new StringBuilder();

            for (XWPFChart chart : newDoc.getCharts()) {
                // A separator line follows each chart, the last one included.
                chartStr.append(chart.getCTChartSpace().toString()).append("\r\nTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTT\r\n");

            }

            map.put("chart", chartStr.toString());
            return map;
        } catch (IOException ioex) {
            // I/O failures become a KDBizException carrying only the message; other exceptions
            // propagate unchanged.
            throw new KDBizException(ioex.getMessage());
        } catch (Exception ex1) {
            throw ex1;
        } finally {
            // If the constructor threw, newDoc is null and the exception from close is swallowed.
            // getWordNodes then runs even after a failure, and an exception it throws replaces the
            // returned map or the earlier exception.
            try {
                newDoc.close();
            } catch (Exception e) {
            }
            getWordNodes(outputStreamByte);
        }
    }

    /**
     * Parses the bytes into WordRootNode trees with WordConvert and returns them as a fastjson
     * string; any failure is rethrown as a KDBizException with the original message.
     */
    public static String getWordNodes(byte[] outputStreamByte) {
        try {
            List<WordRootNode> roots = new WordConvert().fromWord(new ByteArrayInputStream(outputStreamByte));
            String result = JSON.toJSONString(roots);
            return result;
        } catch (Exception ex1) {
            throw new KDBizException(ex1.getMessage());
        }
    }
}
