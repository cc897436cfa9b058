/*
 * Converts chapter documents between a stored Word file, a serialized word-node form (a WordDto
 * held as a string) and an HTML form. It renders chapter previews by filling those documents with
 * module item data, merges several chapters into one report preview, and writes a result back out
 * as a new Word file. getChapterPreviewSaveResult reads a saved preview unless told to rebuild.
 * When it rebuilds, it parses the chapter file and renders it with the stored run results.
 * getReportView and saveChapterPreviewSaveResult both build on it. getIsCanvasEidtor is hard-coded
 * to true, so every isCanvas check here takes the word-node branch.
 */
package kd.epm.far.business.fidm.wordData;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.design.dto.ChapterPreviewResult;
import kd.epm.far.business.fidm.design.dto.PreviewResult;
import kd.epm.far.business.fidm.html.HtmlReplaceHelper;
import kd.epm.far.business.fidm.html.helper.HtmlTocHelper;
import kd.epm.far.business.fidm.perm.PermClassReportHelper;
import kd.epm.far.business.fidm.word.WordConvert;
import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.WordDto;
import kd.epm.far.business.fidm.word.dto.WordRootNode;
import kd.epm.far.business.fidm.word.helper.WordRootHelper;
import kd.epm.far.business.fidm.wordData.dto.ChapterDeginSaveResult;
import kd.epm.far.business.fidm.wordData.dto.ChapterPreviewSaveResult;
import kd.epm.far.business.fidm.wordData.dto.ModuleWordResult;
import kd.epm.far.business.fidm.wordData.dto.PreviewSaveResult;
import kd.epm.far.business.fidm.wordData.dto.WordDataSaveDto;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.LongUtil;
import kd.epm.far.common.common.util.QFBuilder;

public class WordDataHelper {

    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(WordDataHelper.class);

    /**
     * true:画布编辑器，获取wordNode
     * false:静态字段，获取html
     * */
    public static boolean getIsCanvasEidtor(){
        // Every isCanvas check in this class reads this value, so returning true routes all of
        // them to the word-node branches and leaves the HTML branches unreached.
        return true;
    }

    /**
     * 获取在线文档内容。
     *
     * @param docUrl     在线文档org Url
     * @return  在线文档内容
     */
    private static ChapterDeginSaveResult getChapterDeginSaveResultByUrl(String docUrl,boolean isTempFile) {
        boolean isCanvas =getIsCanvasEidtor();

        ChapterDeginSaveResult chapterDeginSaveResult =new ChapterDeginSaveResult();
        // The format flag is set before the empty-URL check, so even the empty result states its
        // format. On a successful conversion the whole object is replaced by the one the converter
        // builds.
        chapterDeginSaveResult.setWordNode(isCanvas);

        String tips = "";
        // An empty URL returns the empty result without opening any file stream.
        if (StringUtils.isEmpty(docUrl)) {
            return chapterDeginSaveResult;
        }
        // Try-with-resources closes the file stream on success and on every exception path.
        try (InputStream in = DisclosureFileHelper.getFileInputStream(docUrl,isTempFile)) {
            // 转换
            WordConvert wordConvert = new WordConvert();
            List<WordRootNode> rootNodes  = wordConvert.fromWord(in);

            if(isCanvas){
                chapterDeginSaveResult=ChapterDesignNodeHelper.createWordDto(rootNodes);
            }
            else {
                chapterDeginSaveResult= HtmlReplaceHelper.convertToDeginSaveResult(rootNodes);
            }

            return chapterDeginSaveResult;
        } catch (KDBizException kdEx) {
            throw kdEx;
        } catch (Exception ex) {
            tips = ResManager.loadKDString("转换在线文档显示数据失败。", "WebHtmlService_0", "epm-far-business", new Object[0]);
            logger.error("dm convert", ex);
            throw new KDBizException(tips);
        }
    }

