/*
 * Picks, groups and merges the root nodes of a Word document model, where each root has a content
 * type, child nodes and a comment list. append is the only method that changes its inputs: it
 * moves the second root's comments into the first after renumbering them, then adds the second
 * root's children, so several roots can be folded into one from left to right. find and getFirst
 * both return the first root of a matching type; find gives null when there is none, while
 * getFirst gives a new empty root.
 */
package kd.epm.far.business.fidm.word.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordPageBreakNode;
import kd.epm.far.business.fidm.word.dto.WordParagraphNode;
import kd.epm.far.business.fidm.word.dto.WordRootNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;
import kd.epm.far.business.fidm.word.dto.comment.WordComment;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

public class WordRootHelper {
    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(WordRootHelper.class);

    /**
     * A null or empty list gives null; otherwise the type is compared by value, with no match also
     * giving null.
     */
    public static WordRootNode find(List<WordRootNode> rootNodes, WordConstants.WordContentType contentType) {
        if (rootNodes == null || rootNodes.size() == 0) {
            return null;
        }
        return rootNodes.stream().filter(m -> m.getContentType() == contentType.getType()).findFirst().orElse(null);
    }

    /**
     * Keeps the order content, head, foot; without a content root the list is empty even when a
     * head or foot is given.
     */
    public static List<WordRootNode> combine(WordRootNode content, WordRootNode head, WordRootNode foot) {
        List<WordRootNode> rootNodes = new ArrayList<>(3);
        if (content == null) {
            return rootNodes;
        }
        rootNodes.add(content);
        if (head != null) {
            rootNodes.add(head);
        }
        if (foot != null) {
            rootNodes.add(foot);
        }
        return rootNodes;
    }

    /**
     * When one root is null the other is returned as it is, and when both are null the result is
     * null.
     */
    public static WordRootNode append(WordRootNode first, WordRootNode second, boolean isAddChapterPageSign) {
        if (first == null && second == null) {
            return null;
        }
        if (first == null && second != null) {
            return second;
        }
        if (first != null && second == null) {
            return first;
        }

        List<WordComment> commentList = first.getCommentList();

        List<WordComment> secondCommentList = second.getCommentList();
        if (secondCommentList != null && secondCommentList.size() > 0) {
            // Maps each old comment id of the second root to a new number that continues after the
            // first root's count. For example, if the first root holds 3 comments and the second
            // holds "a" and "b", they become "3" and "4".
            Map<String, Integer> secondCommentMap = new LinkedHashMap<>(secondCommentList.size());
            int index = commentList.size();
            for (WordComment comment : secondCommentList) {
                secondCommentMap.put(comment.getId(), index);
                index++;
            }

            // References inside the second root's nodes are rewritten before the comment ids
            // change, because the map is keyed by the old ids.
            WordCommentHelper.replaceCommentIds(secondCommentMap, true, second);
            for (WordComment comment : secondCommentList) {
                Integer find = secondCommentMap.get(comment.getId());
                if (find != null) {
                    comment.setId(find.toString());
                }
                commentList.add(comment);
            }
            // Once it is cleared, the moved comments belong only to the first root's list.
            secondCommentList.clear();
        }

        // The page-break paragraph is added only when there are children to follow it. The
        // children are added to the first root but not removed from the second, so afterwards both
        // roots refer to the same nodes.
        if (second.getChilds().size() > 0) {
            if (isAddChapterPageSign) {
                WordParagraphNode paragraphNode = new WordParagraphNode();

                WordTextNode textNode = new WordTextNode();
                textNode.setContent("");
                textNode.getChilds().add(new WordPageBreakNode());

                paragraphNode.getChilds().add(textNode);

                first.getChilds().add(paragraphNode);
            }

            for (WordNode wordNode : second.getChilds()) {
                first.getChilds().add(wordNode);
            }
        }
        return first;
    }

    /**
     * Unlike find, this never returns null: with no list or no match it returns a new root of the
     * requested type.
     */
    public static WordRootNode getFirst(List<WordRootNode> list, int contentType) {
        WordRootNode rootNode = new WordRootNode(contentType);
        if (list == null || list.size() == 0) {
            return rootNode;
        }
        WordRootNode first = list.stream().filter(m -> m.getContentType() == contentType).findFirst().orElse(null);
        if (first == null) {
            return rootNode;
        }
        return first;
    }
}
