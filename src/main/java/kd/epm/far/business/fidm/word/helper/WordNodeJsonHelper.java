/*
 * Serialises word node trees to JSON with fastjson and rebuilds them with the right WordNode
 * subclass for each node. parseObject parses the text and hands it to convertToEntity. That method
 * reads the integer "type", picks the matching subclass, binds the object, and then rebuilds the
 * "childs" array recursively so every child also gets its own subclass. Root nodes also get their
 * comment list and page margins restored. copy uses the same round trip to make a deep copy of a
 * node tree, while copyEx converts any object to a given class without the per-node type dispatch.
 */
package kd.epm.far.business.fidm.word.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.WordImageNode;
import kd.epm.far.business.fidm.word.dto.WordModuleNode;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordPageBreakNode;
import kd.epm.far.business.fidm.word.dto.WordPageMar;
import kd.epm.far.business.fidm.word.dto.WordParagraphNode;
import kd.epm.far.business.fidm.word.dto.WordRootNode;
import kd.epm.far.business.fidm.word.dto.WordTableCellNode;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.dto.WordTableRowNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;
import kd.epm.far.business.fidm.word.dto.WordTocNode;
import kd.epm.far.business.fidm.word.dto.comment.WordComment;

public class WordNodeJsonHelper {


    public static String toJSONString(Object obj) {
        return JSON.toJSONString(obj);
    }

    /**
     * Empty or null text gives null rather than a parse error.
     */
    public static <T> T parseObject(String text) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }

        JSONObject jsonObject = JSONObject.parseObject(text);

        WordNode wordNode = convertToEntity(jsonObject);

        if (wordNode == null) {
            return null;
        }
        // The cast to T is unchecked, so a caller expecting the wrong subclass gets a
        // ClassCastException at its own assignment, not here.
        T valEx = (T) wordNode;

        return valEx;
    }

    /**
     * Serialising and reparsing yields an independent tree whose children are rebuilt with their
     * own subclasses.
     */
    public static <T> T copy(WordNode source) {
        return parseObject(toJSONString(source));
    }

    /**
     * Unlike copy, this binds straight to tClass, so nested nodes get only the types declared on
     * that class.
     */
    public static <T> T copyEx(Object source, Class<T> tClass) {
        if(source == null){
            return null;
        }

        return JSONObject.parseObject(toJSONString(source), tClass);
    }

    public static WordNode convertToEntity(JSONObject jsonObject) {
        WordNode wordNode = null;
        if (jsonObject == null) {
            return wordNode;
        }

        // The value is unboxed into an int, so a node object without "type" throws here; every
        // node in the JSON needs one.
        int type = jsonObject.getInteger("type");

        // A type code matching none of the constants leaves the base WordNode class as the target.
        Type wordNodeType = WordNode.class;
        if (WordConstants.WordNodeType.Root.getType() == type) {
            wordNodeType = WordRootNode.class;
        } else if (WordConstants.WordNodeType.Paragraph.getType() == type) {
            wordNodeType = WordParagraphNode.class;
        } else if (WordConstants.WordNodeType.Text.getType() == type) {
            wordNodeType = WordTextNode.class;
        } else if (WordConstants.WordNodeType.Image.getType() == type) {
            wordNodeType = WordImageNode.class;
        } else if (WordConstants.WordNodeType.Table.getType() == type) {
            wordNodeType = WordTableNode.class;
        } else if (WordConstants.WordNodeType.TableRow.getType() == type) {
            wordNodeType = WordTableRowNode.class;
        } else if (WordConstants.WordNodeType.TableCell.getType() == type) {
            wordNodeType = WordTableCellNode.class;
        } else if (WordConstants.WordNodeType.PageBreak.getType() == type) {
            wordNodeType = WordPageBreakNode.class;
        } else if (WordConstants.WordNodeType.Module.getType() == type) {
            wordNodeType = WordModuleNode.class;
        } else if (WordConstants.WordNodeType.Toc.getType() == type) {
            wordNodeType = WordTocNode.class;
        }

        wordNode = jsonObject.toJavaObject(wordNodeType);
        // The generic binding may already have filled childs without the per-type dispatch, so the
        // list is emptied and rebuilt below from the recursive conversion.
        wordNode.getChilds().clear();

        JSONArray array = jsonObject.getJSONArray("childs");
        if (array != null) {
            JSONObject child = null;
            for (Object childObject : array) {
                // Each entry is cast to JSONObject, so the array must hold objects; null entries
                // are skipped.
                child = (JSONObject) childObject;
                if (child == null) {
                    continue;
                }

                WordNode childNode = convertToEntity(child);
                if (childNode != null) {
                    wordNode.getChilds().add(childNode);
                }
            }
        }

        // Comments and page margins are read only for the root node; these keys are ignored on
        // other node types.
        if (wordNodeType == WordRootNode.class) {
            JSONArray commentListJsonArray = jsonObject.getJSONArray("commentList");
            if(commentListJsonArray != null){
                List<WordComment> commentList = new ArrayList<WordComment>(commentListJsonArray.size());
                JSONObject child = null;
                for (Object childObject : commentListJsonArray) {
                    child = (JSONObject) childObject;
                    if (child == null) {
                        continue;
                    }

                    WordComment wordComment = (WordComment) child.toJavaObject(WordComment.class);

                    if(wordComment != null){
                        commentList.add(wordComment);
                    }
                }

                // An empty comment list is not set, so the root keeps whatever value the binding
                // above gave it.
                if(commentList.size() > 0){
                    ((WordRootNode)wordNode).setCommentList(commentList);
                }

            }

            JSONObject pageMar = jsonObject.getJSONObject("pageMar");
            if(pageMar != null){
                ((WordRootNode)wordNode).setPageMar(pageMar.toJavaObject(WordPageMar.class));
            }

        }


        return wordNode;
    }

}
