/*
 * JSON conversion helpers for word data, built on fastjson and DisclosureJsonHelper. WordDto
 * cannot be rebuilt by plain parsing: its rootNodes are converted one by one through
 * WordNodeJsonHelper, and ChapterDeginSaveResult keeps its wordDto as a JSON string. copyWordDto
 * makes a deep copy by serializing and re-parsing.
 */
package kd.epm.far.business.fidm.wordData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.word.dto.WordDto;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordRootNode;
import kd.epm.far.business.fidm.word.helper.WordNodeJsonHelper;
import kd.epm.far.business.fidm.wordData.dto.ChapterDeginSaveResult;

public class WordDataSaveUtil {

	/**
	 * An empty or null string gives null rather than an empty object.
	 */
	public static <T> T parseObject(String objectStr, Class<T> clazz) {
		if (StringUtils.isEmpty(objectStr)) {
			return null;
		}
		return DisclosureJsonHelper.convert(objectStr, clazz);
	}

	/**
	 * Null becomes an empty string. Disabling circular reference detection writes repeated objects
	 * in full instead of as $ref markers, keeping stored JSON readable by other parsers.
	 */
	public static String toJSONString(Object object) {
		if (object == null) {
			return "";
		}
		return JSON.toJSONString(object, SerializerFeature.DisableCircularReferenceDetect);
	}



	public static String wordDtoToString(WordDto dto) {
		return toJSONString(dto);
	}

	/**
	 * Never returns null; blank or JSON-null input yields an empty WordDto.
	 */
	public static WordDto stringToWordDto(String jsonStr) {
		WordDto wordDto = new WordDto();
		if (StringUtils.isEmpty(jsonStr)) {
			return wordDto;
		}
		JSONObject wordJson = JSONObject.parseObject(jsonStr);
		if (wordJson == null) {
			return wordDto;
		}
		return jonsToWordDto(wordJson);
	}

	/**
	 * Non-object array entries are skipped. Each converted node is cast to WordRootNode, so a
	 * converter result of another type throws ClassCastException.
	 */
	private static WordDto jonsToWordDto(JSONObject wordJson) {
		WordDto wordDto = new WordDto();
		JSONArray rootNodesJsonArray = wordJson.getJSONArray("rootNodes");
		if (rootNodesJsonArray == null) {
			return wordDto;
		}
		for (Object obj:rootNodesJsonArray) {
			if (obj instanceof JSONObject) {
				WordNode wordNode = WordNodeJsonHelper.convertToEntity((JSONObject) obj);
				wordDto.getRootNodes().add((WordRootNode)wordNode);
			}
		}
		return wordDto;
	}

	public static String chapterDeginSaveResultToString(ChapterDeginSaveResult chapterDeginSaveResult) {
		return toJSONString(chapterDeginSaveResult);
	}

	/**
	 *  在ChapterDeginSaveResult中的wordDto是String类型的，
	 *  在转换成WordDto的时候，要单独处理
	 */
	public static ChapterDeginSaveResult stringTochapterDeginSaveResult(String jsonStr) {
		ChapterDeginSaveResult saveResult = new ChapterDeginSaveResult();
		if (StringUtils.isEmpty(jsonStr)) {
			return saveResult;
		}
		JSONObject jsonObject = JSONObject.parseObject(jsonStr);
		if (jsonObject == null) {
			return saveResult;
		}
		boolean  isWordNode = false;
		WordDto wordDto = null;
		// When a wordDto object is present, it is rebuilt and stored back as a string, and html,
		// headHtml and footHtml are left unset. Otherwise only the three html fields are read and
		// wordNode is false.
		JSONObject wordJson = jsonObject.getJSONObject("wordDto");
		if ( wordJson != null) {
			isWordNode = true;
			wordDto = jonsToWordDto(wordJson);
		} else {
			saveResult.setHtml(jsonObject.getString("html"));
			saveResult.setHeadHtml(jsonObject.getString("headHtml"));
			saveResult.setFootHtml(jsonObject.getString("footHtml"));
			isWordNode = false;
		}
		saveResult.setWordNode(isWordNode);
		if (wordDto != null) {
			saveResult.setWordDto(wordDtoToString(wordDto));
		}
		return saveResult;
	}

	/**
	 * The round trip means the copy shares no node objects with the source; a null dto gives an
	 * empty WordDto.
	 */
	public static WordDto copyWordDto(WordDto dto) {
		return stringToWordDto(wordDtoToString(dto));
	}
}
