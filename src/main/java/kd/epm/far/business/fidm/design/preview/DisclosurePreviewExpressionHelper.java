/*
 * Rewrites a chapter's expressions in place: every paragraph or html text that calc finds to hold
 * a dataset expression is evaluated against the preview input's model, chapter, dimension members
 * and cache key. excute can rewrite up to two things: the Word document at the input's docUrl,
 * uploaded again as a temp file, and the saved html node, handled as a word-node tree or as html.
 * A paragraph's whole text is replaced by the result in its first run or text node, which keeps
 * the first run's format and drops the rest. Progress is reported once, after both parts are done.
 */
package kd.epm.far.business.fidm.design.preview;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.expression.calculate.ExpressionCalculateService;
import kd.epm.far.business.common.expression.calculate.ds.ExpressionDSSplitHelper;
import kd.epm.far.business.common.expression.dto.ExpressionInput;
import kd.epm.far.business.common.expression.dto.ExpressionResult;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;
import kd.epm.far.business.fidm.design.dto.PreviewInput;
import kd.epm.far.business.fidm.html.helper.HtmlSpecilCharHelper;
import kd.epm.far.business.fidm.html.helper.HtmlTextHelper;
import kd.epm.far.business.fidm.task.dto.TaskMessage;
import kd.epm.far.business.fidm.web.WebPluginExpressionHelper;
import kd.epm.far.business.fidm.word.dto.WordDto;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordParagraphNode;
import kd.epm.far.business.fidm.word.dto.WordRootNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;
import kd.epm.far.business.fidm.word.helper.WordParagraphNodeHelper;
import kd.epm.far.business.fidm.wordData.WordDataSaveUtil;
import kd.epm.far.business.fidm.wordData.dto.ChapterDeginSaveResult;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

/**
 * Evaluates the dataset expressions written in a chapter's text (Word paragraphs and html nodes)
 * and puts their results in place.
 */
public class DisclosurePreviewExpressionHelper {

	/**
	 * Used only to record the IO failure in replaceWord before it is turned into a business
	 * exception.
	 */
	protected static final WatchLogger logger = BcmLogFactory.getWatchLogInstance(DisclosurePreviewExpressionHelper.class);

	/**
	 * item1: the url of a temp Word document with the expressions replaced, when createWord and
	 * the document holds any; item2: the html node with the expressions replaced, when the html
	 * holds any. Either is null when nothing changed.
	 */
	public static Tuple<String, ChapterDeginSaveResult> excute(PreviewInput previewInput, boolean createWord,
			ChapterDeginSaveResult sourceHtmlNode, Consumer<TaskMessage> taskConsumer, Double taskIns) {
		// One service instance is shared by every calc of this run.
		ExpressionCalculateService calculateService = new ExpressionCalculateService();
		String docUrl = null;
		// The Word part runs only when createWord is set and a document url exists; otherwise
		// item1 stays null.
		if (createWord && StringUtils.isNotEmpty(previewInput.getDocUrl())) {
			docUrl = replaceWord(previewInput, calculateService);
		}
		ChapterDeginSaveResult htmlNode = null;
		// Word-node designs are rewritten directly; other nodes go through the html text map and
		// resetHtmlData.
		if (sourceHtmlNode != null && sourceHtmlNode.isWordNode()) {
			htmlNode = replaceWordNode(sourceHtmlNode, previewInput, calculateService);
		} else if (sourceHtmlNode != null) {
			// The map is keyed by exact node text, in traversal order.
			Map<String, ExpressionResult> expressionMap = new LinkedHashMap<>(16);
			collectHtmlText(sourceHtmlNode.getHtml(), previewInput, calculateService, expressionMap);
			htmlNode = WebPluginExpressionHelper.resetHtmlData(sourceHtmlNode, expressionMap);
		}
		// Progress moves forward even when nothing was replaced, so the task's progress count
		// still advances.
		DisclosurePreviewHelper.addProgressIns(taskConsumer, taskIns);
		return new Tuple<>(docUrl, htmlNode);
	}

