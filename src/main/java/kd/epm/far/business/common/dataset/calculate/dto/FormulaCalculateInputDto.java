/*
 * Holds the run parameters for a formula data fetch, on top of the base input: the cube, a
 * short-number-to-number map, the dimensions marked as all members, currencies and several flags.
 * Callers fill it through setters and add methods before the fetch runs, and readers query it
 * afterwards. The collections start empty, so add methods work without any prior setup.
 */
package kd.epm.far.business.common.dataset.calculate.dto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.MultiKeyMap;

/**
 * 合并体系公式取数的运行参数：在基础输入上补齐体系、维度短编码映射与公式检查的结果
 */
@SuppressWarnings("serial")
public class FormulaCalculateInputDto extends FormulaBaseInputDto {

	private String cube;
	/**
	 * Null until setShortNumber2Num is called. The setter keeps the caller's map by reference.
	 */
	private Map<String, String> shortNumber2Num;
	/**
	 * 成员为 $All 的维度短编码
	 */
	private Set<String> allCols = new HashSet<>(4);
	private List<String> currencys = new ArrayList<>(4);
	private Boolean useEcDcPcStr = Boolean.FALSE;
	private MultiKeyMap orgCurrencymap;
	/**
	 * Starts as an empty array rather than null, so reading it before the setter runs gives no
	 * elements.
	 */
	private String[] allDimShortNumber = new String[0];

	public String getCube() {
		return cube;
	}

	public void setCube(String cube) {
		this.cube = cube;
	}

	public Map<String, String> getShortNumber2Num() {
		return shortNumber2Num;
	}

	public void setShortNumber2Num(Map<String, String> shortNumber2Num) {
		this.shortNumber2Num = shortNumber2Num;
	}

	/**
	 * Stores the short number with its case as given. A repeated value adds nothing because the
	 * set removes duplicates.
	 */
	public void addAllCols(String dimShortNumber) {
		allCols.add(dimShortNumber);
	}

	/**
	 * True when the dimension, by short number and ignoring case, asks for all members.
	 */
	public boolean getMemberinAllCols(String dimShortNumber) {
		// Scans every entry, because the set itself matches case-sensitively. For example, after
		// addAllCols("Entity"), both "ENTITY" and "entity" return true. A null argument returns
		// false, since equalsIgnoreCase(null) is false.
		return allCols.stream().anyMatch(s -> s.equalsIgnoreCase(dimShortNumber));
	}

	/**
	 * Appends in argument order and keeps duplicates. A call with no arguments adds nothing.
	 */
	public void addCurrency(String... currency) {
		currencys.addAll(Arrays.asList(currency));
	}

	public Boolean getUseEcDcPcStr() {
		return useEcDcPcStr;
	}

	public void setUseEcDcPcStr(Boolean useEcDcPcStr) {
		this.useEcDcPcStr = useEcDcPcStr;
	}

	public void setOrgCurrencymap(MultiKeyMap orgCurrencymap) {
		this.orgCurrencymap = orgCurrencymap;
	}

	public void setAllDimShortNumber(String[] allDimShortNumber) {
		this.allDimShortNumber = allDimShortNumber;
	}
}