    /**
     * 获取在线文档内容。
     *
     * @param docUrl     在线文档org Url
     * @return  在线文档内容
     */
    public static ChapterDeginSaveResult getChapterDeginSaveResult(Long chapterId,String docUrl,boolean isTempFile) {
        boolean isCanvas =getIsCanvasEidtor();

        ChapterDeginSaveResult htmlNode=null;
        // Saved design data for a valid chapter id takes precedence over parsing the file. In
        // canvas mode it goes through convertToWordDto. In HTML mode, stored word-node data is
        // turned back into HTML.
        if(LongUtil.isvalidLong(chapterId)){
            WordDataSaveDto<ChapterDeginSaveResult> htmlNodeEx= WordDataSaveHelper.getChapterDeginSaveResult(chapterId,null);
            if(htmlNodeEx!=null){
                htmlNode=htmlNodeEx.getSaveResult();
                if(isCanvas){
                    htmlNode= ChapterDesignNodeHelper.convertToWordDto(htmlNode);
                }
                else {
                    if(htmlNode.isWordNode()){
                        WordDto wordDto= WordDataSaveUtil.stringToWordDto(htmlNode.getWordDto());
                        htmlNode= HtmlReplaceHelper.convertToDeginSaveResult(wordDto.getRootNodes());
                    }
                }
            }
        }
        // The document file is parsed only when the chapter id is invalid or nothing was saved for
        // it.
        if(htmlNode==null){
            htmlNode= getChapterDeginSaveResultByUrl(docUrl,isTempFile);
        }

        // The helper conversions can yield null, so callers receive an empty result instead of
        // null.
        if(htmlNode==null){
            return new ChapterDeginSaveResult();
        }
        return htmlNode;
    }

    /**
     * 保存预览数据
     * */
    public static void saveChapterPreviewSaveResult(Long dmModelId,Long reportId,ChapterPreviewResult chapterPreviewResult){
        DynamicObject report = BusinessDataServiceHelper.loadSingle(reportId, "fidm_report");
        // A report id that loads nothing ends the save silently, with no error.
        if (report == null) {
            return;
        }

        DynamicObjectCollection entryEntitys = report.getDynamicObjectCollection("entryentity");
        for (DynamicObject entry: entryEntitys) {
            // The chapter id and preview URL are read through each entry's chapter reference.
            Long chapterId = entry.getLong("chapter.id");
            String previewUrl = entry.getString("chapter.previewurl");
            //根据 章节id获取预览结果
            PreviewResult previewResult = chapterPreviewResult.getPreviewResults().stream().filter(m ->
                    Objects.equals(m.getInput().getChapterId(), chapterId)).findFirst().orElse(null);
            // Entries with no matching preview result in the supplied set are skipped, so only the
            // chapters present in this run are saved.
            if(previewResult==null){
                continue;
            }

            ChapterPreviewSaveResult previewJson=null;
            // When the run produced no preview node, the stored or freshly rendered preview is
            // saved instead. Because reCreate is false, an existing saved preview is reused as is.
            if(previewResult.getHtmlPreviewNode()==null){
                previewJson= getChapterPreviewSaveResult(dmModelId,reportId,chapterId,previewUrl,false,false);
            }else {
                previewJson= previewResult.getHtmlPreviewNode();
            }

            // The chapter's preview URL is stored as the download URL next to the model, report
            // and chapter ids.
            WordDataSaveDto<ChapterPreviewSaveResult> wordDataSaveDto =new WordDataSaveDto<ChapterPreviewSaveResult>();
            wordDataSaveDto.setDmModelId(dmModelId);
            wordDataSaveDto.setReportId(reportId);
            wordDataSaveDto.setChapterId(chapterId);
            wordDataSaveDto.setDownloadUrl(previewUrl);
            wordDataSaveDto.setSaveResult(previewJson);
           WordDataSaveHelper.saveChapterPreviewSaveResult(wordDataSaveDto);
        }
    }

