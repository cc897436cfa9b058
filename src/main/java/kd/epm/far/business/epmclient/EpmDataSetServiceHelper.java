/*
 * Exposes data-set metadata and results to an API caller in three steps: it describes the
 * dimension, text and variable parameters a data set accepts, lists its output columns, and runs
 * it with caller-supplied values. getDataSetResult rebuilds the parameter description with
 * getDataSetDynamicParams and keeps only the text values whose numbers the data set declares. It
 * then resolves member numbers through getDimensions against the source model, which is either an
 * EB model or a BCM-read one. Ranged members are expanded into concrete members before FidmDataSet
 * runs. Only KDException failures are turned into a message on EpmApiOutput.
 */
package kd.epm.far.business.epmclient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.epm.far.business.bcm.BCMMsServiceHelper;
import kd.epm.far.business.bcm.dimension.BCMMemberReader;
import kd.epm.far.business.bcm.dto.BCMMemberTreeNode;
import kd.epm.far.business.bcm.dto.MemberRange;
import kd.epm.far.business.bcm.dto.MemberRangeInput;
import kd.epm.far.business.bcm.dto.MemberRangeResult;
import kd.epm.far.business.common.dataset.FidmDataSet;
import kd.epm.far.business.common.dataset.dto.DatasetVarAndDim;
import kd.epm.far.business.common.dataset.filter.DatasetFilterHelper;
import kd.epm.far.business.common.dataset.util.DatasetDataReader;
import kd.epm.far.business.common.dataset.util.DatasetExpressionHelper;
import kd.epm.far.business.common.dataset.util.DatasetServiceHelper;
import kd.epm.far.business.common.dataset.util.DatasetUtil;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.eb.EBDimensionHelper;
import kd.epm.far.business.eb.EbServiceHelper;
import kd.epm.far.business.eb.dto.EbMember;
import kd.epm.far.business.epmclient.dto.EpmApiOutput;
import kd.epm.far.business.epmclient.dto.dataset.DataSetColumn;
import kd.epm.far.business.epmclient.dto.dataset.DataSetDimParam;
import kd.epm.far.business.epmclient.dto.dataset.DataSetDynamicParam;
import kd.epm.far.business.epmclient.dto.dataset.DataSetSrcModel;
import kd.epm.far.business.epmclient.dto.dataset.DataSetTextParam;
import kd.epm.far.business.epmclient.dto.dataset.DataSetVarParam;
import kd.epm.far.business.epmclient.dto.dataset.DataSetVariableEnum;
import kd.epm.far.business.far.enums.DataSetTypeEnum;
import kd.epm.far.common.common.enums.RangeEnum;
import kd.epm.far.common.common.util.LongUtil;

public class EpmDataSetServiceHelper {

	private EpmDataSetServiceHelper(){}
	
