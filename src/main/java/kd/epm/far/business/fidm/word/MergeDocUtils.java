/*
 * Merges several Word files into one document and returns it as bytes. merge sorts the items by
 * seq and opens each through DisclosureFileHelper. The first file that opens becomes the base, and
 * each later file is appended by the private merge, which moves the incoming comment ids past the
 * base's ids and copies its comments across. After all files, generateTOC turns the first "Table
 * of Contents" text into a localized heading followed by a TOC field, WordRepairHelper.repair
 * runs, and the result is serialized. A file that fails to open or merge only adds a message to
 * tips; other failures become KDBizException.
 */
package kd.epm.far.business.fidm.word;

import com.deepoove.poi.xwpf.NiceXWPFDocument;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;
import kd.epm.far.business.fidm.word.dto.MergeDocFileItem;
import kd.epm.far.business.fidm.word.helper.WordCommentHelper;
import kd.epm.far.business.fidm.word.helper.WordCopyHelper;
import kd.epm.far.business.fidm.word.helper.WordRepairHelper;
import kd.epm.far.business.fidm.word.poi.PoiOoxmlUpdateUtil;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFComment;
import org.apache.poi.xwpf.usermodel.XWPFComments;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTComment;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSimpleField;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHighlightColor;

public class MergeDocUtils {
	protected static WatchLogger logger = BcmLogFactory.getWatchLogInstance(MergeDocUtils.class);

	/**
	 * The list is sorted in place, so the caller sees the new order. tips must be non-null
	 * whenever a file can fail. Returns null for a null or empty list, or when no file could be
	 * opened.
	 */
	public static byte[] merge(List<MergeDocFileItem> fileItems, List<String> tips){
		if(fileItems == null){
			return null;
		}
		if(fileItems.size() > 1){
			fileItems.sort(new Comparator<MergeDocFileItem>() {
				@Override
				public int compare(MergeDocFileItem o1, MergeDocFileItem o2) {
					// Ascending by seq: items with seq 3, 1, 2 are merged in the order 1, 2, 3.
					return o1.getSeq() - o2.getSeq();
				}
			});
		}
		try {
			NiceXWPFDocument newDoc = null;

			for (int i=0; i<fileItems.size(); i++) {
				MergeDocFileItem item = fileItems.get(i);
				InputStream in = null;
				try {
					in = DisclosureFileHelper.getFileInputStream(item.getUrl(), item.getTempFile());
					// The base is item 0, or any later item while no earlier one has opened; if
					// item 0 is corrupt, item 1 becomes the base.
					if(i==0 || newDoc == null) {
						try{
							newDoc = new NiceXWPFDocument(in);
						}catch(Exception exception){
							String fileName = item.getName();
							String msg = ResManager.loadKDString("按章节合并生成报告异常。", "ReportEditPlgin_14",
									"epm-far-business", new Object[0]);
							tips.add(fileName + ":" + msg);
						}
					}else{
						// 合并
						try{
							NiceXWPFDocument sub = new NiceXWPFDocument(in);
							// If parsing or merging throws, the assignment never happens, so
							// newDoc keeps the content merged so far.
							newDoc = merge(newDoc, sub);
						}catch(Exception exception){
							String fileName = item.getName();
							String msg = ResManager.loadKDString("按章节合并生成报告异常。", "ReportEditPlgin_14",
									"epm-far-business", new Object[0]);
							tips.add(fileName + ":" + msg);
						}
					}

				} finally {
					// The stream is closed whether parsing succeeded or not; an IOException from
					// opening or closing it reaches the outer catch and aborts the whole merge.
					if(in!=null) {
						in.close();
					}
				}
			}
			if(newDoc == null){
				return null;
			}

			// The TOC field is added before repair and serialization, so both see the inserted
			// field.
			generateTOC(newDoc);


			WordRepairHelper.repair(newDoc);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			newDoc.write(baos);

			return baos.toByteArray();
		} catch(KDBizException kdEx){
			// Business exceptions pass through unchanged so their message is not replaced by the
			// generic one below.
			throw kdEx;
		}catch (Exception ex){
			String msg = ResManager.loadKDString("按章节合并生成报告异常。", "ReportEditPlgin_14",
					"epm-far-business", new Object[0]);
			logger.error(msg, ex);
			throw new KDBizException(msg);
		}
	}