    /**
     * 获取预览，返回报告预览
     *
     * @param dmModelId     模型id
     * @param reportId      报告id
     * @return  报告预览
     */
    public static ChapterPreviewSaveResult getReportView(Long dmModelId,Long reportId) {
        //按序获取有权限的章节
        List<Long> chapterIds = PermClassReportHelper.getValiadChaptersByReport(dmModelId,reportId);
        // With no permitted chapters, an empty preview is returned without querying chapters.
        if(chapterIds==null || chapterIds.size()==0){
            return new ChapterPreviewSaveResult();
        }
        QFBuilder qf = new QFBuilder("model", "=", dmModelId);
        qf.add(new QFilter("id", "in", chapterIds));
        // Only id and previewurl are loaded, filtered to this model and the permitted ids and
        // sorted by sequence. The report therefore follows chapter sequence, not the order of
        // chapterIds.
        DynamicObject[] chapters = BusinessDataServiceHelper.load("fidm_chapter", "id,previewurl", qf.toArray(), "sequence");
        List<ChapterPreviewSaveResult> chapterPreviewSaveResultList = new ArrayList<>(chapterIds.size());
        for (DynamicObject chapter : chapters) {
            Long chapterId = chapter.getLong("id");
            String docUrl = chapter.getString("previewurl");
            ChapterPreviewSaveResult  chapterPreviewSaveResult= getChapterPreviewSaveResult(dmModelId,reportId,chapterId,docUrl,false,false);

            // Null chapter previews are left out of the merge.
            if(chapterPreviewSaveResult!=null){
                chapterPreviewSaveResultList.add(chapterPreviewSaveResult);
            }
        }

        // Passing false to merge means no chapter page sign is added between chapters.
        ChapterPreviewSaveResult reportPreview= merge(chapterPreviewSaveResultList,false);

        return reportPreview ;
    }

    /**
     * 合并多个chapterPreviewSaveResult
     * one:报告预览和章节页面预览
     * two:章节预览
     */
    public static ChapterPreviewSaveResult merge(List<ChapterPreviewSaveResult> chapterPreviewSaveResultList,boolean isAddChapterPageSign){
        // A null or empty list yields an empty preview rather than null.
        if(chapterPreviewSaveResultList==null || chapterPreviewSaveResultList.size()==0){
            return new ChapterPreviewSaveResult();
        }

        // Collects the item lists of all merged chapters so the report preview carries every
        // chapter's data.
        List<JSONObject> allChapterItemList = new ArrayList<>(100);//模型数据
        ChapterDeginSaveResult deginSaveResultList=new ChapterDeginSaveResult();

        WordDto reportWord =new WordDto();
        WordRootNode reportContentRootNode =null;

        boolean isCanvas=getIsCanvasEidtor();

        boolean isFirst=true;
        for (ChapterPreviewSaveResult chapterPreviewSaveResult:chapterPreviewSaveResultList) {
            if(isCanvas){
                // A chapter with no serialized word data, or data that does not parse, is skipped
                // completely. Its item list is skipped too, because the continue jumps past the
                // item collection below.
                String chapterWordStr= chapterPreviewSaveResult.getHtmlNode().getWordDto();
                if(StringUtils.isEmpty(chapterWordStr)){
                    continue;
                }
                WordDto chapterWord = WordDataSaveUtil.stringToWordDto(chapterPreviewSaveResult.getHtmlNode().getWordDto());
                if(chapterWord==null){
                    continue;
                }

                // Head and foot come only from the first chapter with usable word data. For
                // chapters A, B and C, the report takes A's head and foot and ignores those of B
                // and C.
                if(isFirst){
                    WordRootNode headNode= WordRootHelper.find(chapterWord.getRootNodes(), WordConstants.WordContentType.Head);
                    if(headNode!=null){
                        reportWord.getRootNodes().add(headNode);
                    }

                    WordRootNode footNode= WordRootHelper.find(chapterWord.getRootNodes(), WordConstants.WordContentType.Foot);
                    if(footNode!=null){
                        reportWord.getRootNodes().add(footNode);
                    }
                    isFirst=false;
                }

                WordRootNode contentNode= WordRootHelper.find(chapterWord.getRootNodes(), WordConstants.WordContentType.Content);
                // Content roots are chained starting from null, so the first call starts the
                // report content and later calls append to it. isAddChapterPageSign is passed
                // through to each append.
                reportContentRootNode= WordRootHelper.append(reportContentRootNode,contentNode,isAddChapterPageSign);
            }

            else {
                if(isFirst){
                    deginSaveResultList.setHeadHtml(chapterPreviewSaveResult.getHtmlNode().getHeadHtml());
                    deginSaveResultList.setFootHtml(chapterPreviewSaveResult.getHtmlNode().getFootHtml());
                    isFirst=false;
                }

                // The HTML is seeded with an empty string so the first concatenation does not
                // produce the text "null".
                if(deginSaveResultList.getHtml()==null){
                    deginSaveResultList.setHtml("");
                }

                deginSaveResultList.setHtml(deginSaveResultList.getHtml()+chapterPreviewSaveResult.getHtmlNode().getHtml());
            }

            // Item lists are collected in both modes, but only from chapters that reached this
            // point.
            if(chapterPreviewSaveResult.getItemList()!=null && chapterPreviewSaveResult.getItemList().size()>0){
                allChapterItemList.addAll(DisclosureJsonHelper.getJSONObjectList(chapterPreviewSaveResult.getItemList()));
            }
        }

        if(isCanvas){
            // If no chapter contributed content, an empty Content root is added so the result
            // still has a content root. Roots end up ordered head, foot, content.
            if(reportContentRootNode==null){
                reportContentRootNode=new WordRootNode(WordConstants.WordContentType.Content.getType());
            }
            reportWord.getRootNodes().add(reportContentRootNode);

            deginSaveResultList.setWordDto(WordDataSaveUtil.wordDtoToString(reportWord));
            deginSaveResultList.setWordNode(true);
        }else {
            // The table of contents is rebuilt once over the fully concatenated HTML.
            deginSaveResultList.setHtml(HtmlTocHelper.refreshToc(deginSaveResultList.getHtml()));
            deginSaveResultList.setWordNode(false);
        }

        ChapterPreviewSaveResult reportPreview=new ChapterPreviewSaveResult();
        reportPreview.setHtmlNode(deginSaveResultList);
        reportPreview.setItemList(DisclosureJsonHelper.getJSONArray(allChapterItemList));

        return reportPreview ;
    }

