/*
 * Fills a chapter's saved Word content with module data: the serialized WordDto is parsed, every
 * run and table is matched to a ModuleWordResult, and the tree is serialized into a new result.
 * Top-level paragraphs are scanned run by run, and a run that points to a table-valued result
 * splits its paragraph so the table can sit at root level. Table cells get text replacement only,
 * and the table then has its matching data table passed to WordTableHelper.copyToPaste. Comment
 * contents on each root node are rewritten last. getBookmarkEntitys walks the same tree to list
 * the distinct data module ids it refers to.
 */
package kd.epm.far.business.fidm.wordData;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.fidm.html.HtmlReplaceHelper;
import kd.epm.far.business.fidm.word.dto.WordDto;
import kd.epm.far.business.fidm.word.dto.WordModuleNode;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordParagraphNode;
import kd.epm.far.business.fidm.word.dto.WordRootNode;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;
import kd.epm.far.business.fidm.word.dto.comment.WordComment;
import kd.epm.far.business.fidm.word.helper.WordNodeJsonHelper;
import kd.epm.far.business.fidm.word.helper.WordTableHelper;
import kd.epm.far.business.fidm.wordData.dto.ChapterDeginSaveResult;
import kd.epm.far.business.fidm.wordData.dto.ModuleWordResult;

/**
 * word节点替换工具类
 */
public class WordNodeReplaceHelper {

    /**
     * 替换WordDto中的数据
     */
    public static ChapterDeginSaveResult replace(ChapterDeginSaveResult chapterDeginSaveResult, List<ModuleWordResult> moduleWordResults,boolean nullNodeExists) {
        // A null input yields null rather than an empty result.
        if (chapterDeginSaveResult == null) {
            return null;
        }
        WordDto wordDto = WordDataSaveUtil.stringToWordDto(chapterDeginSaveResult.getWordDto());
        // When the stored string does not parse into a WordDto, the input object itself is
        // returned untouched.
        if (wordDto == null) {
            return chapterDeginSaveResult;
        }
        for (WordRootNode rootNode : wordDto.getRootNodes()) {
            // An index loop is used because children are inserted into this same list while it is
            // walked.
            for (int i = 0; i < rootNode.getChilds().size(); i++) {
                WordNode wordNode = rootNode.getChilds().get(i);
                if (wordNode instanceof WordParagraphNode) {
                    List<WordNode> needAddToRootList = repalceWordParagraphNode(moduleWordResults, (WordParagraphNode)wordNode, rootNode,true);
                    // After a split, the list goes from [..., P, ...] to [..., P, table, P2?,
                    // ...]. The i-- plus the loop's i++ revisits the shortened P, then the
                    // inserted table is visited as a table node, then P2 can be split again.
                    if (needAddToRootList != null && needAddToRootList.size() > 0) {
                        if (i + 1 < rootNode.getChilds().size()) {
                            rootNode.getChilds().addAll(i + 1, needAddToRootList);
                        } else {
                            rootNode.getChilds().addAll(needAddToRootList);
                        }
                        i--;
                    }
                } else if (wordNode instanceof WordTableNode) {
                    /*
                    * 1.替换单元格中的文本
                    * 2.表格在原来的位置替换
                    * */
                    WordTableNode wordTableNode = (WordTableNode) wordNode;
                    // Every cell child is cast to WordParagraphNode. canTable is false, so no
                    // split list is produced and the return value is ignored.
                    for (WordNode wordRowNode : wordTableNode.getChilds())
                    {
                        for(WordNode wordCellNode : wordRowNode.getChilds())
                        {
                            for(WordNode  wordCellParagraphNode : wordCellNode.getChilds())
                            {
                                //单元格内不进行表格的拆分
                                repalceWordParagraphNode(moduleWordResults, (WordParagraphNode)wordCellParagraphNode, rootNode,false);
                            }
                            //这里没有操作 list的add
                        }
                    }
                    // Runs inside cells are replaced before the whole table is handed to
                    // replaceWordTable.
                    replaceWordTable(wordTableNode, moduleWordResults);
                }
            }
            //替换评论
            resetComment(rootNode,moduleWordResults);
        }
        // Only the flag and wordDto are set, so the html, head and foot fields keep their
        // empty-string defaults.
        ChapterDeginSaveResult newDeginSaveResult = new ChapterDeginSaveResult();
        newDeginSaveResult.setWordNode(true);
        newDeginSaveResult.setWordDto(WordDataSaveUtil.wordDtoToString(wordDto));
        return newDeginSaveResult;
    }

