/*
 * Describes one dataset variable for the client: its id, number, name, value type code, the
 * dimension it draws members from, a default value, and for enum variables its items.
 */
package kd.epm.far.business.epmclient.dto.dataset;

import java.util.ArrayList;
import java.util.List;

/**
 * A variable of a dataset with its value type (the valuetype codes), dimension and enum items.
 */
public class DataSetVarParam {

	private long id;
	private String number;
	private String name;
	private int type;
	private long dimensionId;
	/**
	 * This is Object because the type of the default follows the variable's value type.
	 */
	private Object defaultValue;
	/**
	 * The list is created empty and has no setter, so items are added one at a time through
	 * addVariableEnum. getVariableEnums hands out the live list, so changes made through it land
	 * here too.
	 */
	private List<DataSetVariableEnum> variableEnums = new ArrayList<>(0);

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getDimensionId() {
		return dimensionId;
	}

	public void setDimensionId(long dimensionId) {
		this.dimensionId = dimensionId;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public List<DataSetVariableEnum> getVariableEnums() {
		return variableEnums;
	}

	public void addVariableEnum(DataSetVariableEnum variableEnum) {
		variableEnums.add(variableEnum);
	}
}
