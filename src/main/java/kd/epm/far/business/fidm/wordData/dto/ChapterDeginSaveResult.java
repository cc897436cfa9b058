/*
 * Holds one chapter's designed content, either as HTML body, header and footer strings or as a
 * serialized WordDto. isWordNode tells which form is filled. The WordDto constructor and
 * WordNodeReplaceHelper.replace set the flag to true.
 */
package kd.epm.far.business.fidm.wordData.dto;

import java.io.Serializable;

import kd.epm.far.business.fidm.word.dto.WordDto;
import kd.epm.far.business.fidm.wordData.WordDataSaveUtil;

public class ChapterDeginSaveResult implements Cloneable, Serializable {

    /**
     * The three HTML fields start as empty strings, and their setters turn null into "", so reads
     * never see null.
     */
    protected String html = "";
    protected String headHtml = "";
    protected String footHtml = "";

    protected boolean isWordNode = false;
    /**
     * Unlike the HTML fields, this can be null, for example after the no-argument constructor.
     */
    protected String wordDto;

    public ChapterDeginSaveResult() {
    }

    public ChapterDeginSaveResult(String html, String headHtml, String footHtml) {
        this.html = html;
        this.headHtml = headHtml;
        this.footHtml = footHtml;
        isWordNode = false;
    }

    public ChapterDeginSaveResult(WordDto wordDto) {
        this.html = "";
        this.headHtml = "";
        this.footHtml = "";
        this.wordDto = WordDataSaveUtil.wordDtoToString(wordDto);
        isWordNode = true;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        if (html == null) {
            html = "";
        }
        this.html = html;
    }

    public String getHeadHtml() {
        return headHtml;
    }

    public void setHeadHtml(String headHtml) {
        if (headHtml == null) {
            headHtml = "";
        }
        this.headHtml = headHtml;
    }

    public String getFootHtml() {
        return footHtml;
    }

    public void setFootHtml(String footHtml) {
        if (footHtml == null) {
            footHtml = "";
        }
        this.footHtml = footHtml;
    }

    public String getWordDto() {
        return wordDto;
    }

    public void setWordDto(String wordDto) {
        this.wordDto = wordDto;
    }

    public boolean isWordNode() {
        return isWordNode;
    }

    public void setWordNode(boolean wordNode) {
        isWordNode = wordNode;
    }

    /**
     * super.clone copies field references. That is a shallow copy, which is enough here because
     * every field is a String or a boolean.
     */
    @Override
    public ChapterDeginSaveResult clone() throws CloneNotSupportedException {
        return (ChapterDeginSaveResult) super.clone();
    }
}
