/*
 * Walks a WordDto's node tree in document order and hands each table, paragraph and text node to
 * an IWordDtoExcute callback. excute loops over the root nodes, and excuteBody dispatches
 * top-level paragraphs and tables. excuteTable visits rows, then cells, then the paragraphs inside
 * them, and excuteParagraph passes each text node on through excuteRun. Each container reaches the
 * callback before its contents.
 */
package kd.epm.far.business.fidm.word.helper;

import kd.epm.far.business.fidm.word.dto.WordDto;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordParagraphNode;
import kd.epm.far.business.fidm.word.dto.WordRootNode;
import kd.epm.far.business.fidm.word.dto.WordTableCellNode;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;
import kd.epm.far.business.fidm.word.dto.doc.IWordDtoExcute;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

/**
 * 遍历文档DTO,对表格、段落、文本执行操作
 */
public class WordDocmentDtoHelper {

    protected static WatchLogger logger = BcmLogFactory.getWatchLogInstance(WordDocmentDtoHelper.class);

    /**
     * 执行类型操作
     * 只对文档中body体中的内容生效,页眉页脚暂时不搞操作
     */
    public static void excute(WordDto document , IWordDtoExcute iWordDtoExcute) {
        // A null document, a null callback or a missing root-node list ends the walk without
        // calling anything.
        if (document == null || iWordDtoExcute == null) return;
        if (document.getRootNodes() == null) return;


        for(WordRootNode rootNode:document.getRootNodes()){
            excuteBody(rootNode,iWordDtoExcute);
        }
    }

    public static void excuteBody(WordRootNode  rootNode, IWordDtoExcute iWordDtoExcute) {
        if (rootNode == null) return;


        for(WordNode bodyElement:rootNode.getChilds()) {
            // Body children other than paragraphs and tables are skipped.
            if(bodyElement instanceof WordParagraphNode) {
                excuteParagraph((WordParagraphNode)bodyElement,iWordDtoExcute);
                continue;
            }

            if(bodyElement instanceof WordTableNode) {
                excuteTable((WordTableNode)bodyElement,iWordDtoExcute);
            }
        }
    }


    public static void excuteTable(WordTableNode table, IWordDtoExcute iWordDtoExcute){

        if(table == null) return;

        iWordDtoExcute.xwpfTable(table);

        for (WordNode row:table.getChilds()){
            if(row == null ) continue;

            for(WordNode cell:row.getChilds()){
                // Only WordTableCellNode children of a row are walked, and within a cell only
                // paragraphs, so a table nested in a cell never reaches xwpfTable.
                if(cell == null || !(cell instanceof  WordTableCellNode)) continue;

                for(WordNode paragraph:cell.getChilds()){
                    if(paragraph instanceof  WordParagraphNode)
                        excuteParagraph((WordParagraphNode)paragraph,iWordDtoExcute);
                }

            }
        }
    }

    public static void excuteParagraph(WordParagraphNode paragraphNode,IWordDtoExcute iWordDtoExcute){
        if(paragraphNode == null) return;

        iWordDtoExcute.xwpfParagraph(paragraphNode);

        // Only WordTextNode children reach xwpfRun; other child types are passed over.
        for(WordNode run:paragraphNode.getChilds()){
            if(run instanceof  WordTextNode){
                excuteRun((WordTextNode)run,iWordDtoExcute);
            }
        }
    }

    public static void excuteRun(WordTextNode run,IWordDtoExcute iWordDtoExcute){
        if(run == null) return;

        iWordDtoExcute.xwpfRun(run);
    }
}
