/*
 * Moves comments between Word documents and the node tree: it reads comment bodies into
 * WordComment objects, indexes which DOM nodes sit inside which comment ranges, tracks the first
 * and last run each comment covers, and writes new comments with fresh ids and range markers. A
 * typical order is getNodeCommentMap to index a source document, then getCommentIdsByXWPFRun or
 * getCommentIdsByXWPFTable to tag nodes, then setCommentByRun as runs are written in order, and
 * finally createWordComment once. replaceComment and replaceCommentIds renumber ids so that
 * comments from several sources don't clash.
 */
package kd.epm.far.business.fidm.word.helper;

import com.alibaba.fastjson.JSONObject;
import com.deepoove.poi.xwpf.NiceXWPFDocument;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.html.HtmlConvert;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.IParagraphOperation;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordParagraphNode;
import kd.epm.far.business.fidm.word.dto.WordRootNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;
import kd.epm.far.business.fidm.word.dto.comment.CommentNode;
import kd.epm.far.business.fidm.word.dto.comment.WordComment;
import kd.epm.far.business.fidm.word.dto.comment.WordRunComment;
import kd.epm.far.business.fidm.word.dto.doc.CommentExcute;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

import org.apache.poi.xwpf.usermodel.XWPFComment;
import org.apache.poi.xwpf.usermodel.XWPFComments;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTComment;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTMarkup;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTMarkupRange;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class WordCommentHelper {

    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(WordCommentHelper.class);

    /**
     * 将文档批注转换为WordComment集合,有序
     */
    public static List<WordComment> getCommentList(XWPFComment[] xwpfComments) {
        List<WordComment> wordCommentList = new ArrayList<>(10);
        // A failure on any comment is logged, and the comments converted before it are still
        // returned, so the result may hold fewer entries than the input.
        try {
            if (xwpfComments == null || xwpfComments.length == 0) return wordCommentList;
            for (XWPFComment xwpfComment : xwpfComments) {
                WordComment wordComment = new WordComment();
                wordComment.setId(xwpfComment.getId());
                wordComment.setContent(xwpfComment.getText());
                wordComment.setUserName(xwpfComment.getAuthor());
                wordComment.setCreatedDate(xwpfComment.getDate().getTime());
                wordComment.setRangeText("");
                wordCommentList.add(wordComment);
            }
        } catch (Exception ex) {
            logger.error("fidm getCommentList fail", ex);
        }
        return wordCommentList;
    }

    /**
     * 洗牌节点对应的批注ID集合,不是所有的批注都在run上面,有的批注存在表格等地方,索引先建立一层关系,便于检索判断
     */
    public static Map<Node, List<CommentNode>> getNodeCommentMap(NiceXWPFDocument newDoc) {

        // The walk starts at the document's root DOM node and the map is keyed by DOM nodes, which
        // is why the lookups below go through getDomNode().
        Node root = newDoc.getDocument().getDomNode();
        RunEntity cur = new RunEntity();
        getCommentList(cur,root);

        return cur.resultMap;
    }

    /**
     * Returns the ids of every comment range open at this run's XML node, in the order the ranges
     * started; a run without a CTR or with no map entry gives an empty list.
     */
    public static List<String> getCommentIdsByXWPFRun(Map<Node, List<CommentNode>> node2CommentMap, XWPFRun run) {
        List<String> commentIds = new ArrayList<>(2);
        if (run.getCTR() == null) return commentIds;

        List<CommentNode> commentNodes = node2CommentMap.get(run.getCTR().getDomNode());
        if (commentNodes == null) return commentIds;

        return commentNodes.stream().map(m -> m.getCommentId()).collect(Collectors.toList());
    }

    /**
     * Same lookup as for runs but keyed on the table's CTTbl node, so a table lying inside a
     * comment range gets that range's ids.
     */
    public static List<String> getCommentIdsByXWPFTable(Map<Node, List<CommentNode>> node2CommentMap, XWPFTable table) {
        List<String> commentIds = new ArrayList<>(2);
        if (table.getCTTbl() == null) return commentIds;

        List<CommentNode> commentNodes = node2CommentMap.get(table.getCTTbl().getDomNode());
        if (commentNodes == null) return commentIds;

        return commentNodes.stream().map(m -> m.getCommentId()).collect(Collectors.toList());
    }

    /**
     * 递归获取节点映射,节点映射ID集合
     */
    private static void getCommentList(RunEntity cur,Node node) {
        // Depth-first walk that keeps the open ranges in cur.curList: a commentRangeStart pushes
        // its id, a commentRangeEnd removes every entry with that id ignoring case, and after a
        // child's subtree is walked the child is mapped to the list open at that moment. Example:
        // a paragraph holding r1, commentRangeStart id 3, r2, commentRangeEnd id 3, r3 maps the
        // start marker and r2 to [3], while r1, the end marker and r3 get no entry.
        if(cur == null || node == null) return;

        int length  = node.getChildNodes().getLength();

        for(int i = 0; i < length; i++) {
            Node child = node.getChildNodes().item(i);

            if(child.getNodeName().equals("w:commentRangeStart")) {//开始
                String commentId =  getNodeValue(child,"w:id");
                if(!StringUtils.isEmpty(commentId)) {
                    // The open list is copied rather than changed in place because earlier
                    // children are already mapped to the same list object; a fresh copy keeps
                    // their entries as they were.
                    List<CommentNode> newList = new ArrayList<>(cur.curList.size() + 1);
                    for(CommentNode start:cur.curList){
                        newList.add(start);
                    }

                    newList.add(new CommentNode(commentId,child));
                    cur.curList = newList;//栈操作,进栈

                }

            }

            if(child.getNodeName().equals("w:commentRangeEnd")) {//结束
                String commentId =  getNodeValue(child,"w:id");
                if(!StringUtils.isEmpty(commentId)) {
                    List<CommentNode> newList = new ArrayList<>(cur.curList.size() + 1);
                    for(CommentNode start:cur.curList){
                        if(!start.getCommentId().equalsIgnoreCase(commentId)) newList.add(start);
                    }

                    cur.curList = newList;//栈操作,弹出栈

                }

            }
            getCommentList(cur,child);
            // The check runs after the recursion, so a child in which a range starts but doesn't
            // end is mapped with that range too; nodes outside every range get no entry.
            if(cur.curList.size() > 0)
              cur.resultMap.put(child,cur.curList);
        }
    }


    /**
     * Returns the attribute value by its qualified name, such as w:id, or null when the node has
     * no attributes or no such attribute.
     */
    private static String getNodeValue(Node child, String name) {
        String val = null;

        if(child == null || StringUtils.isEmpty(name)) return val;

        NamedNodeMap  namedNodeMap = child.getAttributes();

        if(namedNodeMap != null) {
            Node nameNode = namedNodeMap.getNamedItem(name);
            if(nameNode != null) {
                val = nameNode.getNodeValue();
            }
        }


        return val;
    }


    /**
     * Mutable state for one walk, passed down the recursion so that pushes and pops made inside a
     * child's subtree are seen by later siblings.
     */
    private static class RunEntity {

        public Map<Node, List<CommentNode>> resultMap = new HashMap<>(1000);

        public List<CommentNode> curList = new ArrayList<>(10);
    }

    /**
     * 将批注同步到一个WordRunComment上
     */
    public static void setCommentByRun(Map<String, WordRunComment> runCommentMap, WordTextNode textNode, XWPFRun run) {
        // The first run seen for an id becomes both start and end of its range, and each later run
        // only moves the end. Runs must therefore be passed in document order: ids on runs A, B
        // and C in that order give start A and end C.
        if (textNode.getCommentIds() != null && textNode.getCommentIds().size() > 0) {
            for (String commentId : textNode.getCommentIds()) {
                WordRunComment wordRunComment = runCommentMap.get(commentId);
                if (wordRunComment == null) {
                    wordRunComment = new WordRunComment();
                    wordRunComment.setId(commentId);
                    wordRunComment.setStart(run);
                    wordRunComment.setEnd(run);
                    runCommentMap.put(commentId, wordRunComment);
                } else {
                    wordRunComment.setEnd(run);
                }
            }
        }
    }

    /**
     * 添加批注
     * 参数控制,不满足即退出
     */
    public static void createWordComment(NiceXWPFDocument newDoc,
                                         Map<String, WordRunComment> runCommentMap,
                                         List<WordComment> wordComments,
                                         IParagraphOperation paragraphOperation,
                                         Map<String, JSONObject> itemPropertyList) {
        if (newDoc == null) return;
        if (runCommentMap == null || runCommentMap.size() == 0) return;
        if (wordComments == null || wordComments.size() == 0) return;

        try {
            // 创建一个文档的评论对象
            XWPFComments xwpfComments = newDoc.createComments();
            // Maps each source comment id to the id written into the new document, kept in the
            // order the comments were created.
            Map<String, BigInteger> commentIdMap = new LinkedHashMap<>(wordComments.size());

            // New ids count 0, 1, 2 only over comments that have runs, so ids [7, 9, 12] with runs
            // for 7 and 12 become 0 and 1.
            int index = 0;
            for (WordComment wordComment : wordComments) {
                if (runCommentMap.get(wordComment.getId()) == null) continue;//1不在范围里面跳过

                // 创建评论对象
                final BigInteger commentId = BigInteger.valueOf(index);
                XWPFComment xwpfComment = xwpfComments.createComment(commentId);
                xwpfComment.setInitials(wordComment.getUserName().length() > 0 ? wordComment.getUserName().substring(0, 1) : "");// 评论人名字,英文缩写
                xwpfComment.setAuthor(wordComment.getUserName());// 评论人
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(wordComment.getCreatedDate());
                xwpfComment.setDate(calendar);// 评论时间

                // The comment body is HTML; only its top-level paragraph nodes are written into
                // the comment, and other node types are dropped.
                HtmlConvert htmlConvert = new HtmlConvert(itemPropertyList);
                WordRootNode rootNode = htmlConvert.fromHtmlByComment(wordComment.getContent());

                boolean isSetContent = false;
                for (WordNode node : rootNode.getChilds()) {
                    if (node.getType() == WordConstants.WordNodeType.Paragraph.getType()) {
                        XWPFParagraph xwpfParagraph = xwpfComment.createParagraph();
                        paragraphOperation.create(xwpfParagraph, (WordParagraphNode) node);
                        isSetContent = true;
                    }
                }

                // A comment whose HTML yields no paragraph still gets one paragraph holding a
                // single space, so it is never written without content.
                if (!isSetContent) {
                    XWPFParagraph xwpfParagraph = xwpfComment.createParagraph();
                    WordParagraphNode paragraphNode = createWordParagraphNode("");
                    paragraphOperation.create(xwpfParagraph, paragraphNode);

                }

                commentIdMap.put(wordComment.getId(), commentId);
                index++;
            }

            if (commentIdMap.size() == 0) return;

            // The second pass writes range markers only for comments created above, using their
            // new ids.
            List<String> commentIds = commentIdMap.keySet().stream().collect(Collectors.toList());
            for (Map.Entry<String, WordRunComment> commentEntry : runCommentMap.entrySet()) {
                WordRunComment wordRunComment = commentEntry.getValue();
                if (!commentIds.contains(wordRunComment.getId())) continue;//不在范围跳过
                if (wordRunComment == null || wordRunComment.getStart() == null || wordRunComment.getEnd() == null) continue;

                BigInteger commentId = commentIdMap.get(wordRunComment.getId());

                // 得到其在段落的索引
                int runIndex = WordParagraphNodeHelper.getXWFRunIndex(wordRunComment.getStart());
                // A negative index from getXWFRunIndex skips the comment, so it exists in the
                // comments part but marks no range in the text.
                if (runIndex < 0) continue;
                // 添加批注开始标记
                addCommentRangeFlag(wordRunComment.getStart(), true, commentId);
                // 添加批注结束标记
                addCommentRangeFlag(wordRunComment.getEnd(), false, commentId);
            }
            index++;
        } catch (Exception ex) {
            logger.error("fidm word comment create fail", ex);
        }
    }

    /**
     * Builds a paragraph with one text node, so that paragraphOperation.create can write a comment
     * body from plain text.
     */
    private static WordParagraphNode createWordParagraphNode(String content) {
        String realContent = content;
        if (StringUtils.isEmpty(content)) realContent = " ";//避免空引起xml解析异常
        WordParagraphNode paragraphNode = new WordParagraphNode();
        WordTextNode textNode = new WordTextNode();
        textNode.setContent(realContent);
        paragraphNode.getChilds().add(textNode);
        return paragraphNode;
    }

    /**
     * 添加批注
     *
     * @param run      批注开始位置
     * @param start    注释添加到开始
     * @param commentId 批注ID
     */
    private static void addCommentRangeFlag(XWPFRun run, boolean start, BigInteger commentId) {
        // The markers are created in the same namespace as CTMarkupRange, the main
        // WordprocessingML namespace, so they are read as w:commentRangeStart, w:commentRangeEnd
        // and w:r.
        String uri = CTMarkupRange.type.getName().getNamespaceURI();
        XmlCursor cursor = run.getCTR().newCursor();
        try {
            if (start) {
                // beginElement inserts the new element just before the run and leaves the cursor
                // inside it; toParent moves onto that element so its id can be set.
                cursor.beginElement("commentRangeStart", uri);
                cursor.toParent();
                CTMarkupRange markup = (CTMarkupRange) cursor.getObject();
                markup.setId(commentId);
            } else {
                // When the run is the paragraph's last child, the end marker is appended at the
                // end of the paragraph instead, and a new run carrying the commentReference
                // follows it.
                if (!cursor.toNextSibling()) {
                    // 标记批注结束的xml标记
                    CTP ctp = run.getParagraph().getCTP();
                    CTMarkupRange end = ctp.addNewCommentRangeEnd();
                    end.setId(commentId);
                    // 标记到哪一个批注的xml标记
                    XWPFRun newRun = run.getParagraph().createRun();
                    CTMarkup commentRefer = newRun.getCTR().addNewCommentReference();
                    commentRefer.setId(commentId);
                // 如果有兄弟节点，新建一个commentRangeEnd的节点，否则新建一个CTMarkupRange对象
                } else {
                    // With a next sibling, the cursor sits on it, so the end marker goes in right
                    // after the run. The second toNextSibling moves the cursor back to that
                    // sibling, so a new w:r holding w:commentReference is inserted between the
                    // marker and the sibling.
                    cursor.beginElement("commentRangeEnd", uri);
                    cursor.toParent();
                    CTMarkupRange markup = (CTMarkupRange) cursor.getObject();
                    markup.setId(commentId);
                    // 新建一个commentReference的节点
                    cursor.toNextSibling();
                    cursor.beginElement("r", uri);
                    cursor.beginElement("commentReference", uri);
                    cursor.insertAttributeWithValue("id", uri, commentId.toString());
                }
            }
        } catch (Exception ex) {
            logger.error("fidm addCommentRangeFlag fail", ex);
        } finally {
            // The cursor is disposed even on failure; errors are only logged, so one bad run
            // doesn't stop the remaining comments.
            cursor.dispose();
        }
    }

    /**
     * 使用新的键值对替换批注Id
     */
    public static void replaceCommentIds(Map<String, Integer> newCommentMap, boolean isCheck, WordNode wordNode) {
        if (newCommentMap == null || wordNode == null) return;
        if (newCommentMap.size() == 0) return;//没必要进行

        //先看要不要循环,好处是相同的节点不必再次循环一遍
        boolean isNeedChange = true;
        // With isCheck set, the walk is skipped when every key already equals its value's text, as
        // in {"0"->0, "1"->1}; children are always visited with isCheck false, so the check runs
        // only at the top call.
        if (isCheck) {//进行校验,看是否有必要循环比
            isNeedChange = false;
            for (Map.Entry<String, Integer> entry : newCommentMap.entrySet()) {
                if (!entry.getKey().equalsIgnoreCase(entry.getValue().toString())) {//不相等,开始循环一次
                    isNeedChange = true;
                }
            }
        }

        if (!isNeedChange) return;

        //全部进行一次替换
        if (wordNode.getChilds() != null) {
            for (WordNode child : wordNode.getChilds()) {
                replaceCommentIds(newCommentMap, false, child);
            }
        }

        // Ids missing from the map are dropped: with {"5"->0, "8"->1}, a node holding ["8", "3"]
        // ends up with ["1"].
        List<String> oldCommentIds = wordNode.getCommentIds();
        if (oldCommentIds == null || oldCommentIds.size() == 0) return;

        List<String> newCommentId = new ArrayList<>(oldCommentIds.size());
        for (String old : oldCommentIds) {
            Integer find = newCommentMap.get(old);
            if (find != null) {
                newCommentId.add(find.toString());
            }
        }
        wordNode.setCommentIds(newCommentId);
    }



    /**
     * 验证是否含有评论
     */
    public static boolean isValiadComment(NiceXWPFDocument document) {
        // True only when the document has a comments part whose XML holds at least one comment; a
        // null at any step of the chain counts as no comments.
        boolean isValiad = false;
        if (document == null) return  isValiad;
        if (document.getDocComments() == null) return  isValiad;
        if (document.getDocComments().getCtComments() == null) return  isValiad;
        if (document.getDocComments().getCtComments().getCommentArray() == null) return  isValiad;
        if (document.getDocComments().getCtComments().getCommentArray().length == 0) return  isValiad;

        isValiad = true;
        return isValiad;
    }



    /**
     * 获取较大的ID
     */
    public static BigInteger getMaxId(NiceXWPFDocument document) {
        // Returns the largest id among the document's comments, or null when the document has
        // none.
        BigInteger max = null;
        if(!isValiadComment(document)) return max;

        for (CTComment ctComment : document.getDocComments().getCtComments().getCommentArray()) {
            if (max == null) {
                max = ctComment.getId();
            } else {
                max = max.max(ctComment.getId());
            }
        }

        return max;
    }

    /**
     * 获取较大的ID
     */
    public static BigInteger getMaxId(List<WordComment> commentList) {
        // Ids that TypeUtils.convertToBigInteger turns into null are skipped; the result is null
        // when the list is empty or no id converts.
        BigInteger max = null;
        if(commentList == null || commentList.size() == 0) return max;
        for (WordComment wordComment : commentList) {

            BigInteger curCommentId = TypeUtils.convertToBigInteger(wordComment.getId(),null);
            if (max == null) {
                if(curCommentId != null) {
                    max = curCommentId;
                }
            } else {
                if(curCommentId != null) {
                    max = max.max(curCommentId);
                }
            }
        }

        return max;
    }


    /**
     * 替换批注Id,避免批注号重复
     *
     * @param document
     * @param beginId  批注开始编号
     */
    public static void replaceComment(NiceXWPFDocument document, BigInteger beginId) {
        if (document == null || beginId == null) return;
        if(!isValiadComment(document)) return;

        Map<String, BigInteger> commentIdMap = new HashMap<>(document.getComments().length);

        // New ids follow array position counted from beginId, so with beginId 10, comments holding
        // ids 0, 1 and 5 become 10, 11 and 12. The position also counts entries skipped for a null
        // id.
        for (int i = 0; i < document.getDocComments().getCtComments().getCommentArray().length; i++) {
            CTComment ctComment = document.getDocComments().getCtComments().getCommentArray(i);
            if (ctComment == null || ctComment.getId() == null) continue;

            BigInteger newBigInteger = beginId.add(new BigInteger(String.valueOf(i)));
            // Maps old id text to the new id; this map is what the whole-document pass below is
            // given.
            commentIdMap.put(ctComment.getId().toString(), newBigInteger);

            ctComment.setId(newBigInteger);

        }

        if (commentIdMap.size() == 0) return;

        //进行全文扫描更新
        WordDocumentHelper.excute(document, new CommentExcute(commentIdMap));
    }

}
