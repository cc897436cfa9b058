/*
 * Converts the first sheet of an XLSX workbook into a Word table node tree that can be embedded in
 * a report. The constructor parses the workbook bytes and the selected area once, and
 * createReportSection then builds one extended cell per sheet cell inside a computed range. Each
 * extended cell carries a "bing" marker string (empty, or made of RowSpan/ColumnSpan Begin/Middle
 * parts) that records its role in a merged region. The later passes read and rewrite those
 * markers: mark covered cells, cut to the selection, drop hidden rows and columns, optionally drop
 * empty ones, then scale widths. Finally the extended wrappers are unwrapped into plain
 * WordTableNode objects, keeping only unmerged and top-left merged cells.
 */
package kd.epm.far.business.fidm.excel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.excel.dto.SelectedAreaInfo;
import kd.epm.far.business.fidm.excel.dto.TableConvertParam;
import kd.epm.far.business.fidm.excel.format.ExcelCellData;
import kd.epm.far.business.fidm.excel.format.ExcelDataFormatter;
import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordParagraphNode;
import kd.epm.far.business.fidm.word.dto.WordTableCellBorders;
import kd.epm.far.business.fidm.word.dto.WordTableCellNode;
import kd.epm.far.business.fidm.word.dto.WordTableColumn;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.dto.WordTableRowNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;
import kd.epm.far.business.fidm.word.extend.WordTableNodeExHelper;
import kd.epm.far.business.fidm.word.extend.WordTableNodeExWidthHelper;
import kd.epm.far.business.fidm.word.extend.dto.WordTableCellNodeEx;
import kd.epm.far.business.fidm.word.extend.dto.WordTableNodeEx;
import kd.epm.far.business.fidm.word.extend.dto.WordTableRowNodeEx;
import kd.epm.far.business.fidm.word.helper.ColorStyleHelper;
import kd.epm.far.business.fidm.word.helper.WordFontHelper;
import kd.epm.far.business.fidm.word.helper.WordNodeJsonHelper;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;

public class ExcelConvert {
	private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(ExcelConvert.class);
	/**
	 * First sheet of the parsed workbook; getXssSheet yields null when the bytes cannot be read as
	 * a workbook.
	 */
	private XSSFSheet xssSheet;
	private SelectedAreaInfo selectedAreaInfo;
	private TableConvertParam tableConvertParam;
	/**
	 * Compared as a substring of each numeric cell's data format string in retsetCellFontColor to
	 * detect the account number format.
	 */
	private String accountNumberFormatStr = new String(ExcelConstants.AccountNumberFormat);
	
	/**
	 * Null bytes are rejected with a localized business exception, while a null parameter object
	 * falls back to a default TableConvertParam.
	 */
	public ExcelConvert(byte[] exceldata, TableConvertParam tableConvertParam) {
		if(exceldata == null) {
			String msg = ResManager.loadKDString("报表切片来源的报表模板解析无效。",
					"ModuleDataGeneralHelper_16", "epm-far-business", new Object[0]);
			throw new KDBizException(msg);
		}
		this.xssSheet = getXssSheet(exceldata);
		this.tableConvertParam = tableConvertParam;
		if(this.tableConvertParam == null) {
			this.tableConvertParam = new TableConvertParam();
		}
		// Must run after the parameter fallback above, because the selected area is read from
		// tableConvertParam.
		this.selectedAreaInfo = new SelectedAreaInfo(this.tableConvertParam.getSelectedarea());
	}

	/**
	 * Builds a full rectangular grid of rows and cells first, so every row holds exactly
	 * coumnCount cells and grid indices match sheet indices. The passes then run in a fixed order:
	 * merges are resolved on the full grid, the selection cut follows, and hidden-row removal maps
	 * table rows back to sheet rows by adding the selection start, so it must come after the cut.
	 * validWordTableNode runs last because it discards the Middle markers the earlier passes rely
	 * on.
	 */
	public WordTableNode createReportSection() {
		//0、创建word表格节点
		WordTableNodeEx tableNodeEx = new WordTableNodeEx(new WordTableNode());

		// Row heights are kept in twentieths of a point, so a default height of 15 points becomes
		// 300.
		double defaultRowHeight = xssSheet.getDefaultRowHeightInPoints() * 20.0;
		// item1 is the number of rows to read and item2 the number of columns.
		Tuple<Integer, Integer> rangMax = getMaxRange(xssSheet);
		//1、创建行节点
		int coumnCount = rangMax.item2;
		for(int i = 0; i < rangMax.item1; i++) {
			//2、创建行节点对应的列节点
			XSSFRow row = xssSheet.getRow(i);
			WordTableRowNodeEx rowNodeEx = new WordTableRowNodeEx(new WordTableRowNode());
			rowNodeEx.setHeight(defaultRowHeight);
			if(row != null) {
				// A row flagged as zero-height gets height 0 so that removeHiddenRowsAndCol can
				// recognise it later.
				rowNodeEx.setHeight(row.getZeroHeight() ? 0 : row.getHeightInPoints() * 20.0);	
				for(int j = 0; j < coumnCount; j++) {				
					XSSFCell cell = row.getCell(j);
					// Column widths are converted from pixels by a factor of 14; a 64-pixel column
					// gives 896. A null result means the cell is covered by a merged region rather
					// than being its top-left cell.
					WordTableCellNodeEx cellNodeEx = createWordTableCellNode(cell, xssSheet.getColumnWidthInPixels(j) * 14);
					if(cellNodeEx == null) {
						// The default cell stands in for the covered cell; resetCellMerged later
						// points it at the merged region's first cell and marks it Middle.
						cellNodeEx = WordTableNodeExHelper.createDefaultCellNode(xssSheet.getColumnWidthInPixels(j) * 14);
					}
					cellNodeEx.setWidth(xssSheet.getColumnWidthInPixels(j) * 14);									
					rowNodeEx.getChilds().add(cellNodeEx);
				}
			} else {
				for(int j = 0; j < coumnCount; j++) {
					//3、创建列节点
					WordTableCellNodeEx cellNodeEx =  WordTableNodeExHelper.createDefaultCellNode(0);
					cellNodeEx.setWidth(xssSheet.getColumnWidthInPixels(j) * 14);									
					rowNodeEx.getChilds().add(cellNodeEx);
				}
			}
			// The table's column list is taken from the first row only, which works because every
			// row was filled with the same number of cells.
			if(i == 0) {
				//4、创建行节点对应的表格列
				List<WordTableColumn> cloumnWithList = new ArrayList<>(rowNodeEx.getChilds().size());
				for(int j = 0; j < rowNodeEx.getChilds().size(); j++) {
					WordTableColumn wordTableColumn = new WordTableColumn();
					wordTableColumn.setWidth(((WordTableCellNodeEx)rowNodeEx.getChilds().get(j)).getWidth());
					cloumnWithList.add(wordTableColumn);
				}
				tableNodeEx.setColumnList(cloumnWithList);
			}
			tableNodeEx.getChilds().add(rowNodeEx);
		}

		resetCellMerged(tableNodeEx);
		splitWordTableNode(tableNodeEx);
		removeHiddenRowsAndCol(tableNodeEx);
		removeEmptyRowsAndCol(tableNodeEx);
		resetTableWidth(tableNodeEx);
		
		WordTableNode tableNode = validWordTableNode(tableNodeEx);
		
		resetCellFont(tableNode);
		return tableNode;
	}
	
