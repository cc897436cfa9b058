/*
 * Renumbers comment ids inside POI document elements, using a map from old id text to a new
 * BigInteger id. As an IDocumentExcute it is called for paragraphs and runs. xwpfParagraph
 * rewrites the ids on comment range start and end markers, xwpfRun rewrites the ids on comment
 * references, and tables fall back to the interface's empty default. Markers whose id is not in
 * the map keep their old id.
 */
package kd.epm.far.business.fidm.word.dto.doc;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTMarkup;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTMarkupRange;

public class CommentExcute implements IDocumentExcute {
	/**
	 * The keys are the decimal text of the old ids, which matches BigInteger.toString on the
	 * markers' ids.
	 */
	private Map<String, BigInteger> commentIdMap = new HashMap<>(1);

	public CommentExcute(Map<String, BigInteger> commentIdMap) {
		this.commentIdMap = commentIdMap;
	}

	@Override
	public void xwpfParagraph(XWPFParagraph paragraph) {
		// A null or empty map means there is nothing to renumber.
		if (this.commentIdMap == null || this.commentIdMap.size() == 0) {
			return;
		}
		if (paragraph == null) {
			return;
		}
		if (paragraph.getCTP() == null) {
			return;
		}
		for (int i = 0; i < paragraph.getCTP().getCommentRangeStartArray().length; i++) {
			CTMarkupRange ctMarkupRange = paragraph.getCTP().getCommentRangeStartArray(i);
			if (ctMarkupRange == null || ctMarkupRange.getId() == null) {
				continue;
			}
			BigInteger newCommentId = this.commentIdMap.get(ctMarkupRange.getId().toString());
			if (newCommentId == null) {
				continue;
			}
			// Example: with the map {"3" -> 12}, a range start with id 3 becomes 12, while one
			// with id 5 stays 5. The start, end and reference markers must all go through the same
			// map so they stay paired.
			ctMarkupRange.setId(newCommentId);
		}
		for (int i = 0; i < paragraph.getCTP().getCommentRangeEndArray().length; i++) {
			CTMarkupRange ctMarkupRange = paragraph.getCTP().getCommentRangeEndArray(i);
			if (ctMarkupRange == null || ctMarkupRange.getId() == null) {
				continue;
			}
			BigInteger newCommentId = this.commentIdMap.get(ctMarkupRange.getId().toString());
			if (newCommentId == null) {
				continue;
			}
			ctMarkupRange.setId(newCommentId);
		}
	}

	@Override
	public void xwpfRun(XWPFRun run) {
		if (this.commentIdMap == null || this.commentIdMap.size() == 0) {
			return;
		}
		if (run == null) {
			return;
		}
		if (run.getCTR() == null) {
			return;
		}
		// References inside runs point at the same comment ids as the paragraph markers, so they
		// are renumbered with the same lookup.
		for (int i = 0; i < run.getCTR().getCommentReferenceArray().length; i++) {
			CTMarkup ctMarkupRange = run.getCTR().getCommentReferenceArray(i);
			if (ctMarkupRange == null || ctMarkupRange.getId() == null) {
				continue;
			}
			BigInteger newCommentId = this.commentIdMap.get(ctMarkupRange.getId().toString());
			if (newCommentId == null) {
				continue;
			}
			ctMarkupRange.setId(newCommentId);
		}
	}
}