    /**
     * Comments with empty content are skipped. The others have their HTML content rewritten
     * against the same module results.
     */
    private static void resetComment(WordRootNode rootNode, List<ModuleWordResult> moduleWordResults){
        if (rootNode != null && rootNode.getCommentList() != null) {
            for (WordComment wordComment : rootNode.getCommentList()) {
                if(StringUtils.isEmpty(wordComment.getContent())){
                    continue;
                }
                String content = wordComment.getContent();
                wordComment.setContent(HtmlReplaceHelper.repalceByComment(content,moduleWordResults));
            }
        }
    }

    /**
     * 寻找匹配的元素节点
     */
    private static ModuleWordResult findModule(List<ModuleWordResult> moduleWordResults,WordNode wordNode)
    {
        // The lookups run in a fixed order: the node's data module id against itemId, then the
        // node id against the result node's id, then for text runs the bookmark keys and the child
        // runs. All matches ignore case and take the first result that fits.
        ModuleWordResult find =null;
        if (!StringUtils.isEmpty(wordNode.getDataModeuleId()))
        {
            find = moduleWordResults.stream().filter(m -> wordNode.getDataModeuleId().equalsIgnoreCase(m.getItemId())).findFirst().orElse(null);
        }
        if (find == null && !StringUtils.isEmpty(wordNode.getId()))
        {
            // This reads getWordNode() on every result it checks, so results reached at this step
            // need a non-null word node.
            find = moduleWordResults.stream().filter(m -> wordNode.getId().equalsIgnoreCase(m.getWordNode().getId())).findFirst().orElse(null);
        }
        if (find == null && (wordNode instanceof WordTextNode))
        {
            WordTextNode textNode = (WordTextNode) wordNode;
            // Bookmark keys are compared with result node ids, and the first key that matches ends
            // this loop.
            if(textNode.getBookMarkKeys() != null)
            {
                for(String bookKey : textNode.getBookMarkKeys())
                {
                    find = moduleWordResults.stream().filter(m -> bookKey.equalsIgnoreCase(m.getWordNode().getId())).findFirst().orElse(null);
                    if(find != null)
                    {
                        break;
                    }
                }
            }
            // The child loop runs even after a bookmark match. Each child with a data module id
            // assigns find again, so the last such child's lookup decides the result.
            for(WordNode textChild : textNode.getChilds())
            {
                if (!StringUtils.isEmpty(textChild.getDataModeuleId()))
                {
                    find = moduleWordResults.stream().filter(m -> textChild.getDataModeuleId().equalsIgnoreCase(m.getItemId())).findFirst().orElse(null);
                }
                if (find == null && !StringUtils.isEmpty(textChild.getId()))
                {
                    find = moduleWordResults.stream().filter(m -> textChild.getId().equalsIgnoreCase(m.getWordNode().getId())).findFirst().orElse(null);
                }
            }
        }
        return  find;
    }