    /**
     * 合并多个chapterDeginSaveResult
     * one:报告预览和章节页面预览
     * two:章节预览
     */
    public static ChapterDeginSaveResult mergeDesign(List<ChapterDeginSaveResult> chapterDeginSaveResults, boolean isAddChapterPageSign){
        // mergeDesign follows the same steps as merge, but on design results and with no item
        // list. An empty input gives an empty result.
        if(chapterDeginSaveResults==null || chapterDeginSaveResults.size()==0){
            return new ChapterDeginSaveResult();
        }

        ChapterDeginSaveResult deginSaveResultList=new ChapterDeginSaveResult();

        WordDto reportWord =new WordDto();
        WordRootNode reportContentRootNode =null;

        boolean isCanvas=getIsCanvasEidtor();

        boolean isFirst=true;
        for (ChapterDeginSaveResult chapterDeginSaveResult:chapterDeginSaveResults) {
            if(isCanvas){
                String chapterWordStr= chapterDeginSaveResult.getWordDto();
                // A chapter without serialized word data, or whose data fails to parse,
                // contributes nothing, not even its head or foot.
                if(StringUtils.isEmpty(chapterWordStr)){
                    continue;
                }
                WordDto chapterWord = WordDataSaveUtil.stringToWordDto(chapterDeginSaveResult.getWordDto());
                if(chapterWord==null){
                    continue;
                }

                // Only the first usable chapter supplies head and foot.
                if(isFirst){
                    WordRootNode headNode= WordRootHelper.find(chapterWord.getRootNodes(), WordConstants.WordContentType.Head);
                    if(headNode!=null){
                        reportWord.getRootNodes().add(headNode);
                    }

                    WordRootNode footNode= WordRootHelper.find(chapterWord.getRootNodes(), WordConstants.WordContentType.Foot);
                    if(footNode!=null){
                        reportWord.getRootNodes().add(footNode);
                    }

                    isFirst=false;
                }

                WordRootNode contentNode= WordRootHelper.find(chapterWord.getRootNodes(), WordConstants.WordContentType.Content);
                // Each chapter's Content root is appended to the running report content.
                reportContentRootNode= WordRootHelper.append(reportContentRootNode,contentNode,isAddChapterPageSign);
            }
            else {
                if(isFirst){
                    deginSaveResultList.setHeadHtml(chapterDeginSaveResult.getHeadHtml());
                    deginSaveResultList.setFootHtml(chapterDeginSaveResult.getFootHtml());
                    isFirst=false;
                }

                // The HTML is seeded with an empty string so the first chapter's HTML is not
                // prefixed with "null".
                if(deginSaveResultList.getHtml()==null){
                    deginSaveResultList.setHtml("");
                }

                deginSaveResultList.setHtml(deginSaveResultList.getHtml()+chapterDeginSaveResult.getHtml());
            }
        }

        if(isCanvas){
            // An empty Content root keeps the output well-formed when nothing was appended.
            if(reportContentRootNode==null){
                reportContentRootNode=new WordRootNode(WordConstants.WordContentType.Content.getType());
            }
            reportWord.getRootNodes().add(reportContentRootNode);

            deginSaveResultList.setWordDto(WordDataSaveUtil.wordDtoToString(reportWord));
            deginSaveResultList.setWordNode(true);
        }else {
            deginSaveResultList.setHtml(HtmlTocHelper.refreshToc(deginSaveResultList.getHtml()));
            deginSaveResultList.setWordNode(false);
        }

        return deginSaveResultList ;
    }

