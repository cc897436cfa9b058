/*
 * Static helpers that turn POI colors into hex strings and read a sheet cell without failing on
 * bad indexes.
 */
package kd.epm.far.business.fidm.excel;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;

public class ExcelConvertHelper {

	/**
	 * "#RRGGBB"(含色调);无色、自动色返回""
	 */
	public static String convertColor(XSSFColor color) {
		if (color == null || color.isAuto()) {
			return "";
		}
		byte[] rgb = color.getRGBWithTint();
		if (rgb == null || rgb.length < 3) {
			return "";
		}
		// The last three bytes are used, so ARGB skips its alpha byte and plain RGB starts at 0.
		// For example, {FF,12,34,56} gives "#123456".
		int offset = rgb.length - 3;
		// Masking with 0xFF turns the signed bytes into 0–255 before they are formatted.
		return String.format("#%02X%02X%02X", rgb[offset] & 0xFF, rgb[offset + 1] & 0xFF, rgb[offset + 2] & 0xFF);
	}

	/**
	 * 越界或不存在时返回null
	 */
	public static XSSFCell getSheetCell(XSSFSheet sheet, int rowIndex, int columnIndex) {
		if (sheet == null || rowIndex < 0 || columnIndex < 0) {
			return null;
		}
		XSSFRow row = sheet.getRow(rowIndex);
		// A missing row or a missing cell both give null.
		return row == null ? null : row.getCell(columnIndex);
	}
}