	/**
	 * 重新设置单元格字体
	 */
	private void resetCellFont(WordTableNode tableNode) {
		// Font fitting happens only when the column type is "1" and the parameter asks for it.
		if("1".equalsIgnoreCase(tableConvertParam.getColumnType())
				&& tableConvertParam.getCellFontFit()) {
			WordFontHelper.resetCellFont(tableNode);
		}
	}

	/**
	 * The first pass expands each merged region's top-left (Begin) cell over the cells it covers.
	 * The second pass runs bottom-up, so that when several consecutive rows consist only of
	 * covered cells their heights accumulate upward onto the nearest row that still has a visible
	 * cell. Each fully covered row is then left with height 0.
	 */
	private void resetCellMerged(WordTableNodeEx tableNodeEx) {	
		for(int i = 0; i < tableNodeEx.getChilds().size(); i++) {
			WordTableRowNodeEx rowNodeEx = (WordTableRowNodeEx)tableNodeEx.getChilds().get(i);			
			for(int j = 0; j < rowNodeEx.getChilds().size(); j++) {				
				WordTableCellNodeEx cellNodeEx = (WordTableCellNodeEx)rowNodeEx.getChilds().get(j);
				// Unmerged cells carry an empty marker and covered cells carry only Middle
				// markers, so only top-left cells of merges pass this check.
				if(!cellNodeEx.getBing().contains("Begin")) {
					continue;
				}
				if(cellNodeEx.getSource().getColumnSpan() > 1 || cellNodeEx.getSource().getRowSpan() > 1) {
					setCellMergedEmpty(tableNodeEx, cellNodeEx.getSource(), i, i + cellNodeEx.getSource().getRowSpan() - 1, j, j + cellNodeEx.getSource().getColumnSpan() - 1);
				}				
			}
		}		
		for(int i = tableNodeEx.getChilds().size() - 1; i >= 0; i--) {
			WordTableRowNodeEx rowNodeEx = (WordTableRowNodeEx)tableNodeEx.getChilds().get(i);	
			int middleCellCount = 0;
			for(int j = 0; j < rowNodeEx.getChilds().size(); j++) {				
				WordTableCellNodeEx cellNodeEx = (WordTableCellNodeEx)rowNodeEx.getChilds().get(j);
				if(cellNodeEx.getBing().contains("Middle")) {
					middleCellCount++;
				}				
			}
			// The i > 0 guard keeps a fully covered first row from reading a row above index 0.
			if(middleCellCount == rowNodeEx.getChilds().size() && i > 0) {
				WordTableRowNodeEx preRowNode = (WordTableRowNodeEx)tableNodeEx.getChilds().get(i - 1);
				preRowNode.setHeight(rowNodeEx.getHeight() + preRowNode.getHeight());
				rowNodeEx.setHeight(0);
			}
		}
	}

	/**
	 * Every covered cell in the rectangle shares firstCellNode as its source, so span changes made
	 * later through any of them affect the single merged cell. A cell in the first column is
	 * marked RowSpan.Middle, a cell in the first row ColumnSpan.Middle, and any other cell gets
	 * both. The top-left cell is left unchanged.
	 */
	private void setCellMergedEmpty(WordTableNodeEx tableNodeEx, WordTableCellNode firstCellNode, int startRowIndex, int endRowIndex, int startColIndex, int endColIndex) {
		for(int i = startRowIndex; i <= endRowIndex; i++) {
			WordTableRowNodeEx rowNode = (WordTableRowNodeEx)tableNodeEx.getChilds().get(i);
			for(int j = startColIndex; j <= endColIndex; j++) {
				// Rows can be shorter than the region's last column when the computed range cut
				// the region, so out-of-range columns are skipped.
				if(rowNode.getChilds().size() <= j) {
					continue;
				}
				WordTableCellNodeEx cellNodeEx = (WordTableCellNodeEx)rowNode.getChilds().get(j);
				if(i != startRowIndex || j != startColIndex) {
					cellNodeEx.setSource(firstCellNode);
					if(startColIndex == j ) {
						cellNodeEx.setBing("RowSpan.Middle");
					} else if(startRowIndex == i) {
						cellNodeEx.setBing("ColumnSpan.Middle");
					} else {
						cellNodeEx.setBing("RowSpan.Middle;ColumnSpan.Middle");
					}
					
					// The Excel border of a merged region sits on its bottom-right cell, so that
					// cell's right and bottom borders are copied onto the first cell, which is the
					// only cell that survives in the output.
					if(i == endRowIndex && j == endColIndex && xssSheet.getRow(endRowIndex) != null) {
						XSSFCell mergedCell = xssSheet.getRow(endRowIndex).getCell(endColIndex);
						if(mergedCell != null && mergedCell.getCellStyle() != null) {
							ExcelBorderHelper.setCellBorder(
									mergedCell.getCellStyle().getBorderRight(),
									mergedCell.getCellStyle().getRightBorderXSSFColor(),
									firstCellNode.getBorders().getRight());
							ExcelBorderHelper.setCellBorder(
									mergedCell.getCellStyle().getBorderBottom(),
									mergedCell.getCellStyle().getBottomBorderXSSFColor(), 
									firstCellNode.getBorders().getBottom());
						}
					}
				}
			}
		}
	}