	/**
	 * Finds the first run containing "Table of Contents", replaces that text with the localized
	 * heading, centres and formats it, then appends a TOC field. flag stops both loops after the
	 * first match, so at most one TOC is inserted. Field updating is enforced only when a match
	 * was made. Any error is logged and swallowed, so the merge still produces a document.
	 */
	private static void generateTOC(XWPFDocument document){
		try {
			final String findText = "Table of Contents";
			final String replaceText = ResManager.loadKDString("目  录", "MergeDocPlugin_1",
					"epm-far-business", new Object[0]);

			boolean flag = false;

			for(XWPFParagraph p : document.getParagraphs()){
				for(XWPFRun r : p.getRuns()){
					// A negative text position is clamped to 0, so the first text element of the
					// run is read.
					int pos = Math.max(r.getTextPosition(), 0);
					String text = r.getText(pos);
					if(text == null || !text.contains(findText)){
						continue;
					}
					text = text.replace(findText, replaceText);
					p.setAlignment(ParagraphAlignment.CENTER);
					r.setText(text, 0);
					r.setBold(true);
					r.setFontSize(24);
					r.setItalic(false);
					r.setUnderline(UnderlinePatterns.NONE);
					CTRPr rPr = (r.getCTR().getRPr()==null)?r.getCTR().addNewRPr():r.getCTR().getRPr();
					rPr.addNewHighlight().setVal(STHighlightColor.WHITE);

					CTShd ctShd = rPr.addNewShd();
					ctShd.setFill(null);/*文字无边框,如果需要边框可不设置*/

					//添加域
					addTocFields(p,"TOC \\o \"1-3\" \\h \\z \\u");
					flag = true;
					break;
				}
				if(flag){
					break;
				}
			}


			if(flag){
				document.enforceUpdateFields();
			}
		}catch (Exception ex){
			logger.error("generateTOC fail", ex);
		}
	}

	/**
	 * 添加域
	 * @param paragraph
	 */
	private static void addTocFields(XWPFParagraph paragraph, String fieldName){
		try {
			paragraph.getCTP().addNewR().addNewBr();
			CTSimpleField ctSimpleField = paragraph.getCTP().addNewFldSimple();
			ctSimpleField.setInstr(fieldName);
			ctSimpleField.setDirty(PoiOoxmlUpdateUtil.getOn());
			CTR ctr = ctSimpleField.addNewR();
			ctr.addNewInstrText().setStringValue(
					ResManager.loadKDString("请单击本行文本，鼠标右键选择快捷菜单中的“更新域”，生成最新目录。", "MergeDocPlugin_2",
					"epm-far-business", new Object[0]));
			CTRPr ctrPr = (ctr.getRPr()==null)?ctr.addNewRPr():ctr.getRPr();
			ctrPr.addNewHighlight().setVal(STHighlightColor.LIGHT_GRAY);
			paragraph.getCTP().addNewR().addNewBr();
			paragraph.createRun().addBreak(BreakType.PAGE);//分页
		}catch (Exception ex){
			logger.error("addTocFields fail", ex);
		}
	}

	private static NiceXWPFDocument merge(NiceXWPFDocument first, NiceXWPFDocument second) throws Exception {
		// A null on either side yields null.
		if(first == null || second == null){
			return null;
		}else if(first == null) {
			return second;
		} else if(second == null) {
			return first;
		} else {
			// Both comment parts must be valid. The first document's highest id plus one is passed
			// on: a maximum of 4 gives 5. This lets WordCommentHelper.replaceComment renumber the
			// second document's comments so they do not clash with the first's.
			if(WordCommentHelper.isValiadComment(first) && WordCommentHelper.isValiadComment(second)) {
				BigInteger maxId = WordCommentHelper.getMaxId(first);
				if(maxId != null) {
					WordCommentHelper.replaceComment(second, maxId.add(new BigInteger("1")));
				}
			}
			// Renumbering runs before the body merge, so the body appended from second carries the
			// ids that replaceComment assigned.
			NiceXWPFDocument last = first.merge(second);

			// Comments are copied whenever second is valid, even if first was not and no
			// renumbering took place. The comments part of the result is created if it is absent.
			if(WordCommentHelper.isValiadComment(second)) {
				XWPFComments xwpfComments = last.getDocComments();
				if(xwpfComments==null){
					xwpfComments = last.createComments();
				}
				for(int i = 0; i< second.getDocComments().getComments().size(); i++){
					XWPFComment secondComment = second.getDocComments().getComment(i);
					if(secondComment!=null) {
						CTComment ctComment = secondComment.getCtComment();
						// Comments without an id are skipped. Each other comment is recreated with
						// its id, date, initials and author, and its paragraphs are deep-copied by
						// WordCopyHelper.
						if(ctComment!=null && ctComment.getId()!=null){
								XWPFComment newComment = xwpfComments.createComment(ctComment.getId());
								newComment.setDate(ctComment.getDate());
								newComment.setInitials(ctComment.getInitials());
								newComment.setAuthor(ctComment.getAuthor());
								// 遍历段落
							    for (XWPFParagraph old : secondComment.getParagraphs()) {
									WordCopyHelper.copyParagraph(old, newComment.createParagraph());
								}
							}
					}
				}
			}
			return last;
		}
	}

}
