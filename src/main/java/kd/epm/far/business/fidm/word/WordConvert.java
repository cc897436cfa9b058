/*
 * Wraps two converters: reading a document into WordRootNode trees goes through
 * WordToWordNodeConvert, and writing nodes or a table back goes through WordNodeToWordConvert.
 * Each call builds a fresh converter from the itemList this instance holds. changeWordCotnent
 * opens a document and applies an IWordOperation to every paragraph in the default header, the
 * default footer and the body, including paragraphs inside table cells. It returns the changed
 * document without saving it.
 */
package kd.epm.far.business.fidm.word;

import com.alibaba.fastjson.JSONObject;
import com.deepoove.poi.xwpf.NiceXWPFDocument;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.fidm.word.dto.IWordOperation;
import kd.epm.far.business.fidm.word.dto.WordRootNode;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.common.common.Tuple;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public class WordConvert {
    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(WordConvert.class);

    /**
     * The no-argument constructor leaves an empty list. The other constructor stores the given
     * list as is and shares it with every converter built afterwards.
     */
    private List<JSONObject> itemList = new ArrayList<>(2);

    public WordConvert(){

    }

    public WordConvert(List<JSONObject> itemList){
        this.itemList = itemList;
    }
    /**
     * Returns whatever tuple the reading converter builds: the parsed nodes, the opened document
     * and a string.
     */
    public Tuple<List<WordRootNode>, NiceXWPFDocument, String> getDatafromWord(InputStream in)
        throws IOException {
        WordToWordNodeConvert wordToWordNodeConvert = new WordToWordNodeConvert(itemList);
        return wordToWordNodeConvert.getDatafromWord(in);
    }

    /**
     *  从word中获取Node
     * @param in
     * @return
     * @throws IOException
     */
    public List<WordRootNode> fromWord(InputStream in) throws IOException {

        WordToWordNodeConvert wordToWordNodeConvert = new WordToWordNodeConvert(itemList);
        return wordToWordNodeConvert.fromWord(in);
    }


    /**
     * node 转 word
     * @param rootNodes
     * @return
     * @throws IOException
     */
    public byte[] toWord(List<WordRootNode> rootNodes) throws IOException {
        WordNodeToWordConvert wordNodeToWordConvert = new WordNodeToWordConvert(itemList);
        return wordNodeToWordConvert.toWord(rootNodes);
    }

    public void toTableWord(WordTableNode sourceTableNode, XWPFTable table){
        WordNodeToWordConvert wordNodeToWordConvert = new WordNodeToWordConvert(itemList);
        wordNodeToWordConvert.toTableWord(sourceTableNode,table);
    }

    /**
     * 修改内容
     * @param in
     * @param operation
     * @return
     * @throws IOException
     */
    public NiceXWPFDocument changeWordCotnent(InputStream in, IWordOperation operation) throws IOException {
        // The stream is read here but not closed; the caller still owns it.
        NiceXWPFDocument newDoc = new NiceXWPFDocument(in);
        //处理页眉 同页脚获取
        if (newDoc.getHeaderFooterPolicy() != null) {
            XWPFHeader header = newDoc.getHeaderFooterPolicy().getDefaultHeader();
            if (header != null) {
                List<IBodyElement> bodyElementList = header.getBodyElements();
                changeBodyElement(bodyElementList, operation);
            }
            XWPFFooter footer = newDoc.getHeaderFooterPolicy().getDefaultFooter();
            if (footer != null) {
                List<IBodyElement> bodyElementList = footer.getBodyElements();
                changeBodyElement(bodyElementList, operation);
            }
        }
        List<IBodyElement> bodyElementList = newDoc.getBodyElements();
        changeBodyElement(bodyElementList, operation);
        return newDoc;
    }

    /**
     * 处理body节点
     * @param bodyElementList
     * @param operation
     */
    private void changeBodyElement(List<IBodyElement> bodyElementList, IWordOperation operation){
        // Paragraphs go straight to the operation; tables are walked row by row, cell by cell,
        // over each cell's own paragraphs, so tables nested in cells are not visited. Other
        // element types are ignored, and a null operation makes the walk do nothing.
        for (IBodyElement bodyElement : bodyElementList) {
            if (bodyElement instanceof XWPFParagraph) {
                XWPFParagraph paragraph = (XWPFParagraph)bodyElement;
                if(operation != null) {
                    operation.changeParagraph(paragraph);
                }
            }
            else if (bodyElement instanceof XWPFTable) {
                XWPFTable table = (XWPFTable) bodyElement;
                // Tables without rows are skipped.
                if(table == null || table.getRows() == null || table.getRows().size() == 0){
                    continue;
                }
                for (XWPFTableRow row : table.getRows()) {
                    for(XWPFTableCell cell : row.getTableCells()){
                        for(XWPFParagraph paragraph : cell.getParagraphs()){
                            if(operation != null) {
                                operation.changeParagraph(paragraph);
                            }
                        }
                    }
                }
            }
        }
    }
}