    /**
     * This returns the nodes to insert after the paragraph in the root list. The list is empty
     * when nothing was split, and it is never null.
     */
    private static List<WordNode> repalceWordParagraphNode(List<ModuleWordResult> moduleWordResults, WordParagraphNode paragraphNode, WordRootNode rootNode,boolean canTable) {
        for (int i = 0; i < paragraphNode.getChilds().size(); i++) {
            WordNode wordNode = paragraphNode.getChilds().get(i);
            if (wordNode instanceof WordTextNode)
            {
                //文本替换需要对节点的属性进行赋值
                WordTextNode wordTextNode = (WordTextNode) wordNode;
                ModuleWordResult moduleWordResult = findModule(moduleWordResults, wordTextNode);
                if (wordTextNode == null || moduleWordResult == null) {
                    continue;
                }
                // The result's "type" decides the action. With canTable set, a table-valued result
                // splits the paragraph and returns at once, leaving later runs for the new
                // paragraph. REPORT_INFO, TOC, VAR and TABLE results replace the run's text. Any
                // other result whose node is a WordModuleNode only gets its item id stamped onto
                // the run.
                JSONObject itemJson = moduleWordResult.getItem();
                String moduleType = itemJson.getString("type");
                //表格的内容是从数据集的表，到设计表中的数据需要copy
                if (canTable && (moduleWordResult.getWordNode() instanceof WordTableNode))
                {
                    //这里进行拆分
                    return cutNeedAddToRootByTable(paragraphNode, (WordTableNode) moduleWordResult.getWordNode(), i);
                } else if (ModuleEnum.REPORT_INFO.getType().equalsIgnoreCase(moduleType) || ModuleEnum.TOC.getType().equalsIgnoreCase(moduleType) ||
                        ModuleEnum.VAR.getType().equalsIgnoreCase(moduleType) || ModuleEnum.TABLE.getType().equalsIgnoreCase(moduleType)) {
                    // Only REPORT_INFO, TOC, VAR and TABLE types change the run's text.
                    repalceText(rootNode, wordTextNode, moduleWordResult, moduleType);
                } else if (moduleWordResult.getWordNode() instanceof WordModuleNode) {
                    // A chart keeps its "{{name}}" run; the module id lets the word file draw it.
                    wordTextNode.setDataModeuleId(moduleWordResult.getItemId());
                }
            }
        }
        // No split happened, so the caller inserts nothing.
        return new ArrayList<>(1);
    }

    /***
     * 拆分出来需要放入根节点的Node
     */
    private static List<WordNode> cutNeedAddToRootByTable(WordParagraphNode paragraphNode, WordTableNode tableNode, int currentIndex){
        // The matched run itself is dropped. For runs [a, b, T, c] with currentIndex 2, the
        // paragraph keeps [a, b] and [table, copy with [c]] is returned. When T is last, only
        // [table] is returned.
        List<WordNode> needAddToRootList = new ArrayList<>(paragraphNode.getChilds().size());
        needAddToRootList.add(tableNode);
        //这里对paragraphNode数据进行拆分
        List<WordNode> preChilds = new ArrayList<>(paragraphNode.getChilds().size());
        List<WordNode> nextChilds = new ArrayList<>(paragraphNode.getChilds().size());
        for (int i = 0; i < paragraphNode.getChilds().size(); i++)
        {
            if (i < currentIndex)
            {
                preChilds.add(paragraphNode.getChilds().get(i));
            }else if(i > currentIndex)
            {
                nextChilds.add(paragraphNode.getChilds().get(i));
            }
        }
        // The paragraph is shortened in place and may become empty when the match was its first
        // run.
        paragraphNode.setChilds(preChilds);
        if (nextChilds.size() > 0)
        {
            // The copy is taken from the shortened paragraph to keep its paragraph settings, and
            // its children are then replaced by the trailing runs.
            WordParagraphNode newParagraphNode = (WordParagraphNode)WordNodeJsonHelper.copy(paragraphNode);
            newParagraphNode.setChilds(nextChilds);
            needAddToRootList.add(newParagraphNode);
        }
        return needAddToRootList;
    }

