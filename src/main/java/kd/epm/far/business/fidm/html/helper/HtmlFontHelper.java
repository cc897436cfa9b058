/*
 * Maps font settings between the Word text-node model and HTML inline styles. Font families are
 * matched both ways by case-insensitive substring tests. Font sizes are read from a CSS length
 * string by stripping unit suffixes and parsing the remaining number, while sizes written to HTML
 * are taken from the text node unchanged.
 */
package kd.epm.far.business.fidm.html.helper;

import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.WordTextNode;

public class HtmlFontHelper {

    /**
     * Returns the node's stored font size as is; the family argument has no effect on the result.
     */
    public static double convertToHtmlFontSize(String htmlFontfamily, WordTextNode textNode) {
        double wpsFontSize = textNode.getFontSize();
        Double realFontSize = wpsFontSize;
        return realFontSize;
    }

    public static double convertToWordFontSize(String htmlFontfamily, String fontSizeStr) {
        // A null size becomes empty, so convertHtmlLength yields 0, which callers treat as no size
        // given.
        if (fontSizeStr == null) {
            fontSizeStr = "";
        }
        double fontSize = convertHtmlLength(fontSizeStr);
        Double realFontSize = fontSize;
        return realFontSize;
    }

    public static double convertHtmlLength(String input) {
        if (StringUtils.isEmpty(input)) {
            return 0;
        }
        return TypeUtils.convertValueToDoule(removeHtmlLengthTag(input));
    }

    public static String removeHtmlLengthTag(String input) {
        if (StringUtils.isEmpty(input)) {
            return input;
        }
        // Each pass lowercases the string again before removing one unit suffix listed in
        // WordConstants.HtmlLengths, so upper-case units still match; the percent sign is removed
        // afterwards.
        for (String len : WordConstants.HtmlLengths) {
            input = input.toLowerCase().replace(len, "");
        }
        input = input.replace("%", "");
        return input;
    }

    public static String convertToWordFontFamily(String htmlFontFamily) {
        if (htmlFontFamily == null) {
            htmlFontFamily = "";
        }
        // Starts from the YaHei constant, so an empty or unrecognised family still yields it;
        // checks run in order, so a name containing both "yahei" and "simsun" maps to YaHei.
        String wordFontFamily = WordConstants.YaheiFont;
        htmlFontFamily = htmlFontFamily.toLowerCase().trim();
        if (htmlFontFamily.contains("yahei")) {
            wordFontFamily = WordConstants.YaheiFont;
        } else if (htmlFontFamily.contains("fangsong")) {
            wordFontFamily = WordConstants.FangsongFont;
        } else if (htmlFontFamily.contains("simhei")) {
            wordFontFamily = WordConstants.SansFont;
        } else if (htmlFontFamily.contains("times") && htmlFontFamily.contains("roman")) {
            wordFontFamily = "Times New Roman";
        } else if (htmlFontFamily.contains("courier")) {
            wordFontFamily = "Courier New";
        } else if (htmlFontFamily.contains("simsun")) {
            wordFontFamily = WordConstants.SimsunFont;
        }
        return wordFontFamily;
    }

    public static String convertToHtmlFontFamily(String wordFontFamily) {
        if (StringUtils.isEmpty(wordFontFamily)) {
            wordFontFamily = "";
        }
        // Starts empty, so an empty or unrecognised Word family returns "" and toTextFont then
        // writes no font-family rule.
        String htmlFontFamily = "";
        wordFontFamily = wordFontFamily.toLowerCase().trim();
        if (wordFontFamily.contains("yahei") || wordFontFamily.contains(WordConstants.YaheiFont)) {
            htmlFontFamily = "Microsoft YaHei";
        } else if (wordFontFamily.contains("fangsong") || wordFontFamily.contains(WordConstants
            .FangsongFont)) {
            htmlFontFamily = "FangSong, serif";
        } else if (wordFontFamily.contains("simhei") || wordFontFamily.contains(WordConstants
            .SansFont)) {
            htmlFontFamily = "SimHei, sans-serif";
        } else if (wordFontFamily.contains("times") && wordFontFamily.contains("roman")) {
            htmlFontFamily = "times new roman";
        } else if (wordFontFamily.contains("courier")) {
            htmlFontFamily = "courier new";
        } else if (wordFontFamily.contains("simsun") || wordFontFamily.contains(WordConstants
            .SimsunFont)) {
            htmlFontFamily = "simsun, serif";
        }
        return htmlFontFamily;
    }
}