	/**
	 * Dimensions without a matching text field become dim params, text fields become text params,
	 * and variables become var params with their enum options. When srcModel is null, each dim
	 * param carries only its short number.
	 */
	public static DataSetDynamicParam getDataSetDynamicParams(long modelId, long chapterId, long dataSetId,long dataSetFormulaId){
		DataSetDynamicParam param=new DataSetDynamicParam();
		DatasetVarAndDim filter = DatasetServiceHelper.getVarAndParams(modelId,dataSetId,chapterId,dataSetFormulaId,true);
		DataSetSrcModel srcModel = DatasetServiceHelper.getSrcModel(modelId, dataSetId);

        // Without a source model the dim model id and source type stay unset; parseInt throws
        // NumberFormatException if the source type string is not numeric.
        if(srcModel != null){
            param.setDimModelId(srcModel.getSrcModelId());
            param.setDataSetSrcType(Integer.parseInt(srcModel.getDataSrcType()));
        }

        // Short numbers that are also keys of the field-number map are skipped here and reported
        // as text params below. Type 1 is set only when the short number is found among the source
        // model's dimensions; otherwise the type stays at its default.
        filter.getCurShortNumberList().forEach(number->{
			if(!filter.getCurFieldNumberList().containsKey(number)){
				DataSetDimParam dimParam=new DataSetDimParam();
				dimParam.setShortNumber(number);
				//set dim id,number,name
				if (srcModel != null) {
				    DimensionInfo dim = srcModel.getDimensionInfos().stream().filter(d -> d.getShortNumber().equals(number)).findAny().orElse(null);
					if (dim != null) {
						dimParam.setId(dim.getId());
						dimParam.setNumber(dim.getNumber());
						dimParam.setName(dim.getName());
						dimParam.setType(1);
					}
				}
				param.addDimParam(dimParam);
			}
        });
        // Same handling for the second short-number list, but found dimensions get type 2; a short
        // number present in both lists yields two dim params.
        filter.getCursShortNumberList().forEach(number->{
			if(!filter.getCurFieldNumberList().containsKey(number)){
				DataSetDimParam dimParam=new DataSetDimParam();
				dimParam.setShortNumber(number);
				//set dim id,number,name
				if (srcModel != null) {
                    DimensionInfo dim = srcModel.getDimensionInfos().stream().filter(d -> d.getShortNumber().equals(number)).findAny().orElse(null);
					if (dim != null) {
						dimParam.setId(dim.getId());
						dimParam.setNumber(dim.getNumber());
						dimParam.setName(dim.getName());
						dimParam.setType(2);
					}
				}
				param.addDimParam(dimParam);
			}
		});
        // Text params are numbered from 1 in the field map's iteration order, so fields {a, b} get
        // dsep 1 and 2; the type is 1 when the key is in the first short-number list and 2
        // otherwise.
        int index = 1;
        for (Map.Entry<String, String> item : filter.getCurFieldNumberList().entrySet()) {
            DataSetTextParam textParam = new DataSetTextParam();
            textParam.setNumber(item.getKey());
            textParam.setName(item.getValue());
            textParam.setDsep(index++);
            textParam.setType(filter.getCurShortNumberList().contains(item.getKey()) ? 1 : 2);
            param.addTextParam(textParam);
        }
        // valuetype must hold a numeric string or parseInt throws, and entryentity is required to
        // be a non-null DynamicObjectCollection for the enum loop.
        filter.getVariableList().forEach(var->{
			DataSetVarParam varParam=new DataSetVarParam();
			varParam.setId(LongUtil.toLong(var.get("id")));
			varParam.setNumber(StringUtils.getStringValue(var.get("number")));
			varParam.setName(StringUtils.getStringValue(var.get("name")));
			varParam.setType(Integer.parseInt(StringUtils.getStringValue(var.get("valuetype"))));
			varParam.setDimensionId(LongUtil.toLong(var.get("disc_dim")));
			varParam.setDefaultValue(var.get("defaultvalue"));

			// Enum options get a 1-based sequence in collection order, restarted for each
			// variable.
			int i=1;
			DynamicObjectCollection enums = (DynamicObjectCollection) var.get("entryentity");
			for (DynamicObject entry : enums) {
				DataSetVariableEnum variableEnum=new DataSetVariableEnum();
				variableEnum.setId(entry.getLong("id"));
				variableEnum.setNumber(entry.getString("enum_number"));
				variableEnum.setName(entry.getString("enum_name"));
				variableEnum.setDseq(i++);
				variableEnum.setDefault(entry.getBoolean("isdefault"));
				varParam.addVariableEnum(variableEnum);
			}
			param.addVarParam(varParam);
		});
        return param;
	}
	