    /**
     * 设置文本
     */
    private static void repalceText(WordRootNode rootNode, WordTextNode curWordTextNode, ModuleWordResult moduleWordResult, String moduleType) {
        // Results whose node is not a text run leave the run unchanged.
        if (!(moduleWordResult.getWordNode() instanceof WordTextNode))
        {
            return;
        }
        //其他的文本类型
        WordTextNode resultWordNode = (WordTextNode) moduleWordResult.getWordNode();
        // Styles are only added: an empty colour or a false bold, italic or underline on the
        // result never clears what the run already has.
        if (StringUtils.isNotEmpty(resultWordNode.getFontColor())) {
            curWordTextNode.setFontColor(resultWordNode.getFontColor());
        }
        if (resultWordNode.getBold()){
            curWordTextNode.setBold(resultWordNode.getBold());
        }
        if (resultWordNode.getItalic()){
            curWordTextNode.setItalic(resultWordNode.getItalic());
        }
        if (resultWordNode.getUnderline()){
            curWordTextNode.setUnderline(resultWordNode.getUnderline());
        }
        if (StringUtils.isNotEmpty(resultWordNode.getHightlightColor())) {
            curWordTextNode.setHightlightColor(resultWordNode.getHightlightColor());
        }
        // Font size is copied only for TABLE items. Other types keep the run's own size.
        if (ModuleEnum.TABLE.getType().equalsIgnoreCase(moduleType)) {
            curWordTextNode.setFontSize(resultWordNode.getFontSize());
        }
        // Content is always overwritten, including with a null or empty value from the result.
        curWordTextNode.setContent(resultWordNode.getContent());
    }

    /***
     * 拷贝表格
     */
    private static void replaceWordTable(WordTableNode sourceWordTableNode, List<ModuleWordResult> moduleWordResults) {
        // Tables without a data module id are left as they are.
        String itemId = sourceWordTableNode.getDataModeuleId();
        if (StringUtils.isEmpty(itemId)) {
            return;
        }
        // The table's data module id is matched to itemId ignoring case, and the first match wins.
        ModuleWordResult find = moduleWordResults.stream().filter(m -> itemId.equalsIgnoreCase(m.getItemId())).findFirst().orElse(null);
        if (find == null) {
            return;
        }
        if (find.getWordNode() instanceof WordTableNode)
        {
            // Only table-valued results are pasted. A match of any other node type is ignored.
            WordTableHelper.copyToPaste(sourceWordTableNode, (WordTableNode) find.getWordNode());
        }
    }

    /**
     * 获取数据模型id
     */
    public static List<String> getBookmarkEntitys(ChapterDeginSaveResult chapterDeginSaveResult){
        // A null or unparseable input gives an empty list.
        List<String> itemIds = new ArrayList<>(100);
        if (chapterDeginSaveResult == null) {
            return itemIds;
        }

        WordDto wordDto = WordDataSaveUtil.stringToWordDto(chapterDeginSaveResult.getWordDto());
        if (wordDto == null) {
            return itemIds;
        }
        for (WordRootNode rootNode : wordDto.getRootNodes()) {
            for (int i = 0; i < rootNode.getChilds().size(); i++) {
                WordNode wordNode = rootNode.getChilds().get(i);
                List<String> childItemIds = getDataModeuleId(wordNode);
                if (childItemIds.size() > 0)
                {
                    itemIds.addAll(childItemIds);
                }
            }
        }
        // distinct keeps each id's first position, so ids come back in document order without
        // repeats.
        return itemIds.stream().distinct().collect(Collectors.toList());
    }

    /**
     * 递归收集节点及其子节点的数据模块id
     */
    private static List<String> getDataModeuleId(WordNode wordNode) {
        // The node's own id comes before those of its children, gathered depth-first. Repeats are
        // kept here and removed by the caller.
        List<String> itemIds = new ArrayList<>(100);
        if (!StringUtils.isEmpty(wordNode.getDataModeuleId())) {
            itemIds.add(wordNode.getDataModeuleId());
        }
        for (WordNode child : wordNode.getChilds()) {
            List<String> childItemIds = getDataModeuleId(child);
            if (childItemIds.size() > 0)
            {
                itemIds.addAll(childItemIds);
            }
        }
        return itemIds;
    }

}
