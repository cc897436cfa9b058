/*
 * Turns a chapter design save result into word-document form. Results already flagged as word
 * nodes are returned unchanged. HTML-based results have their body, header and footer HTML
 * converted to root nodes, which are wrapped in a WordDto, serialized to a string and returned in
 * a new result flagged as a word node.
 */
package kd.epm.far.business.fidm.wordData;

import java.util.List;

import kd.epm.far.business.fidm.html.HtmlReplaceHelper;
import kd.epm.far.business.fidm.word.dto.WordDto;
import kd.epm.far.business.fidm.word.dto.WordRootNode;
import kd.epm.far.business.fidm.wordData.dto.ChapterDeginSaveResult;

public class ChapterDesignNodeHelper {

    public static ChapterDeginSaveResult createWordDto(List<WordRootNode> rootNodes) {
        ChapterDeginSaveResult chapterDeginSaveResult = new ChapterDeginSaveResult() ;
        WordDto wordDto = new WordDto();
        wordDto.setRootNodes(rootNodes);
        chapterDeginSaveResult.setWordDto(WordDataSaveUtil.wordDtoToString(wordDto));
        chapterDeginSaveResult.setWordNode(true);
        return chapterDeginSaveResult;
    }

    public static ChapterDeginSaveResult convertToWordDto(ChapterDeginSaveResult chapterDeginSaveResult) {
        if(chapterDeginSaveResult==null){
            return null;
        }
        // Returning early keeps an already converted result from being converted a second time;
        // the same input object comes back, not a new one.
        if(chapterDeginSaveResult.isWordNode()){
            return chapterDeginSaveResult;
        }
        List<WordRootNode> rootNodeList = HtmlReplaceHelper.convertToWordRoot(chapterDeginSaveResult.getHtml(), chapterDeginSaveResult.getHeadHtml(), chapterDeginSaveResult.getFootHtml());
        return createWordDto(rootNodeList);
    }
}