	/**
	 * Columns depend on the data set type: multiple-row sets use the filter column definitions,
	 * multiple-valued sets give one column per stored value row, and single-valued sets use the
	 * first entry of the column name map. An unknown data set or an unmatched type yields an empty
	 * list, never null.
	 */
	public static List<DataSetColumn> getDataSetColumns(long modelId, long chapterId, long dataSetId,long dataSetFormulaId){
		List<DataSetColumn> columns=new ArrayList<>(0);
		DynamicObject dataSet = DatasetDataReader.getDataSet(dataSetId);
		if(dataSet == null){
			return columns;
		}
		// Preview names come from this map, keyed by column number; when the map is null or lacks
		// the key, the column's own name is used.
		Map<String,String> nameMaps=DatasetUtil.getColumnName(dataSetId, true);
		if(DataSetTypeEnum.MULTIPLE_ROW.getType().equals(dataSet.getString("type"))){
			List<Map<String,Object>> colunmMapList = DatasetFilterHelper.invokeDatasetFilterColumn(modelId,dataSetId);
			columns=new ArrayList<>(colunmMapList.size());
			for (Map<String, Object> columnMap : colunmMapList) {
				DataSetColumn column=new DataSetColumn();
				column.setId(0L);
				column.setNumber(columnMap.get("number").toString());
				column.setName(columnMap.get("name").toString());
				column.setType(Integer.parseInt(columnMap.get("col_type").toString()));
				// The preview number is the text after the first '=' with single quotes removed,
				// e.g. "code='1001'" gives 1001 and "a=b=c" gives b.
				if(column.getNumber().contains("=")){
					column.setPreviewNumber(column.getNumber().split("=")[1].replace("'",""));
				}else{
					column.setPreviewNumber(column.getNumber());
				}

				if(nameMaps !=null && nameMaps.containsKey(column.getNumber())){
					column.setPreviewName(nameMaps.get(column.getNumber()));
				}else{
					column.setPreviewName(column.getName());
				}

				columns.add(column);
			}
		}else if(DataSetTypeEnum.MULTIPLE_VALUED.getType().equals(dataSet.getString("type"))){
			QFilter qfilter = new QFilter("dataset.id", "=", dataSetId);
			DynamicObject[] dyns =DatasetDataReader.getMultiDataSetValues(new QFilter[]{qfilter}).toArray(new DynamicObject[0]);
			columns=new ArrayList<>(dyns.length);
			 for (DynamicObject dyn : dyns) {
				    // A non-positive formula id keeps every value row; a positive one keeps only
				    // rows whose id equals it.
				    if(dataSetFormulaId <=0 || dataSetFormulaId == dyn.getLong("id")){
				    	DataSetColumn column=new DataSetColumn();
						column.setId(dyn.getLong("id"));
						column.setNumber(dyn.getString("number"));
						column.setName(dyn.getString("name"));
						column.setType(2);
						column.setPreviewNumber(dyn.getString("number"));

						if(nameMaps !=null && nameMaps.containsKey(dyn.getString("number"))){
							column.setPreviewName(nameMaps.get(dyn.getString("number")));
						}else{
							column.setPreviewName(column.getName());
						}

						columns.add(column);
				    }
			 }
		}else if(DataSetTypeEnum.SINGLE_VALUED.getType().equals(dataSet.getString("type"))){
			// The single column pairs the first key with the first value of the name map, which
			// match because a JDK map's keySet and values iterate in the same order.
			if(nameMaps != null && !nameMaps.isEmpty()) {
				columns=new ArrayList<>(1);
				DataSetColumn column=new DataSetColumn();
				column.setId(0L);
				column.setNumber(nameMaps.keySet().iterator().next());
				column.setName(nameMaps.values().iterator().next());
				column.setType(2);
				column.setPreviewNumber(column.getNumber());
				column.setPreviewName(column.getName());

				columns.add(column);
			}
		}
		return columns;
	}
	
