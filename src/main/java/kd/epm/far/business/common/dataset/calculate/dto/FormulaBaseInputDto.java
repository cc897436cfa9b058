/*
 * Carries the inputs of one formula-driven dataset calculation: model identity, the content to
 * fetch, grouping, ordering, top and amount lists, dimension info and the dataset's raw JSON. The
 * four-argument constructor also assigns a generated global id, while the no-arg constructor
 * leaves it null. The raw JSON in data is parsed lazily into datasetDataVo by whichever getter
 * needs it first. That parsed object is then reused by getPropertyList, getCustomFilter and the
 * subclass filter getter.
 */
package kd.epm.far.business.common.dataset.calculate.dto;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.epm.far.business.common.dataset.calculate.base.IDataSetInput;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.common.common.util.GlobalIdUtil;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("serial")
public class FormulaBaseInputDto implements IDataSetInput {
	
	/**
	 * Null after the no-arg constructor; only the four-argument constructor or setUuid fills it.
	 */
	private Long uuid;
	// 每列的日志类型
	private String type;
	// 会计主体编码
	private String modelShowNumber;
	// 会计主体id
	private Long modelId;
    //模型类型
    private String modelType;
	// 取数内容
	private String content;
    //行列维度
    private Set<String> rowColDim;

	/**
	 * These lists start empty rather than null, but the setters accept any list, including null,
	 * so callers cannot rely on them being non-null.
	 */
	private List<String> groupList = new ArrayList<>(2);
	private List<String> orderList = new ArrayList<>(2);
	/**
	 * Defaults to 0 and isAsc defaults to true until the setters change them.
	 */
	private int top;
	private boolean isAsc=true;
	private List<String> moneyList = new ArrayList<>(2);
	 // 扩展模型业务模型编码
    private String extendsModelNumber;
    
    private Long datasetId;

    /**
     * Created eagerly and re-created by its getter if a setter has cleared it.
     */
    private List<DimensionInfo> dimensionInfos= new ArrayList<>(20);

    /**
     * Protected so subclasses share the same parsed cache; once non-null, no getter parses data
     * again.
     */
    protected DatasetDataVo datasetDataVo;
    /**
     * Raw JSON for the dataset; the getters below treat an empty value as no dataset at all.
     */
    protected String data;

    private String fmoney;
    //对应表格ID
    private Long componentId;

    public FormulaBaseInputDto() {

    }

    public FormulaBaseInputDto(String modelShowNumber, Long modelId, String content,String type){
        // Each instance built this way gets a fresh id from GlobalIdUtil, so two inputs with
        // identical content still differ by uuid.
        this.uuid = GlobalIdUtil.genGlobalLongId();
		this.modelId = modelId;
		this.modelShowNumber = modelShowNumber;
		this.content = content;
		this.type = type;
    }

	public Long getUuid() {
		return uuid;
	}
	public void setUuid(Long uuid) {
		this.uuid = uuid;
	}
	/**
	 * Satisfies IDataSetInput; the value comes only from the four-argument constructor, since
	 * there is no setter.
	 */
	@Override
	public String getType() {
		return type;
	}

	public Long getModelId() {
		return modelId;
	}

	public void setModelId(Long modelId) {
		this.modelId = modelId;
	}

	public String getModelShowNumber() {
		return modelShowNumber;
	}
	public void setModelShowNumber(String modelShowNumber) {
		this.modelShowNumber = modelShowNumber;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<String> groupList) {
		this.groupList = groupList;
	}

	public List<String> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<String> orderList) {
		this.orderList = orderList;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public boolean getIsAsc() {
		return isAsc;
	}

	public void setIsAsc(boolean isAsc) {
		this.isAsc = isAsc;
	}

	public List<String> getMoneyList() {
		return moneyList;
	}

	public void setMoneyList(List<String> moneyList) {
		this.moneyList = moneyList;
	}

	public String getExtendsModelNumber() {
		return extendsModelNumber;
	}

	public void setExtendsModelNumber(String extendsModelNumber) {
		this.extendsModelNumber = extendsModelNumber;
	}

	public Long getDatasetId() {
		return datasetId;
	}

	public void setDatasetId(Long datasetId) {
		this.datasetId = datasetId;
	}

	/**
	 * Never returns null: a null list left by setDimensionInfos is replaced by a new empty list,
	 * which is kept and returned.
	 */
	public List<DimensionInfo> getDimensionInfos() {
		if (dimensionInfos == null){
		    dimensionInfos = new ArrayList<>(20);
        }
	    return dimensionInfos;
    }

	public void setDimensionInfos(List<DimensionInfo> dimensionInfos) {
		this.dimensionInfos = dimensionInfos;
	}

    public DatasetDataVo getDatasetDataVo() {
	    return datasetDataVo;
    }

    public void setDatasetDataVo(DatasetDataVo datasetDataVo) {
        this.datasetDataVo = datasetDataVo;
    }

    /**
     * Returns an empty list for empty data, but null when data is present and parses to null, so
     * callers must handle both cases.
     */
    public List<DatasetPropertyVo> getPropertyList(){
        if (StringUtils.isEmpty(data)){
            return Collections.emptyList();
        }
        if (Objects.nonNull(datasetDataVo)){
            return datasetDataVo.getColumns();
        }
        // The parse result is stored in the field, so a later getCustomFilter call reuses it
        // instead of parsing again.
        datasetDataVo = JSON.parseObject(data,
                new TypeReference<DatasetDataVo>() {
                },
                new Feature[0]);
        if (Objects.isNull(datasetDataVo)){
            return null;
        }
        return datasetDataVo.getColumns();
    }

    /**
     * 高级过滤
     */
    public QFilter getCustomFilter(){
        if (StringUtils.isEmpty(data)){
            return null;
        }
        if (Objects.nonNull(datasetDataVo)){
            return datasetDataVo.getSerializedParam();
        }
        datasetDataVo = JSON.parseObject(data,
                new TypeReference<DatasetDataVo>() {
                },
                new Feature[0]);
        if (Objects.isNull(datasetDataVo)){
            return null;
        }
        return datasetDataVo.getSerializedParam();
    }

    public String getData() {
		return data;
	}

	/**
	 * Does not reset datasetDataVo: once a getter has parsed data, replacing it here leaves the
	 * cached object in use.
	 */
	public void setData(String data) {
		this.data = data;
	}

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

	public String getFmoney() {
		return fmoney;
	}

	public void setFmoney(String fmoney) {
		this.fmoney = fmoney;
	}

    public Set<String> getRowColDim() {
        return rowColDim;
    }

    public void setRowColDim(Set<String> rowColDim) {
        this.rowColDim = rowColDim;
    }

	public Long getComponentId() {
		return componentId;
	}

	public void setComponentId(Long componentId) {
		this.componentId = componentId;
	}
}