    /**
     * 获取Html章节预览
     *
     * @param dmModelId     模型id
     * @param docUrl        在线文档org Url
     * @return  章节预览
     */
    public static ChapterPreviewSaveResult getChapterPreviewSaveResult(Long  dmModelId,Long reportId,Long chapterId,String  docUrl,boolean  isTempFile,  boolean reCreate) {
        //首先从预览数据中获取
        ChapterPreviewSaveResult chapterPreviewSaveResult=null;
        WordDataSaveDto<ChapterPreviewSaveResult> chapterPreviewSaveResultEx = null;

        // reCreate skips the saved preview and forces a rebuild from the chapter file and stored
        // run results.
        if (!reCreate) {
            chapterPreviewSaveResultEx = WordDataSaveHelper.getChapterPreviewSaveResult(reportId, chapterId);
        }

        if(chapterPreviewSaveResultEx==null){
            //预览文件内容为空，生成预览数据只有CPM数据或APP数据
            PreviewSaveResult previewSaveResult = WordDataSaveHelper.gePreviewSaveResultByReportId(dmModelId,reportId,chapterId) ;
            // Without stored run results, an empty PreviewSaveResult is used, so the chapter is
            // rendered with its own item and dimension lists.
            if(previewSaveResult==null){
                previewSaveResult =new PreviewSaveResult();
            }
            //第一步：解析
            ChapterDeginSaveResult chapterDeginSaveResult = getChapterDeginSaveResultByUrl(docUrl,isTempFile);
            //第二步：结合运行结果渲染
            chapterPreviewSaveResult = createChapterPreviewSaveResult(chapterDeginSaveResult, previewSaveResult.getItemList(),previewSaveResult.getDimensionInfos());
        }
        else {
            // A saved preview is returned as stored. In canvas mode, a stored HTML-form node is
            // first converted to word nodes and re-rendered with its saved items and dimensions.
            chapterPreviewSaveResult=chapterPreviewSaveResultEx.getSaveResult();
            boolean isCanvas = getIsCanvasEidtor();
            if(isCanvas && !chapterPreviewSaveResult.getHtmlNode().isWordNode()){
                ChapterDeginSaveResult htmlNode= ChapterDesignNodeHelper.convertToWordDto(chapterPreviewSaveResult.getHtmlNode());

                chapterPreviewSaveResult = createChapterPreviewSaveResult(htmlNode, DisclosureJsonHelper.getJSONObjectList(chapterPreviewSaveResult.getItemList()), chapterPreviewSaveResult.getDimensionInfos());
            }
        }

        // The repair step changes only HTML-form nodes and leaves word-node results unchanged.
        repairChapterDeginSaveResult(chapterPreviewSaveResult.getHtmlNode());

        return chapterPreviewSaveResult;
    }

