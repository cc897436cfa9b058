/*
 * Renders a MarkdownDto as a Markdown pipe table. The heads form the header line, a --- separator
 * follows with one column per head, and each MarkdownRow becomes one line.
 */
package kd.epm.far.business.fidm.module.calculate.ai;

import java.util.List;

import kd.epm.far.business.fidm.module.calculate.ai.dto.MarkdownDto;
import kd.epm.far.business.fidm.module.calculate.ai.dto.MarkdownRow;

/**
 * Writes a table as Markdown text for the AI prompt.
 */
public class AIMarkdownHelper {

	/**
	 * A header line, the separator line and one line per row. A "|" inside a cell is escaped and
	 * a line break becomes a space.
	 */
	public static String convertToMarkdown(MarkdownDto markdownDto) {
		StringBuilder sb = new StringBuilder();
		appendLine(sb, markdownDto.getHeads());
		// The separator has exactly as many columns as there are heads. Rows with a different
		// number of cells are still written as they are.
		sb.append("|");
		for (int i = 0; i < markdownDto.getHeads().size(); i++) {
			sb.append(" --- |");
		}
		sb.append("\n");
		for (MarkdownRow row : markdownDto.getRows()) {
			appendLine(sb, row.getCells());
		}
		return sb.toString();
	}

	private static void appendLine(StringBuilder sb, List<String> cells) {
		sb.append("|");
		for (String cell : cells) {
			// Escaping stops a "|" from starting a new column, and replacing line breaks stops
			// them from ending the row. Example: "a|b\nc" is written as "a\|b c". A null cell
			// becomes empty.
			String text = cell == null ? "" : cell.replace("|", "\\|").replace("\r\n", " ").replace("\n", " ");
			sb.append(" ").append(text).append(" |");
		}
		sb.append("\n");
	}
}