	//Item1，指定范围显示范围最大行号 Item2，指定范围显示范围最大列号
	private Tuple<Integer, Integer> getMaxRange(XSSFSheet sheet) {
		//规则，以最后存在内容（含边框或背景色）的行作为范围的行最大值
		int maxRowIndex = sheet.getLastRowNum();
		// Columns are counted as indexes plus one, matching XSSFRow.getLastCellNum, which returns
		// the last cell index plus one.
		int maxColumnCount = 0;
		boolean rowContinue = true;
		boolean columnContinue = true;
		// Scans from the last row upward. While rows stay empty, maxRowIndex moves up to each of
		// them, so it ends on the topmost of the trailing empty rows. For example, with lastRowNum
		// 10, empty rows 9 and 10 and content in row 8, maxRowIndex ends at 9 and ten rows are
		// returned. Column widths are taken only from rows at or above the last non-empty row.
		for(int i = sheet.getLastRowNum(); i >= 0; i--) {
			XSSFRow row = sheet.getRow(i);
			if(rowContinue) {
				if(isEmptyRow(row)) {
					maxRowIndex = i;
				} else {
					rowContinue = false;
				}
			}
			if(!rowContinue && row != null && maxColumnCount < row.getLastCellNum()) {
				maxColumnCount = row.getLastCellNum();
			}
		}		
		
		//先取合并单元格的最大列位置
		for(CellRangeAddress address: xssSheet.getMergedRegions()) {
			// A merged region reaching past the measured columns widens the range and also turns
			// off the trailing-column trimming below, so the region is never cut.
			if(maxColumnCount < address.getLastColumn() + 1) {
				maxColumnCount = address.getLastColumn() + 1;
				columnContinue = false;
			}
		}
		//按照上面的方式获取列的最大范围
		int maxColumnCountEx = maxColumnCount;
		// Trailing empty columns are trimmed here. With 5 columns, where columns 3 and 4 are empty
		// and column 2 has content, maxColumnCount ends at 3.
		for(int columnIndex = maxColumnCountEx - 1; columnIndex >= 0; columnIndex--) {
			if(columnContinue) {
				if(isEmptyColumn(sheet, maxRowIndex, columnIndex)) {
					maxColumnCount = columnIndex;
				} else {
					columnContinue = false;
				}
			}
		}
		//再取合并单元格的最大列位置
		for(CellRangeAddress address: xssSheet.getMergedRegions()) {
			if(maxColumnCount < address.getLastColumn() + 1) {
				maxColumnCount = address.getLastColumn() + 1;
			}
			// If the row cut falls inside a merged region, the range is extended down to that
			// region's last row so the merge is kept whole.
			if(address.getFirstRow() <= maxRowIndex && maxRowIndex < address.getLastRow()) {
				maxRowIndex = address.getLastRow();
			}
		}
		//将已选单元格作为补充调整列范围
		if(selectedAreaInfo.getIsALL() == false) {
			if(selectedAreaInfo.getRowEndIndex() >= 0 
					&& selectedAreaInfo.getRowEndIndex() > maxRowIndex) {
				maxRowIndex = selectedAreaInfo.getRowEndIndex();
			}
			if(selectedAreaInfo.getColumnEndIndex() >= 0 
					&& selectedAreaInfo.getColumnEndIndex() + 1 > maxColumnCount) {
				maxColumnCount = selectedAreaInfo.getColumnEndIndex() + 1;
			}
		}
		
		// The row index is turned into a count here, while maxColumnCount is already a count.
		return new Tuple<Integer, Integer>(maxRowIndex + 1, maxColumnCount);
	}