    /**
     * html节点和CPM数据渲染
     * */
    public static ChapterPreviewSaveResult createChapterPreviewSaveResult(ChapterDeginSaveResult chapterDeginSaveResult,
                                                                          List<JSONObject> itemList, List<DimensionInfo> dimensionInfos) {

        ChapterPreviewSaveResult previewResult = new ChapterPreviewSaveResult();

        try {

            // The items are copied into a JSONArray, which becomes the preview's item list, while
            // the original list drives the rendering.
            JSONArray itemArray = new JSONArray();
            for (JSONObject item : itemList) {
                itemArray.add(item);
            }

            // Items are turned into module word results. Their content is substituted into the
            // chapter by the replacer that matches the node's format.
            List<ModuleWordResult> moduleWordResults = ModuleWordResultHelper.toWord(itemList);
            ChapterDeginSaveResult newNode=null;
            if(chapterDeginSaveResult.isWordNode()){
                newNode= WordNodeReplaceHelper.replace(chapterDeginSaveResult, moduleWordResults,false);
            }else {
                newNode= HtmlReplaceHelper.replace(chapterDeginSaveResult, moduleWordResults,false);
            }

            previewResult.setHtmlNode(newNode);
            previewResult.setItemList(itemArray);

            previewResult.setDimensionInfos(dimensionInfos);

            return previewResult;
        }
        catch (Exception ex){
            // Failures are logged and rethrown unchanged, so the caller sees the original
            // exception.
            logger.error("dm  createPreviewHtml fail2 ", ex);

            throw ex;
        }
    }

    //修复处理
    private static void repairChapterDeginSaveResult(ChapterDeginSaveResult chapterDeginSaveResult) {
        // A null node is ignored.
        if(chapterDeginSaveResult==null){
            return;
        }

        // Only HTML-form nodes get htmlReplaceOther. Word-node data needs no such pass here.
        if(!chapterDeginSaveResult.isWordNode()){
            HtmlReplaceHelper.htmlReplaceOther(chapterDeginSaveResult);

        }
    }

    public static String createWordFile(Long chapterId,String fileName,ChapterDeginSaveResult htmlNode,JSONArray itemList, boolean isDesign){
        String tips="";
        String docUrl="";

        //第一步：解析
        List<WordRootNode> rootNodes = new ArrayList<>(3);
        // Word-node data is deserialized directly. HTML is built into root nodes using the items
        // and the design flag. This step sits outside the try, so its exceptions propagate
        // unwrapped.
        if(htmlNode.isWordNode()){
            rootNodes = WordDataSaveUtil.stringToWordDto(htmlNode.getWordDto()).getRootNodes();
        }else {
            rootNodes = HtmlReplaceHelper.createWord(htmlNode,itemList,isDesign);
        }

        // The converter receives the item list so the generated Word file can use the module data.
        WordConvert wordConvert = new WordConvert(DisclosureJsonHelper.getJSONObjectList(itemList));
        try {
            // The generated bytes are saved as a new file under form fidm_webdesign with the
            // chapter id and file name, and the stored file's URL is returned.
            byte[] outputStreamByte = wordConvert.toWord(rootNodes);
            InputStream in = new ByteArrayInputStream(outputStreamByte);
            String formId = "fidm_webdesign";
            docUrl = DisclosureFileHelper.saveAsNew(in,"fidm", formId, chapterId, fileName);
            return docUrl;

        } catch (Exception ex) {
            // Any failure in generating or saving the file is logged and replaced by a localized
            // conversion-failed message.
            tips = ResManager.loadKDString("在线文档数据转换Word文档失败。", "WordData_1", "epm-far-business", new Object[0]);
            logger.error("dm html convert word", ex);
            throw new KDBizException(tips);
        }
    }

}
