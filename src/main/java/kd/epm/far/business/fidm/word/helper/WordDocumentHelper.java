/*
 * Walks a Word document and hands each table, paragraph and run to an IDocumentExcute callback.
 * excute visits the default header, then the default footer, then the main body, and each of these
 * goes through excuteBody, which sends paragraphs to excuteParagraph and tables to excuteTable. A
 * table is passed to the callback before the paragraphs of its cells, and a paragraph before its
 * runs, so the callbacks arrive in document order with each parent ahead of its children. The
 * class keeps no state between calls, so the methods can also be called on their own for a single
 * body, table, paragraph or run.
 */
package kd.epm.far.business.fidm.word.helper;

import com.deepoove.poi.xwpf.NiceXWPFDocument;

import java.util.List;

import kd.epm.far.business.fidm.word.dto.doc.IDocumentExcute;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public class WordDocumentHelper {

 
    protected static WatchLogger logger = BcmLogFactory.getWatchLogInstance(WordDocumentHelper.class);

    public static void excute(NiceXWPFDocument document, IDocumentExcute iDocumentExcute) {

        // With no document or no callback there is nothing to visit, so the call returns without
        // doing anything.
        if(document == null || iDocumentExcute == null){
            return;
        }

        //页眉页角
        if(document.getHeaderFooterPolicy() != null){
            // Only the default header and footer are visited; first-page or even-page variants are
            // not reached from here.
            XWPFHeader header = document.getHeaderFooterPolicy().getDefaultHeader();
            if(header != null){
                excuteBody(header.getBodyElements(), iDocumentExcute);
            }

            XWPFFooter footer = document.getHeaderFooterPolicy().getDefaultFooter();
            if(footer != null){
                excuteBody(footer.getBodyElements(), iDocumentExcute);
            }

        }

        // The main body comes last, so header and footer elements reach the callback before any
        // body element.
        excuteBody(document.getBodyElements(), iDocumentExcute);

    }

    public static void excuteBody(List<IBodyElement> bodyElements, IDocumentExcute iDocumentExcute) {
        if (bodyElements == null) {
            return;
        }
        for (IBodyElement element : bodyElements) {
            // Body elements that are neither paragraphs nor tables are skipped without a callback.
            if (element instanceof XWPFParagraph) {
                excuteParagraph((XWPFParagraph) element, iDocumentExcute);
            } else if (element instanceof XWPFTable) {
                excuteTable((XWPFTable) element, iDocumentExcute);
            }
        }
    }

    public static void excuteTable(XWPFTable table, IDocumentExcute iDocumentExcute) {
        if (table == null) {
            return;
        }

        // The callback sees the whole table first, before any of its cell paragraphs.
        iDocumentExcute.xwpfTable(table);

        List<XWPFTableRow> rows = table.getRows();
        for (XWPFTableRow row : rows) {
            // Null rows and cells are skipped. Only each cell's paragraphs are walked, so a table
            // nested inside a cell is not visited.
            if (row == null) continue;

            List<XWPFTableCell> cells = row.getTableCells();
            for (XWPFTableCell cell : cells) {
                if (cell == null) continue;
                List<XWPFParagraph> paragraphs = cell.getParagraphs();
                for (XWPFParagraph paragraph : paragraphs) {
                    excuteParagraph(paragraph, iDocumentExcute);
                }
            }

        }

    }

    public static void excuteParagraph(XWPFParagraph xwpfParagraph, IDocumentExcute iDocumentExcute) {
        if (xwpfParagraph == null) {
            return;
        }

        // The paragraph callback runs before the paragraph's runs are visited.
        iDocumentExcute.xwpfParagraph(xwpfParagraph);


        for (XWPFRun run : xwpfParagraph.getRuns()) {

            excuteRun(run, iDocumentExcute);
        }

    }

    public static void excuteRun(XWPFRun run, IDocumentExcute iDocumentExcute) {
        if (run == null) {
            return;
        }

        iDocumentExcute.xwpfRun(run);


    }
}