	/**
	 * A missing row counts as empty. Otherwise a single non-empty cell makes the whole row
	 * non-empty.
	 */
	private boolean isEmptyRow(XSSFRow row) {
		if(row != null) {
			for(int j = 0; j < row.getLastCellNum(); j++) {
				XSSFCell cell = row.getCell(j);
				if(cell != null && !isEmptyCell(cell)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * A cell counts as content when its text is non-empty, when it has a border on any side, or
	 * when its background colour converts to a non-empty string. This lets framed or shaded blank
	 * cells keep the range open.
	 */
	private boolean isEmptyCell(XSSFCell cell) {
		if(cell == null) {
			return true;
		} else if (cell.getCellStyle() == null) {
			return true;
		} else if(StringUtils.isNotEmpty(cell.toString())) {
			return false;
		} else {
			if(cell.getCellStyle().getBorderTop() != BorderStyle.NONE
					|| cell.getCellStyle().getBorderBottom() != BorderStyle.NONE
					|| cell.getCellStyle().getBorderLeft() != BorderStyle.NONE
					|| cell.getCellStyle().getBorderRight() != BorderStyle.NONE) {
				return false;
			}
			if(cell.getCellStyle().getFillBackgroundColorColor() != null) {
				String backColor = ExcelConvertHelper.convertColor(cell.getCellStyle().getFillBackgroundXSSFColor());
				if(StringUtils.isNotEmpty(backColor)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Checks rows 0 to maxRowIndex inclusive, which is why the loop bound is maxRowIndex + 1.
	 */
	private boolean isEmptyColumn(XSSFSheet sheet, int maxRowIndex, int columnIndex) {
		for(int i = 0; i < maxRowIndex + 1; i++) {
			XSSFRow row = sheet.getRow(i);
			if(row != null) {
				XSSFCell cell = row.getCell(columnIndex);
				if(cell != null && !isEmptyCell(cell)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 调整word表格宽度
	 * @param tableNodeEx
	 */
	private void resetTableWidth(WordTableNodeEx tableNodeEx) {
		// Column type "2" produces percentage widths with a rate of 1. Every other type produces
		// absolute widths scaled by the parameter's widthRate.
		WordConstants.WordWidthType wordLengthType = WordConstants.WordWidthType.Absolute;
		double widthRate = 1;
		if("2".equals(tableConvertParam.getColumnType())) {
			wordLengthType = WordConstants.WordWidthType.Percentage;
		} else {
			widthRate = tableConvertParam.getWidthRate();
		}
		WordTableNodeExWidthHelper.resetTableWidth(tableNodeEx, wordLengthType, widthRate);
	}
	
	//指定选择范围的节点分割，同时调整边框
	private void splitWordTableNode(WordTableNodeEx tableNodeEx) {
		// Keeps only rows and columns inside the selected area, where a negative start or end
		// index leaves that side unbounded. For example, a selection of rows 2 to 4 and columns 1
		// to 3 on a 10x6 grid gives a 3x3 table. The column list is trimmed once, using the first
		// kept row.
		boolean isResetColumnList = false;
		List<WordTableRowNodeEx> splitRowsNodes = new ArrayList<>(tableNodeEx.getChilds().size());
		for(int i = 0; i < tableNodeEx.getChilds().size(); i++) {
			WordTableRowNodeEx rowNodeEx = (WordTableRowNodeEx)tableNodeEx.getChilds().get(i);
			if(selectedAreaInfo.getRowStartIndex() >= 0 
					&& i < selectedAreaInfo.getRowStartIndex()) {
				continue;
			}
			if(selectedAreaInfo.getRowEndIndex() >= 0 
					&& i > selectedAreaInfo.getRowEndIndex()) {
				continue;
			}
			List<WordTableColumn> newCloumnWithList = new ArrayList<>(rowNodeEx.getChilds().size());
			List<WordTableCellNodeEx> cellNodes = new ArrayList<>(rowNodeEx.getChilds().size());
			for(int j = 0; j < rowNodeEx.getChilds().size(); j++) {				
				WordTableCellNodeEx cellNodeEx = (WordTableCellNodeEx)rowNodeEx.getChilds().get(j);
				if(selectedAreaInfo.getColumnStartIndex() >= 0 
						&& j < selectedAreaInfo.getColumnStartIndex()) {
					continue;
				}
				if(selectedAreaInfo.getColumnEndIndex() >= 0 
						&& j > selectedAreaInfo.getColumnEndIndex() ) {
					continue;
				}
				cellNodes.add(cellNodeEx);
				if(!isResetColumnList) {
					// Column widths are looked up by the sheet column index j, which is valid
					// because the column list was built from a row of full width.
					newCloumnWithList.add(tableNodeEx.getColumnList().get(j));
				}
			}
			WordTableRowNodeEx splitRowsNode = copyRow(rowNodeEx);
			splitRowsNode.setChilds(cellNodes);
			splitRowsNodes.add(splitRowsNode);
			if(!isResetColumnList) {
				tableNodeEx.setColumnList(newCloumnWithList);
				isResetColumnList = true;
			}			
		}
		//边框调整
		ExcelBorderHelper.resetCellBorder(selectedAreaInfo, tableNodeEx.getChilds(), splitRowsNodes);
		tableNodeEx.setChilds(splitRowsNodes);
	}
	
	/**
	 * 行及单元格的复制（只是复制值，不复制孩子节点的数据）
	 */
	private WordTableRowNodeEx copyRow(WordTableRowNodeEx rowNodeEx) {
		// Only the row node is deep-copied through JSON. The cell wrappers themselves are reused,
		// because the caller immediately replaces the placeholder child list.
		WordTableRowNodeEx newRowEx = new WordTableRowNodeEx(WordNodeJsonHelper.copyEx(rowNodeEx.getSource(), WordTableRowNode.class));
		newRowEx.setHeight(rowNodeEx.getHeight());
		newRowEx.setChilds(new ArrayList<>(1));
		return newRowEx;
	}
	
	private void removeHiddenRowsAndCol(WordTableNodeEx tableNodeEx) {
		// After the cut, table row 0 corresponds to sheet row rowStartIndex, so this offset maps
		// each table index back to its sheet row and column.
		Integer rowStartIndex = selectedAreaInfo.getRowStartIndex() >= 0 ? selectedAreaInfo.getRowStartIndex() : 0;
		int columnStartIndex = selectedAreaInfo.getColumnStartIndex() >= 0 ? selectedAreaInfo.getColumnStartIndex() : 0;
		List<Integer> needDeleteRowList = new ArrayList<>(tableNodeEx.getChilds().size());
		int columMax = 0;
		if(tableNodeEx.getChilds().size() > 0) {
			columMax = ((WordTableRowNodeEx)tableNodeEx.getChilds().get(0)).getChilds().size();
		}
		// 100 is only an initial capacity for the list when the table has no rows.
		List<Integer> needDeleteColumnList = new ArrayList<>(columMax > 0 ? columMax : 100);
		//先检查行的隐藏
		for(int rowIndex = tableNodeEx.getChilds().size() - 1; rowIndex >= 0; rowIndex--) {
			XSSFRow row = xssSheet.getRow(rowStartIndex + rowIndex);
			boolean hidden = false;
			if(row == null) {
				hidden = false;
			} else if(row.getZeroHeight() || row.getHeight() <= 0) {
				hidden = true;
			} else {
				hidden = false;
			}
			
			if(hidden) {
				needDeleteRowList.add(rowIndex);
			}
		}
		//再检查列的隐藏
		for(int cellIndex = columMax - 1; cellIndex >= 0; cellIndex--) {
			boolean hidden = false;
			if(xssSheet.isColumnHidden(columnStartIndex + cellIndex)) {
				hidden = true;
			}
			if(xssSheet.getColumnWidth(columnStartIndex + cellIndex) <= 0) {
				hidden = true;
			}
			if(hidden) {
				needDeleteColumnList.add(cellIndex);
			}
		}
		//删除行
		removeHiddenRows(tableNodeEx, needDeleteRowList);
		//删除列
		removeHiddenColumn(tableNodeEx, needDeleteColumnList);
	}
	
	//删除空行和空列
	private void removeEmptyRowsAndCol(WordTableNodeEx tableNodeEx) {
		// Runs only when the parameter asks for empty rows and columns to be removed.
		if(!tableConvertParam.getRemoveEmptyCell()) {
			return;
		}
		List<Integer> needDeleteRowList = new ArrayList<>(tableNodeEx.getChilds().size());
		int columMax = 0;
		if(tableNodeEx.getChilds().size() > 0) {
			columMax = ((WordTableRowNodeEx)tableNodeEx.getChilds().get(0)).getChilds().size();
		}
		List<Integer> needDeleteColumnList = new ArrayList<>(columMax > 0 ? columMax : 100);
		//先检查行
		for(int rowIndex = tableNodeEx.getChilds().size() - 1; rowIndex >= 0; rowIndex--) {
			WordTableRowNodeEx rowNodeEx = (WordTableRowNodeEx)tableNodeEx.getChilds().get(rowIndex);
			boolean needDelete = true;
			for(int j = 0; j < rowNodeEx.getChilds().size(); j++) {				
				WordTableCellNodeEx cellNodeEx = (WordTableCellNodeEx)rowNodeEx.getChilds().get(j);
				if(!isEmptyWordCellNode(cellNodeEx)) {
					needDelete = false;
					break;
				}
			}
			if(needDelete) {
				needDeleteRowList.add(rowIndex);
			}
		}
		//再检查列
		for(int cellIndex = columMax - 1; cellIndex >= 0; cellIndex--) {
			boolean needDelete = true;
			for(int rowIndex = tableNodeEx.getChilds().size() - 1; rowIndex >= 0; rowIndex--) {
				WordTableRowNodeEx rowNodeEx = (WordTableRowNodeEx)tableNodeEx.getChilds().get(rowIndex);
				WordTableCellNodeEx cellNodeEx = (WordTableCellNodeEx)rowNodeEx.getChilds().get(cellIndex);
				if(!isEmptyWordCellNode(cellNodeEx)) {
					needDelete = false;
					break;
				}
			}
			if(needDelete) {
				needDeleteColumnList.add(cellIndex);
			}
		}
		//删除行
		removeHiddenRows(tableNodeEx, needDeleteRowList);
		//删除列
		removeHiddenColumn(tableNodeEx, needDeleteColumnList);
	}

	/**
	 * Any cell carrying a Middle marker counts as non-empty, so a row or column that lies inside a
	 * merged region is never dropped here. Otherwise a cell is empty only when no text node in any
	 * paragraph has content and no node has children of its own.
	 */
	private boolean isEmptyWordCellNode(WordTableCellNodeEx cellNodeEx) {
		if(cellNodeEx == null) {
			return true;
		}
		if(StringUtils.isNotEmpty(cellNodeEx.getBing()) && cellNodeEx.getBing().contains("Middle")) {
			return false;
		}
		for(WordNode paragraph : cellNodeEx.getSource().getChilds()) {
			for(WordNode node : paragraph.getChilds()) {
				if(node instanceof WordTextNode) {
					WordTextNode text = (WordTextNode)node;
					if(StringUtils.isNotEmpty(text.getContent())) {
						return false;
					}
				}
				if(node.getChilds().size() > 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Walks rows bottom-up. lastVaildRowIndex therefore always names the nearest kept row below
	 * the current one. Kept rows are gathered in reverse order and flipped back at the end.
	 * hadRowsSpan counts, for each shared merge source, how many of its covered rows have been
	 * deleted so far.
	 */
	private void removeHiddenRows(WordTableNodeEx tableNodeEx, List<Integer> needDeleteRowList) {
		List<WordTableRowNodeEx> rowsNodes = new ArrayList<>(tableNodeEx.getChilds().size());
		int lastVaildRowIndex = -1;
		Map<WordTableCellNode, Integer> hadRowsSpan = new LinkedHashMap<>(100);
		for(int rowIndex = tableNodeEx.getChilds().size() - 1; rowIndex >= 0; rowIndex--) {
			WordTableRowNodeEx rowNodeEx = (WordTableRowNodeEx)tableNodeEx.getChilds().get(rowIndex);
			if(!needDeleteRowList.contains(rowIndex)) {
				rowsNodes.add(rowNodeEx);
				lastVaildRowIndex = rowIndex;
				continue;
			}			
			for(int j = 0; j < rowNodeEx.getChilds().size(); j++) {				
				WordTableCellNodeEx cellNodeEx = (WordTableCellNodeEx)rowNodeEx.getChilds().get(j);
				// A deleted covered row shrinks the shared merge by one, but never below 1. The
				// column index then skips the rest of the merge's width, so a wide merge is
				// reduced only once per row.
				if(cellNodeEx.getBing().contains("RowSpan.Middle")) {
					int rowSpan = cellNodeEx.getSource().getRowSpan() - 1;
					cellNodeEx.getSource().setRowSpan(rowSpan > 1 ? rowSpan : 1);//rowSpan不存在0的情况
					j += cellNodeEx.getSource().getColumnSpan() - 1;
					hadRowsSpan.put(cellNodeEx.getSource(), hadRowsSpan.get(cellNodeEx.getSource()) == null ? 1 :  hadRowsSpan.get(cellNodeEx.getSource()) + 1);
				}
				// When a merge's top-left row is deleted, the covered cell in the nearest kept row
				// within the span becomes the new top-left cell. For example, a Begin at row 2
				// with span 3 (rows 2 to 4), where only row 2 is deleted, gets a new span of 2 + 3
				// - 3 + 0 = 2 starting at row 3.
				if(cellNodeEx.getBing().contains("RowSpan.Begin") 
						&& lastVaildRowIndex >= 0
						&& lastVaildRowIndex <= (rowIndex + cellNodeEx.getSource().getRowSpan())) {//先找到往下的第一个有效行中RowSpan.Middle的单元格
					WordTableRowNodeEx lastVaildRow = (WordTableRowNodeEx)tableNodeEx.getChilds().get(lastVaildRowIndex);
					if(lastVaildRow != null ) {
						WordTableCellNodeEx lastVaildCellNodeEx = (WordTableCellNodeEx)lastVaildRow.getChilds().get(j);
						if(lastVaildCellNodeEx != null
								&& lastVaildCellNodeEx.getBing().contains("RowSpan.Middle")) {//找到并合并
							int offsetValue = 0;
							if(hadRowsSpan.get(lastVaildCellNodeEx.getSource()) != null 
									&& hadRowsSpan.get(cellNodeEx.getSource()) != null) {
								offsetValue = hadRowsSpan.get(cellNodeEx.getSource());
							}
							int newRowSpan = rowIndex + cellNodeEx.getSource().getRowSpan() - lastVaildRowIndex + offsetValue;
							lastVaildCellNodeEx.getSource().setRowSpan(newRowSpan);
							// The new top-left cell inherits the deleted cell's marker while it
							// still spans rows or columns. Otherwise only the RowSpan.Begin part
							// is stripped from the marker.
							if(lastVaildCellNodeEx.getSource().getRowSpan() > 1) {
								lastVaildCellNodeEx.setBing(cellNodeEx.getBing());
							} else if(cellNodeEx.getSource().getColumnSpan() > 1) {//列不为空的情况
								lastVaildCellNodeEx.setBing(cellNodeEx.getBing());
							} else {
								lastVaildCellNodeEx.setBing(cellNodeEx.getBing().replace("RowSpan.Begin", ""));
							}
							// Covered rows were given height 0 by resetCellMerged, so a promoted
							// row takes the height of the row it replaces.
							if(lastVaildRow.getHeight() == 0) {//合并后如果该行没有高度，那么将被删除行的高度赋值给该行
								lastVaildRow.setHeight(rowNodeEx.getHeight());
							}
							j += cellNodeEx.getSource().getColumnSpan() - 1;
						}
					}					
				}				
			}			
		}		
		List<WordTableRowNodeEx> newRowNodes = new ArrayList<>(tableNodeEx.getChilds().size());
		for(int rowIndex = rowsNodes.size() - 1; rowIndex >= 0; rowIndex--) {
			newRowNodes.add(rowsNodes.get(rowIndex));
		}
		tableNodeEx.setChilds(newRowNodes);//删除隐藏行数据
	}
	
	/**
	 * Works right to left, so removing a cell never shifts the cells at lower indices that are
	 * still to be visited. lastVaildColIndex records the nearest kept column to the right.
	 */
	private void removeHiddenColumn(WordTableNodeEx tableNodeEx, List<Integer> needDeleteColumnList) {
		if(tableNodeEx.getChilds().size() == 0) {
			return;
		}
		int columMax = ((WordTableRowNodeEx)tableNodeEx.getChilds().get(0)).getChilds().size();
		if(columMax == 0) {
			return;
		}
		int lastVaildColIndex = -1;
		//再检查列的隐藏
		for(int cellIndex = columMax - 1; cellIndex >= 0; cellIndex--) {
			boolean hidden =  needDeleteColumnList.contains(cellIndex);
			if(hidden) {
				// A merge can cover this column in several rows. The map ensures its column span
				// is reduced only once for this column.
				Map<WordTableCellNode, Integer> hadReduceMap = new HashMap<>(columMax);
				for(int rowIndex = tableNodeEx.getChilds().size() - 1; rowIndex >= 0; rowIndex--) {
					WordTableRowNodeEx rowNodeEx = (WordTableRowNodeEx)tableNodeEx.getChilds().get(rowIndex);
					WordTableCellNodeEx cellNodeEx = (WordTableCellNodeEx)rowNodeEx.getChilds().get(cellIndex);
					//先对中间列的属性进行处理，待下步查找上一个有效列的单元格进行属性叠加
					if(cellNodeEx.getBing().contains("ColumnSpan.Middle")
							&& !hadReduceMap.containsKey(cellNodeEx.getSource())) {
						int columnSpan = cellNodeEx.getSource().getColumnSpan() - 1;
						cellNodeEx.getSource().setColumnSpan(columnSpan > 1 ? columnSpan : 1);//columnSpan不存在0的情况
						hadReduceMap.put(cellNodeEx.getSource(), cellNodeEx.getSource().getColumnSpan());
					}
					// When the deleted column holds a merge's top-left cell, the covered cell in
					// the nearest kept column becomes the new top-left cell. For example, a Begin
					// at column 1 with span 3, where column 1 is deleted and column 2 is kept,
					// gets a span of 1 + 3 - 2 = 2.
					if(cellNodeEx.getBing().contains("ColumnSpan.Begin")
							&& lastVaildColIndex >= 0
							&& lastVaildColIndex <= (cellIndex + cellNodeEx.getSource().getColumnSpan())) {//找到右侧最近的有效列中ColumnSpan.Middle的单元格
						WordTableCellNodeEx lastVaildCellNodeEx = (WordTableCellNodeEx)rowNodeEx.getChilds().get(lastVaildColIndex);
						if(lastVaildCellNodeEx.getBing().contains("ColumnSpan.Middle")) {//合并
							lastVaildCellNodeEx.getSource().setColumnSpan(cellIndex + cellNodeEx.getSource().getColumnSpan() - lastVaildColIndex);
							if(lastVaildCellNodeEx.getSource().getColumnSpan() > 1) {
								lastVaildCellNodeEx.setBing(cellNodeEx.getBing());
							} else {
								lastVaildCellNodeEx.setBing(cellNodeEx.getBing().replace("ColumnSpan.Middle;", "").replace("ColumnSpan.Middle", ""));
							}
						}
					}
					rowNodeEx.getChilds().remove(cellNodeEx);
				}
			} else {//记录最近的有效列
				lastVaildColIndex = cellIndex;
			}			
		}
		// The column width list is filtered by the original indices, independently of the per-row
		// cell removal above.
		List<WordTableColumn> newColumnList = new ArrayList<>(tableNodeEx.getColumnList().size());//删除隐藏列数据
		for(int cellIndex = 0; cellIndex < tableNodeEx.getColumnList().size(); cellIndex++) {
			boolean hidden =  needDeleteColumnList.contains(cellIndex);
			if(!hidden) {
				newColumnList.add(tableNodeEx.getColumnList().get(cellIndex));
			}
		}
		tableNodeEx.setColumnList(newColumnList);
	}
	
	/**
	 * Unwraps the extended nodes. Cells with an empty marker or a Begin marker are kept, and cells
	 * that are only Middle are dropped because Word draws them through the span. A spanning cell's
	 * width is the sum of the columns it covers, clipped to the row length; widths of 1000, 1200
	 * and 800 give 3000.
	 */
	private WordTableNode validWordTableNode(WordTableNodeEx tableNodeEx) {
		List<WordNode> rowsNodes = new ArrayList<>(tableNodeEx.getChilds().size());
		for(int i = 0; i < tableNodeEx.getChilds().size(); i++) {
			WordTableRowNodeEx rowNodeEx = (WordTableRowNodeEx)tableNodeEx.getChilds().get(i);
			List<WordNode> cellNodes = new ArrayList<>(rowNodeEx.getChilds().size());
			for(int cellIndex = 0; cellIndex < rowNodeEx.getChilds().size(); cellIndex++) {				
				WordTableCellNodeEx cellNodeEx = (WordTableCellNodeEx)rowNodeEx.getChilds().get(cellIndex);
				if("".equals(cellNodeEx.getBing()) || cellNodeEx.getBing().contains("RowSpan.Begin") || cellNodeEx.getBing().contains("ColumnSpan.Begin")) {
					double cellWidth = cellNodeEx.getWidth();
					if(cellNodeEx.getSource().getColumnSpan() > 1) {
						cellWidth = 0;
						for(int colIndex = cellIndex; colIndex < cellIndex + cellNodeEx.getSource().getColumnSpan(); colIndex++) {
							if(colIndex <= rowNodeEx.getChilds().size() - 1) {
								cellWidth += ((WordTableCellNodeEx)rowNodeEx.getChilds().get(colIndex)).getWidth();
							}
						}
					}
					WordTableCellNode cellNode = cellNodeEx.getSource();
					cellNode.setWidthType(cellNodeEx.getWidthType());
					cellNode.setWidth(cellWidth);
					cellNodes.add(cellNode);
				}				
			}
			WordTableRowNode rowNode = rowNodeEx.getSource();
			rowNode.setHeight(rowNodeEx.getHeight());
			rowNode.setWidth(rowNodeEx.getWidth());
			rowNode.setWidthType(rowNodeEx.getWidthType());
			rowNode.setChilds(cellNodes);
			rowsNodes.add(rowNode);
		}
		WordTableNode tableNode = tableNodeEx.getSource();
		tableNode.setColumnList(tableNodeEx.getColumnList());
		tableNode.setChilds(rowsNodes);
		tableNode.setWidth(tableNodeEx.getWidth());
		tableNode.setWidthType(tableNodeEx.getWidthType());
		return tableNode;
	}

	/**
	 * Returns null only for a covered cell inside a merged region. A null sheet cell still yields
	 * a cell, with all four borders set to none. A merged region's top-left cell gets its spans
	 * from the region and a marker such as "RowSpan.Begin;ColumnSpan.Begin". An unmerged cell
	 * keeps an empty marker and the default spans.
	 */
	private WordTableCellNodeEx createWordTableCellNode(XSSFCell cell, double width) {
		String bing = "";
		WordTableCellNode cellNode = new WordTableCellNode();
		WordParagraphNode paragraphNode = new WordParagraphNode();
		cellNode.getChilds().add(paragraphNode);
		if(cell != null) {
			XSSFCellStyle cellStyle = cell.getCellStyle();
			String hightlightColor = ExcelConvertHelper.convertColor(cellStyle.getFillBackgroundXSSFColor());
			if(StringUtils.isNotEmpty(hightlightColor)) {
				cellNode.setHightlightColor(ColorStyleHelper.getHexadecimalColor(hightlightColor));
			}
			
			kd.epm.far.common.common.Tuple<Integer, CellRangeAddress, Integer> cellMerged = getCellMerged(cell.getRowIndex(), cell.getColumnIndex());
			if(cellMerged.p1 == 0) {
				return null;
			} else {
				if(cellMerged.p1 == 1) {			
					int rowSpan = cellMerged.p2.getLastRow() - cellMerged.p2.getFirstRow() + 1;
					if(rowSpan > 0) {
						cellNode.setRowSpan(rowSpan);
						if(rowSpan > 1)
							bing += (Objects.equals(bing, "") ? "" : ";") + "RowSpan.Begin"; 
					}
					int columnSpan = cellMerged.p2.getLastColumn() - cellMerged.p2.getFirstColumn() + 1;
					if(columnSpan > 0) {
						cellNode.setColumnSpan(columnSpan);
						if(columnSpan > 1)
							bing += (Objects.equals(bing, "") ? "" : ";") + "ColumnSpan.Begin";
					}
				}
			}
			cellNode.setBorders(ExcelBorderHelper.getCellBorderEx(xssSheet, cell));	
			ParagraphAlignment paragraphAlignment = getAlignment(cell.getCellType(), cellStyle.getAlignment());
			paragraphNode.setAlignment(paragraphAlignment);
			paragraphNode.setLeftChars(cellStyle.getIndention());
		} else {
			WordTableCellBorders headCellBorders = new WordTableCellBorders();
			headCellBorders.getLeft().setType(WordConstants.WordBorderType.None.getType());
			headCellBorders.getRight().setType(WordConstants.WordBorderType.None.getType());
			headCellBorders.getTop().setType(WordConstants.WordBorderType.None.getType());
			headCellBorders.getBottom().setType(WordConstants.WordBorderType.None.getType());	
			cellNode.setBorders(headCellBorders);	
		}
		// createWordTextNode never returns null, so every cell ends up with one text node, empty
		// when the sheet cell is missing.
		WordTextNode textNode = createWordTextNode(cell, paragraphNode);
		if(textNode != null) {
			paragraphNode.getChilds().add(textNode);
		}
		splitWordTextNode(cellNode, paragraphNode, textNode);
		return new WordTableCellNodeEx(cellNode, bing, width);
	}

	//切割textnode，按照换行切断（break需要考虑，暂不考虑）
	private void splitWordTextNode(WordTableCellNode cellNode, WordParagraphNode paragraphNode, WordTextNode textNode) {
		if(cellNode == null || paragraphNode == null || textNode == null) {
			return;
		}
		String soucreContent = textNode.getContent();
		if(StringUtils.isEmpty(soucreContent)) {
			return;
		}
		//先按照\n分割，当前逻辑会导致前缀空格、后缀空格被丢掉
		String[] strSplits = soucreContent.split("\n");
		if(strSplits.length <= 1) {
			return;
		}
		List<String> contents = new ArrayList<>(strSplits.length);
		for(String content: strSplits) {
			if(StringUtils.isEmpty(content)) {
				continue;
			}
			content = content.trim();
			if(StringUtils.isEmpty(content)) {
				continue;
			}
			contents.add(content);
		}
		if(contents.size() <= 1) {
			return;
		}
		
		textNode.setContent(contents.get(0));
		for(int i = 1; i < contents.size(); i++) {
			WordParagraphNode newParagraphNode = (WordParagraphNode)WordNodeJsonHelper.copy(paragraphNode);
			WordTextNode newTextNode = (WordTextNode)WordNodeJsonHelper.copy(textNode);
			newTextNode.setContent(contents.get(i));
			newParagraphNode.getChilds().clear();
			newParagraphNode.getChilds().add(newTextNode);
			cellNode.getChilds().add(newParagraphNode);
		}
	}

	private WordTextNode createWordTextNode(XSSFCell cell, WordParagraphNode paragraphNode) {
		WordTextNode textNode = new WordTextNode();
		if(cell != null) {
			XSSFCellStyle cellStyle = cell.getCellStyle();
			if(StringUtils.isNotEmpty(cellStyle.getFont().getFontName())) {
				textNode.setFontFamily(cellStyle.getFont().getFontName());
			}
			if(cellStyle.getFont().getFontHeightInPoints() > 0) {
				// POI stores the font height in twentieths of a point, so a value of 220 gives a
				// size of 11.0.
				textNode.setFontSize((cellStyle.getFont().getFontHeight() / 20.0));
			}
			String fontColor = ExcelConvertHelper.convertColor(cellStyle.getFont().getXSSFColor());
			if(StringUtils.isNotEmpty(fontColor)) {
				textNode.setFontColor(ColorStyleHelper.getHexadecimalColor(fontColor));
			}
			
			textNode.setBold(cellStyle.getFont().getBold());
			textNode.setItalic(cellStyle.getFont().getItalic());
			textNode.setStrikeThrough(cellStyle.getFont().getStrikeout());
			// Only an underline code of 1, which is single underline in POI, is mapped to an
			// underline. Other styles such as double underline are not.
			textNode.setUnderline(cellStyle.getFont().getUnderline() == 1);
			setCellValue(cell, textNode, paragraphNode);
		} 
		return textNode;
	}

	/**
	 * String cells are used as they are, numeric cells go through the data formatter, and formula
	 * cells are evaluated. Boolean, blank and error cells leave the text unset. A failure is
	 * logged and leaves the content empty instead of aborting the table.
	 */
	private void setCellValue(XSSFCell cell, WordTextNode textNode, WordParagraphNode paragraphNode) {
		try {
			String content = null;
			switch (cell.getCellType()) {
	        case STRING:
	        	content = cell.getStringCellValue();
	            break;
	        case NUMERIC:
	        	ExcelCellData cellData = getCellContentString(cell.getCellStyle(), cell.getNumericCellValue(), cell.getRawValue());
	        	content = cellData.getDataString();
	        	retsetCellFontColor(cell.getCellStyle(), textNode, cellData, paragraphNode);
	        	break;
	        case FORMULA:
	        	content = "";
	        	content = setCellValueByFormula(textNode, cell, content, paragraphNode);	           
	        	break;
	        default:
	        	break;
			}
			if(StringUtils.isNotEmpty(content)) {
				textNode.setContent(content);
			}
		} catch (Exception ex) {
			logger.error("dm wordconvert reportsection setCellValue eroor", ex);
		}
	}

	//公式计算
	private String setCellValueByFormula(WordTextNode textNode, XSSFCell cell, String content, WordParagraphNode paragraphNode) {
		try {
			// A new formula evaluator is created on every call. A null result, or an evaluation
			// error caught below, returns the content passed in unchanged.
			CellValue cellVal = xssSheet.getWorkbook().getCreationHelper().createFormulaEvaluator().evaluate(cell);
			if (cellVal == null) {
				return content;
			}
			switch (cellVal.getCellType()) {
			case STRING:
				content = cellVal.getStringValue();
			    break;
			case NUMERIC:
				ExcelCellData cellData = getCellContentString(cell.getCellStyle(), cellVal.getNumberValue(), "");
				content = cellData.getDataString();
				retsetCellFontColor(cell.getCellStyle(), textNode, cellData, paragraphNode);
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			logger.error("dm wordconvert reportsection setCellValueByFormula eroor", ex);
		}
		return content;
	}

	/**
	 * A negative value is painted red only when the formatter reports type 1 together with a
	 * non-empty colour list. The account format check overrides the alignment chosen earlier by
	 * getAlignment.
	 */
	private void retsetCellFontColor(XSSFCellStyle cellStyle, WordTextNode textNode, ExcelCellData cellData, WordParagraphNode paragraphNode) {
		if(cellData != null 
				&& cellData.getType() == 1
				&& cellData.getColorList().size() > 0 
				&& cellData.getData().compareTo(BigDecimal.ZERO) < 0) {
			textNode.setFontColor("#ff0000");
		}
		if(cellStyle != null 
				&& StringUtils.isNotEmpty(cellStyle.getDataFormatString())
				&& cellStyle.getDataFormatString().contains(accountNumberFormatStr)) {
			//科目格式只能通过格式字符串来判断，此时设为右对齐
			paragraphNode.setAlignment(ParagraphAlignment.RIGHT);
		}
	}

	private ExcelCellData getCellContentString(XSSFCellStyle cellStyle, double realValue, String defaultContent) {
		// This default, built from the raw value with type 0, is what the method returns when
		// there is no style or when the formatter throws.
		ExcelCellData cellData = new ExcelCellData(BigDecimal.valueOf(realValue), defaultContent, 0);
		try {
			if(cellStyle == null) {
				return cellData;
			}
			ExcelDataFormatter dataFormatter = new ExcelDataFormatter();
			cellData = dataFormatter.format(BigDecimal.valueOf(realValue), cellStyle.getDataFormat(), cellStyle.getDataFormatString());
		} catch (Exception ex) {
			logger.error("dm wordconvert reportsection getCellContentString eroor", ex);
		}
		return cellData;
	}
	
	//p1：1为合并区域首个单元格，0为合并区域内其他单元格，-1为未合并
	private kd.epm.far.common.common.Tuple<Integer, CellRangeAddress, Integer> getCellMerged(int row, int column) {
        // Returns the first region whose top-left cell matches, or the first region that contains
        // the position. The third tuple value is always 1.
        for (CellRangeAddress address : xssSheet.getMergedRegions()) {
        	if(row == address.getFirstRow() && column == address.getFirstColumn()) {
        		return new kd.epm.far.common.common.Tuple<Integer, CellRangeAddress, Integer>(1, address, 1);
        	}
        	
            boolean result = address.isInRange(row, column);
            if (!result) {
                continue;
            }
            
            return new kd.epm.far.common.common.Tuple<Integer, CellRangeAddress, Integer>(0, address, 1);
        }
        
        return new kd.epm.far.common.common.Tuple<Integer, CellRangeAddress, Integer>(-1, null, 1);
	}
	
	/**
	 * GENERAL alignment is right-aligned only for plain numeric cells. A formula cell reports the
	 * FORMULA type here, so it stays left-aligned even when its result is a number.
	 */
	private ParagraphAlignment getAlignment(CellType cellType, HorizontalAlignment horizontalAlignment) {
		ParagraphAlignment alignment = ParagraphAlignment.LEFT;
		switch (horizontalAlignment) {
        case CENTER:
        case CENTER_SELECTION:
        	alignment = ParagraphAlignment.CENTER;
            break;
        case RIGHT:
        	alignment = ParagraphAlignment.RIGHT;
            break;
        case JUSTIFY:
        case FILL:
        	alignment = ParagraphAlignment.BOTH;
            break;
        case DISTRIBUTED:
        	alignment = ParagraphAlignment.DISTRIBUTE;
        	break;
        case GENERAL:
        	if(cellType.equals(CellType.NUMERIC)) {
        		alignment = ParagraphAlignment.RIGHT;
        	}
            break;
        default:
        	break;
		}
		return alignment;
	}
	
	/**
	 * Only the first sheet is read. Read errors are logged and produce null, and
	 * try-with-resources closes the input stream.
	 */
	private XSSFSheet getXssSheet(byte[] exceldata){
		if(exceldata == null) {
			return null;
		}
		try (InputStream in = new ByteArrayInputStream(exceldata)){
			XSSFWorkbook workbook = new XSSFWorkbook(in);
			return workbook.getSheetAt(0);
		}catch (Exception ex) {
			logger.error("dm reportsection read word eroor", ex);
		}
		return null;
	}
}
