/*
 * Text helpers for paragraph nodes and runs: joining the text of a paragraph node's text children,
 * capping that text at a length, and finding a run's position within its paragraph.
 */
package kd.epm.far.business.fidm.word.helper;

import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordParagraphNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;

import org.apache.poi.xwpf.usermodel.XWPFRun;

public class WordParagraphNodeHelper {
    public static  String getString(WordParagraphNode paragraphNode){
        if(paragraphNode == null){
            return "";
        }

        StringBuilder sb = new StringBuilder();

        // Only direct text children contribute; other node kinds and deeper levels are skipped,
        // and null content adds nothing.
        for(WordNode textWordnNode : paragraphNode.getChilds()){
            if(!(textWordnNode instanceof WordTextNode)){
                continue;
            }

            WordTextNode textNode = (WordTextNode) textWordnNode;
            if(textNode.getContent() != null){
                sb.append(textNode.getContent());
            }

        }

        return sb.toString();
    }

    public static  String getString(WordParagraphNode paragraphNode, int maxSize){
        String content = getString(paragraphNode);
        if(StringUtils.isEmpty(content)){
            return content;
        }

        // Text shorter than maxSize is returned whole; otherwise it is cut, so "Balance" with a
        // maxSize of 5 gives "Balan". A negative maxSize makes substring throw.
        if(content.length() < maxSize){
            return content;
        }

        return content.substring(0, maxSize);
    }

    public static int getXWFRunIndex(XWPFRun run){
        int index = -1;
        if (run == null) {
            return index;
        }

        if (run.getParagraph() == null) {
            return index;
        }

        // Gives -1 when the run is null, has no paragraph, or is not found among that paragraph's
        // runs.
        index = run.getParagraph().getRuns().indexOf(run);

        return index;
    }

}