	/**
	 * dimParams maps dimension numbers to member numbers, which may end in a range suffix;
	 * textParams maps text field numbers to allowed values; varParams goes to FidmDataSet
	 * unchanged. Only KDException is caught here; any other exception propagates to the caller.
	 */
	public static EpmApiOutput getDataSetResult(long modelId, long chapterId, long dataSetId,long dataSetFormulaId, Map<String, List<String>> dimParams, Map<String, List<String>> textParams,Map<String, Object> varParams){
	    EpmApiOutput output=new EpmApiOutput();
		Object result = null;
		try {

            // Checked before parameters are built, so a failure here skips all member lookups.
            DatasetExpressionHelper.checkExpression(modelId, dataSetId);

			DataSetDynamicParam param = getDataSetDynamicParams(modelId, chapterId, dataSetId, dataSetFormulaId);

			//set text param
            Map<String, Set<String>> textParam = new HashMap<>(param.getTextParams().size());
            // Caller text values for numbers the data set does not declare are dropped, and
            // duplicates collapse into a set: textParams {f1:[a,a], zz:[b]} with only f1 declared
            // gives {f1:{a}}.
            param.getTextParams().forEach(p->{
				if (textParams.containsKey(p.getNumber())) {
                    textParam.put(p.getNumber(), new HashSet<>(textParams.get(p.getNumber())));
				}
			});
			// Inside getDimensions, caller keys are matched against full dimension numbers, not
			// short numbers.
			List<DimensionInfo> dimParam = getDimensions(modelId,dataSetId ,param.getDimParams(), dimParams);

			// The result may be an exception object instead of data; the checks below separate the
			// two.
			FidmDataSet fidmDataSet = new FidmDataSet(chapterId, dataSetId, dimParam, textParam, varParams, true);
            result = fidmDataSet.getResult();

		}catch (KDException ex){
			output.setMessage(ex.getMessage());
			return output;
		}
		
		// Three outcomes: null gives a "no result" message, an exception gives its message, and
		// anything else becomes the data; success is set only in the last case.
		if (result == null) {
		    output.setMessage(ResManager.loadKDString("查询不到结果。", "DatasetServiceHelper_16", "epm-far-business", new Object[0]));
		} else if (result instanceof RuntimeException) {
		    output.setMessage(((RuntimeException) result).getMessage());
        } else if (result instanceof Exception) {
            output.setMessage(((Exception) result).getMessage());
        } else {
            output.setData(result);
            output.setSuccess(true);
        }
		return output;
	}
	
	
	/**
	 * Builds one DimensionInfo per dim param whose number is a key of dimMembers and which exists
	 * in the source model. That DimensionInfo from the model's list gets its resolved members
	 * through setMembers and is added to the result. Empty dim params or a missing source model
	 * give an empty list.
	 */
	private static List<DimensionInfo> getDimensions(long modelId , long dataSetId, List<DataSetDimParam> dimParams, Map<String, List<String>> dimMembers ) {
        List<DimensionInfo> dims = new ArrayList<DimensionInfo>(6);
        if (dimParams.isEmpty()) {
            return dims;
        }
        DataSetSrcModel srcModel = DatasetServiceHelper.getSrcModel(modelId, dataSetId);
        if (srcModel == null) {
            return dims;
        }

        dimParams.forEach(d -> {
            if (dimMembers.containsKey(d.getNumber())) {
                // A param with no dimension of the same number in the source model is skipped
                // entirely.
                DimensionInfo dim = srcModel.getDimensionInfos().stream().filter(p->p.getNumber().equals(d.getNumber())).findAny().orElse(null);
                List<DimMemberInfo> members = new ArrayList<DimMemberInfo>(6);

                if (dim != null) {
                    // Type 1 dimensions take a single member: only the first supplied value is
                    // used, and an empty list gives an empty member number.
                    if (d.getType() == 1) {
                        String memberNumber = dimMembers.get(d.getNumber()).isEmpty() ? "" : dimMembers.get(d.getNumber()).get(0);
                        // A trailing suffix that is a RangeEnum number is cut off and discarded,
                        // e.g. "M1.<range>" becomes "M1"; a suffix that is not a range number
                        // stays part of the member number.
                        if(StringUtils.isNotEmpty(memberNumber) && memberNumber.contains(".")){
                            int index = memberNumber.lastIndexOf(".");
                            String range = memberNumber.substring(index+1);
                            if(RangeEnum.getRangeByNumber(range)!=null){
                                memberNumber = memberNumber.substring(0,index);
                            }
                        }

                        DimMemberInfo member = null;
                        // EB models resolve members through the EB helper, which can return null.
                        // Other model types go through the BCM tree reader, and the node is copied
                        // into a new DimMemberInfo.
                        if (DisModelTypeEnum.EB == srcModel.getModelTypeEnum()) {
                            member = EBDimensionHelper.findMemberByNumber(srcModel.getSrcModelId(), dim.getNumber(), memberNumber);
                        } else {
                            BCMMemberTreeNode treeNode = BCMMemberReader.findMemberByNumber(srcModel.getSrcModelNumber(), dim.getNumber(),memberNumber);
                            member = new DimMemberInfo();
                            member.setId(treeNode.getId());
                            member.setNumber(treeNode.getNumber());
                            member.setName(treeNode.getName());
                        }

                        if (member != null) {
                            members.add(member);
                        }

                        dim.setMembers(members);
                    } else {
                        // Other types accept several values, each optionally ending in ".<range>";
                        // without a recognized suffix the range defaults to VALUE_10.
                        List<String> values = dimMembers.get(d.getNumber());
                        List<MemberRange> memberList = new ArrayList<MemberRange>(values.size());

                        values.forEach(v->{
                            String memberNumber = v;
                            int memberRange = RangeEnum.VALUE_10.getValue();
                            int index = v.lastIndexOf(".");
                            // Requiring index>0 means a leading dot is not treated as a separator,
                            // so ".x" stays a plain member number. Both parts are trimmed only
                            // when the suffix is a recognized range.
                            if(index>0){
                                String range = v.substring(index+1).trim();
                                RangeEnum rangeEnum = RangeEnum.getRangeByNumber(range);
                                if(rangeEnum!=null){
                                    memberNumber =v.substring(0,index).trim();
                                    memberRange = rangeEnum.getValue();
                                }
                            }

                            DimMemberInfo member = null;
                            if (DisModelTypeEnum.EB == srcModel.getModelTypeEnum()) {
                                member = EBDimensionHelper.findMemberByNumber(srcModel.getSrcModelId(), dim.getNumber(), memberNumber);
                            } else {
                                BCMMemberTreeNode treeNode = BCMMemberReader.findMemberByNumber(srcModel.getSrcModelNumber(), dim.getNumber(),memberNumber);
                                member = new DimMemberInfo();
                                member.setId(treeNode.getId());
                                member.setNumber(treeNode.getNumber());
                                member.setName(treeNode.getName());
                            }

                            // Unresolved members are dropped, so memberList can be shorter than
                            // values.
                            if(member!=null){
                                MemberRange memRange = new MemberRange();
                                memRange.setId(member.getId());
                                memRange.setNumber(member.getNumber());
                                memRange.setRange(memberRange);
                                memberList.add(memRange);
                            }

                        });

                        // CM and RPT models expand all members with their ranges in one batch
                        // service call, and each returned member is stored with range VALUE_10.
                        if (DisModelTypeEnum.CM == srcModel.getModelTypeEnum() || DisModelTypeEnum.RPT == srcModel.getModelTypeEnum()) {
                            // With no resolved members the service is not called, and the
                            // dimension gets an empty member list.
                            if (!memberList.isEmpty()) {
                                MemberRangeInput memberRangeInput = new MemberRangeInput();
                                memberRangeInput.setModelId(srcModel.getSrcModelId());
                                memberRangeInput.setEntityName(dim.getEntityName());
                                memberRangeInput.setMembers(memberList);
                                memberRangeInput.setProperty(false);
                                memberRangeInput.setSchemeId(0L);
                                List<MemberRangeResult> memberRangeResults = BCMMsServiceHelper.batchGetMembersByIds(memberRangeInput);
                                if (memberRangeResults != null) {
                                    for (MemberRangeResult memberRangeResult : memberRangeResults) {
                                        DimMemberInfo member = new DimMemberInfo();
                                        member.setId(LongUtil.toLong(memberRangeResult.getId()));
                                        member.setNumber(memberRangeResult.getNumber());
                                        member.setName(memberRangeResult.getName());
                                        member.setRange(RangeEnum.VALUE_10.getValue());
                                        members.add(member);
                                    }
                                }
                            }
                            dim.setMembers(members);
                        } else if (DisModelTypeEnum.EB == srcModel.getModelTypeEnum()) {
                            for (MemberRange memberRange : memberList) {
                                RangeEnum range = RangeEnum.getRangeByVal(memberRange.getRange());
                                List<EbMember> ebMembers = EbServiceHelper.getMember(srcModel.getSrcModelNumber(), srcModel.getEbDataSetNumber(), dim.getNumber(), memberRange.getNumber(), range);
                                if (ebMembers != null && !ebMembers.isEmpty()) {
                                    for (EbMember ebMember : ebMembers) {
                                        DimMemberInfo member = new DimMemberInfo();
                                        DimMemberInfo dm = EBDimensionHelper.findMemberByNumber(srcModel.getSrcModelId(), dim.getNumber(), ebMember.getNumber());
                                        if(dm!=null){
                                            member.setId(dm.getId());
                                        }
                                        member.setNumber(ebMember.getNumber());
                                        member.setName(ebMember.getName());
										member.setRange(RangeEnum.VALUE_10.getValue());
                                        members.add(member);
                                    }
                                }
                            }
                            // For model types other than CM, RPT and EB this branch never calls
                            // setMembers, yet the dimension is still added below.
                            dim.setMembers(members);
                       }
                    }
                    // Added whenever the dimension was found, for both single and multi-value
                    // types, even if no member resolved.
                    dims.add(dim);
                }
            }
        });

        return dims;
	}
		
}