	/**
	 * Each paragraph (in the body and in table cells) whose text holds an expression gets the
	 * result as its text, in the format of its first run.
	 */
	private static String replaceWord(PreviewInput previewInput, ExpressionCalculateService calculateService) {
		try (InputStream in = DisclosureFileHelper.getFileInputStream(previewInput.getDocUrl(), previewInput.getDocUrlIsTempFile());
				XWPFDocument doc = new XWPFDocument(in)) {
			// Copied into a new list because POI's paragraph list is read-only; table paragraphs
			// are added after the body ones.
			List<XWPFParagraph> paragraphs = new ArrayList<>(doc.getParagraphs());
			for (XWPFTable table : doc.getTables()) {
				addTableParagraphs(table, paragraphs);
			}
			boolean changed = false;
			for (XWPFParagraph paragraph : paragraphs) {
				// The whole paragraph text is evaluated at once, because one expression can be
				// split across several runs.
				ExpressionResult result = calc(paragraph.getText(), previewInput, calculateService);
				// A paragraph with no runs has nowhere to hold the result, so it is left as it is.
				if (result == null || paragraph.getRuns().isEmpty()) {
					continue;
				}
				// Runs are removed from the last one down so the remaining indexes stay valid.
				// With 3 runs, index 2 then index 1 go, and run 0 keeps its format.
				for (int i = paragraph.getRuns().size() - 1; i > 0; i--) {
					paragraph.removeRun(i);
				}
				// Replaces the text at position 0 of the first run with the result.
				paragraph.getRuns().get(0).setText(result.getResult(), 0);
				changed = true;
			}
			// An unchanged document is not uploaded, and the caller gets null.
			if (!changed) {
				return null;
			}
			// The document is written to memory and uploaded under the input's file name and url
			// prefix; the returned temp url becomes item1.
			try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
				doc.write(out);
				return DisclosureFileHelper.uploadTempFile(new ByteArrayInputStream(out.toByteArray()), previewInput.getFileName(), previewInput.getUrlPrefix());
			}
		} catch (KDBizException kdEx) {
			throw kdEx;
		} catch (IOException ex) {
			String message = ResManager.loadKDString("文档中的表达式计算失败，详情请查看日志。", "DisclosurePreviewExpressionHelper_0", "epm-far-business", new Object[0]);
			logger.error(message, ex);
			throw new KDBizException(message);
		}
	}

	/**
	 * A design kept as word nodes (the web editor's form): each paragraph whose text holds an
	 * expression gets the result in its first text node, as in the Word document. Null when nothing
	 * changed.
	 */
	private static ChapterDeginSaveResult replaceWordNode(ChapterDeginSaveResult sourceHtmlNode, PreviewInput previewInput,
			ExpressionCalculateService calculateService) {
		// The design's stored word-node text is parsed into a tree that is edited in place.
		WordDto wordDto = WordDataSaveUtil.stringToWordDto(sourceHtmlNode.getWordDto());
		boolean changed = false;
		for (WordRootNode rootNode : wordDto.getRootNodes()) {
			// The non-short-circuit |= makes sure every root is visited, even after a change has
			// been found.
			changed |= replaceParagraphs(rootNode, previewInput, calculateService);
		}
		// A new result wraps the edited tree, and the source node is not replaced.
		return changed ? new ChapterDeginSaveResult(wordDto) : null;
	}

	private static boolean replaceParagraphs(WordNode node, PreviewInput previewInput, ExpressionCalculateService calculateService) {
		if (node instanceof WordParagraphNode) {
			// Text children are gathered before any removal, so the list stays stable while the
			// tree is edited.
			List<WordNode> texts = node.getChilds().stream().filter(c -> c instanceof WordTextNode).collect(Collectors.toList());
			ExpressionResult result = calc(WordParagraphNodeHelper.getString((WordParagraphNode) node), previewInput, calculateService);
			// The paragraph is untouched when it holds no expression or has no text node to write
			// into.
			if (result == null || texts.isEmpty()) {
				return false;
			}
			// Only extra text nodes are dropped and other children stay. For example, [T1, Img,
			// T2] becomes [T1, Img], with T1 holding the result.
			node.getChilds().removeAll(texts.subList(1, texts.size()));
			((WordTextNode) texts.get(0)).setContent(result.getResult());
			return true;
		}
		// Only non-paragraph nodes recurse; once a paragraph is reached, its children are handled
		// as one text above.
		boolean changed = false;
		for (WordNode child : node.getChilds()) {
			changed |= replaceParagraphs(child, previewInput, calculateService);
		}
		return changed;
	}

	/**
	 * Goes through rows and cells in order and recurses into nested tables, so every cell
	 * paragraph at any depth is evaluated.
	 */
	private static void addTableParagraphs(XWPFTable table, List<XWPFParagraph> paragraphs) {
		for (XWPFTableRow row : table.getRows()) {
			for (XWPFTableCell cell : row.getTableCells()) {
				paragraphs.addAll(cell.getParagraphs());
				for (XWPFTable inner : cell.getTables()) {
					addTableParagraphs(inner, paragraphs);
				}
			}
		}
	}

	/**
	 * Evaluates the text of every html node (as the html reset step reads it) that holds an
	 * expression.
	 */
	private static void collectHtmlText(String html, PreviewInput previewInput, ExpressionCalculateService calculateService,
			Map<String, ExpressionResult> expressionMap) {
		if (StringUtils.isEmpty(html)) {
			return;
		}
		// Special characters are converted before parsing, so the texts gathered here match the
		// keys resetHtmlData looks up.
		Element body = Jsoup.parse(HtmlSpecilCharHelper.convertToHtmlTextByEmptyChar(html)).body();
		List<String> texts = new ArrayList<>(64);
		NodeTraversor.traverse(new NodeVisitor() {
			@Override
			public void head(Node node, int depth) {
				// Each node adds its own text, and each element also adds its full text(),
				// descendants included. So for <p>a<b>x</b></p> both the pieces and "ax" are tried
				// as expressions.
				texts.add(HtmlTextHelper.getText(node));
				if (node instanceof Element) {
					texts.add(((Element) node).text());
				}
			}

			@Override
			public void tail(Node node, int depth) {
			}
		}, body);
		for (String text : texts) {
			// Null texts are skipped, and a text already in the map is evaluated only once.
			if (text == null || expressionMap.containsKey(text)) {
				continue;
			}
			ExpressionResult result = calc(text, previewInput, calculateService);
			if (result != null) {
				expressionMap.put(text, result);
			}
		}
	}

	/**
	 * Null when the text holds no dataset expression.
	 */
	private static ExpressionResult calc(String text, PreviewInput previewInput, ExpressionCalculateService calculateService) {
		// The cheap check runs first: empty text, or text whose default split finds no dataset
		// part, is rejected before any ExpressionInput is built.
		if (StringUtils.isEmpty(text) || ExpressionDSSplitHelper.getDsSize(ExpressionDSSplitHelper.splitDefault(text)) == 0) {
			return null;
		}
		ExpressionInput expressionInput = new ExpressionInput();
		expressionInput.setDmModelId(previewInput.getDmModelId());
		expressionInput.setChapterId(previewInput.getChapterId());
		expressionInput.setDimensionInfos(previewInput.getDimensionInfos());
		expressionInput.setSource(text);
		expressionInput.setCacheStartKey(previewInput.getCacheStartKey());
		return calculateService.getResult(expressionInput);
	}
}
