/*
 * Resolves dimension and extension metadata for a dataset's source model. getShortNumbers turns a
 * data source type and model id into a tuple of source model id, dimension entity name and a
 * dimension map. For BCM-style models the map comes from BCMMemberReader, and for EB models from
 * EbServiceHelper. The extension methods read bcm_extendsmodel, bcm_extmodelfield and
 * bcm_extmodeldim for a model or extension model. The two getExtendsDim methods start from the
 * same seven preset dimensions held in the static sets and add the extension model's own
 * dimensions.
 */
package kd.epm.far.business.common.dataset.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.bcm.dimension.BCMMemberReader;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.eb.EbServiceHelper;
import kd.epm.far.business.eb.dto.EbDim;
import kd.epm.far.common.common.Tuple;
import kd.epm.far.common.common.enums.DataTypeEnum;
import kd.epm.far.common.common.enums.DimTypesEnum;
import kd.epm.far.common.common.util.QFBuilder;

public class DatasetDimService {


    /**
     * Short numbers of the seven preset dimensions; getExtendsDims copies this set before adding
     * to it, so the static set is never changed.
     */
    private static final Set<String> extendsDims = Sets.newHashSet(
            DimTypesEnum.SCENARIO.getShortNumber(),
            DimTypesEnum.YEAR.getShortNumber(),
            DimTypesEnum.PERIOD.getShortNumber(),
            DimTypesEnum.ENTITY.getShortNumber(),
            DimTypesEnum.CURRENCY.getShortNumber(),
            DimTypesEnum.PROCESS.getShortNumber(),
            DimTypesEnum.AUDITTRIAL.getShortNumber()
    );

    /**
     * Full numbers of the same seven dimensions, copied by getExtendsDimNumbers.
     */
    private static final Set<String> extendsDimNumbers = Sets.newHashSet(
            DimTypesEnum.SCENARIO.getNumber(),
            DimTypesEnum.YEAR.getNumber(),
            DimTypesEnum.PERIOD.getNumber(),
            DimTypesEnum.ENTITY.getNumber(),
            DimTypesEnum.CURRENCY.getNumber(),
            DimTypesEnum.PROCESS.getNumber(),
            DimTypesEnum.AUDITTRIAL.getNumber()
    );



    /**
     * Delegates with an empty dataset number and a null biz model type, so an EB lookup runs with
     * an empty dataset number.
     */
    public Tuple<Long,String,Map<String ,String>> getShortNumbers(
            String modelSourceType,
            String datasrctype,
            Long modelId,
            Long bizModelId,
            String isdetail
    ) {

        return getShortNumbers(datasrctype, modelId, bizModelId, isdetail, "", null);

    }

    /**
     * Returns (sourceModelId, dimension entity, map). An unknown source type, or a model type
     * outside CM, RPT and EB, yields (0, "bcm_dimension", empty map). With isdetail "1" the map
     * holds detail text, otherwise short number to number.
     */
    public Tuple<Long,String,Map<String ,String>> getShortNumbers(
            String datasetSrcType,
            Long modelId,
            Long bizModeId,
            String isdetail,
            String datasetNumber,
            String bizModelType) {

        Map<String, String> shortNumber2Num = new LinkedHashMap<>(16);
        String entityname = "bcm_dimension";
        Long sourceModelId = 0L;

        DataSrcTypeEnum srcType = DataSrcTypeEnum.getByType(datasetSrcType);

        if (srcType == null) {
            return new Tuple(sourceModelId,entityname,shortNumber2Num);
        }
        DisModelTypeEnum modelType = DisModelTypeEnum.getModelType(datasetSrcType, modelId);

        switch (modelType) {
            case CM:
            case RPT: {
                // For CM and RPT, the model id is resolved to its cube number, and both maps are
                // read by that cube.
                String cube = BCMMemberReader.findModelNumberById(modelId);
                if (Objects.equals("1", isdetail)) {
                    shortNumber2Num.putAll(BCMMemberReader.getDimensionNumber2nameMap(cube));
                } else {
                    shortNumber2Num.putAll(BCMMemberReader.getDimensionShortNumber2NumberMap(cube));
                }
                sourceModelId = modelId;
                break;
            }
            case EB: {
                // The EB model is loaded by id, and its shownumber together with the dataset
                // number selects the dimensions.
                List<EbDim> dim = EbServiceHelper.getDim(EbServiceHelper.getModel(modelId).getString("shownumber"),
                        datasetNumber);
                dim.forEach(ebDim -> {
                    if (Objects.equals("1", isdetail)) {
                        // Detail value is number;name;id; with a trailing semicolon. For example,
                        // a dimension with number Entity, name Org and id 12 gives
                        // "Entity;Org;12;".
                        shortNumber2Num.put(ebDim.getShortNumber(),ebDim.getNumber()+";"+ebDim.getName()+";"+ebDim.getId()+";");
                    } else {
                        shortNumber2Num.put(ebDim.getShortNumber(), ebDim.getNumber());
                    }

                });
                sourceModelId = modelId;
                // EB dimensions live in epm_dimension, so callers must use the returned entity
                // name rather than assume bcm_dimension.
                entityname = "epm_dimension";
                break;
            }
            default:{

            }
        }
        Tuple<Long,String,Map<String ,String>> result = new Tuple<>(sourceModelId,entityname,shortNumber2Num);

        return result;
    }


    /**
     * Returns an empty map when either id is 0 or the source type is not one of the four BCM
     * types. Type "3" throws. A null id would fail on unboxing in the first comparison.
     */
    public Map<String, String> getExtendsFields(String dataSrcType,
                                                Long modelId,
                                                Long extendsmodelid,
                                                String isdetail) {

        Map<String, String> data = new LinkedHashMap<>(8);
        if (modelId != 0 && extendsmodelid != 0) {
            if (DataSrcTypeEnum.MERGE_MODEL.getType().equals(dataSrcType)
                    || DataSrcTypeEnum.RPT_MODEL.getType().equals(dataSrcType)
                    || DataSrcTypeEnum.CM_TEMPLATE.getType().equals(dataSrcType)
                    || DataSrcTypeEnum.CURRENT_MODEL.getType().equals(dataSrcType)) {

                QFBuilder qb = new QFBuilder("extmodelid", "=", extendsmodelid);
                Collection<DynamicObject> extmodelfield = BusinessDataServiceHelper
                        .loadFromCache("bcm_extmodelfield", "id,extfield.id,extfield.datatype,extfield.number,extfield.name",
                                qb.toArray()).values();

                if (Objects.equals("1", isdetail)) {
                    // The result is the collector's map, not the LinkedHashMap above, so query
                    // order is not kept. A repeated extfield.number makes toMap throw
                    // IllegalStateException.
                    return extmodelfield.stream().collect(Collectors.toMap(s -> s.getString("extfield.number"), s -> {
                        // The localized name is preferred; getString is the fallback when the
                        // locale value is absent. In detail mode the datatype is appended after a
                        // semicolon, for example "Amount;1".
                        if (Objects.nonNull(s.getLocaleString("extfield.name")) && Objects.nonNull(s.getLocaleString("extfield.name").getLocaleValue())) {
                            return s.getLocaleString("extfield.name").getLocaleValue() + ";" + s.getString("extfield.datatype");
                        } else {
                            return s.getString("extfield.name") + ";" + s.getString("extfield.datatype");
                        }
                    }));
                } else {
                    return extmodelfield.stream().collect(Collectors.toMap(s -> s.getString("extfield.number"), s -> {
                        if (Objects.nonNull(s.getLocaleString("extfield.name")) && Objects.nonNull(s.getLocaleString("extfield.name").getLocaleValue())) {
                            return s.getLocaleString("extfield.name").getLocaleValue();
                        } else {
                            return s.getString("extfield.name");
                        }
                    }));
                }
            } else if ("3".equals(dataSrcType)) {
                // 集成数据源
                throw new KDBizException("INTEGRATION_SCHEME/INTEGRATED_DATA_SOURCE NOT IMPLEMENTS");

            }
        }
        return data;
    }

    /**
     * Maps each row to (number, name, id), with the id read as a string; a null collection gives
     * an empty list.
     */
    private List<Tuple<String, String,String>> dynamicObjects2Tuple(DynamicObjectCollection array) {
        List<Tuple<String,String,String>> data = new ArrayList<>(8);

        if (Objects.isNull(array)) {
            return data;
        }

        for (DynamicObject one : array) {
            Tuple<String, String, String> s = new Tuple<>(one.getString("number"),one.getString("name"),one.getString("id"));
            data.add(s);
        }
        return data;
    }


    public List<Tuple<String, String,String>> getExtendsModel(String dataSrcType,
                                                              Long modelId) {

        List<Tuple<String, String,String>> data = new ArrayList<>(8);

        // A model id of 0 short-circuits before any type check, so an integrated source with id 0
        // returns empty instead of throwing.
        if (modelId == 0) {
            return data;
        }
        if (DataSrcTypeEnum.MERGE_MODEL.getType().equals(dataSrcType)
                || DataSrcTypeEnum.CURRENT_MODEL.getType().equals(dataSrcType)
                || DataSrcTypeEnum.CM_TEMPLATE.getType().equals(dataSrcType)) {

            QFilter qFilter = new QFilter("model", "=", modelId);
            // Extension models whose group type is "3" are excluded, and the rest are sorted by
            // number.
            qFilter.and(new QFilter("extendsgroup.grouptype", "!=", "3"));
            DynamicObjectCollection array = QueryServiceHelper.query("bcm_extendsmodel", "id,name,number",
                    qFilter.toArray(), "number");

            return dynamicObjects2Tuple(array);

        } else if (DataSrcTypeEnum.INTEGRATED_DATA_SOURCE.getType().equals(dataSrcType)) {
            // 集成数据源
            throw new KDBizException("INTEGRATION_SCHEME/INTEGRATED_DATA_SOURCE NOT IMPLEMENTS");

        }

        return data;

    }

    /**
     * Each extension field becomes (number, name, kind). The kind is "number" when its datatype
     * index is one of the four in caltype, otherwise "text".
     */
    public List<Tuple<String, String,String>> getExtendsFieldstTuple(String dataSrcType,
                                                                     Long modelId,
                                                                     Long extendsmodelid) {

        List<Tuple<String, String,String>> list = Lists.newArrayListWithExpectedSize(8);
        if (modelId != 0 && extendsmodelid != 0) {
            Set<String> caltype = Sets.newHashSet(
                    DataTypeEnum.DEFAULT.getOIndex(),
                    DataTypeEnum.CURRENCY.getOIndex(),
                    DataTypeEnum.UNCURRENCY.getOIndex(),
                    DataTypeEnum.PROPORTION.getOIndex()
            );

            if (DataSrcTypeEnum.MERGE_MODEL.getType().equals(dataSrcType)
                    || DataSrcTypeEnum.RPT_MODEL.getType().equals(dataSrcType)
                    || DataSrcTypeEnum.CM_TEMPLATE.getType().equals(dataSrcType)
                    || DataSrcTypeEnum.CURRENT_MODEL.getType().equals(dataSrcType)) {

                QFBuilder qb = new QFBuilder("extmodelid", "=", extendsmodelid);
                Collection<DynamicObject> extmodelfield = BusinessDataServiceHelper
                        .loadFromCache("bcm_extmodelfield", "id,extfield.id,extfield.datatype,extfield.number,extfield.name",
                                qb.toArray()).values();

                for (DynamicObject one : extmodelfield) {
                    String extFieldType = one.getString("extfield.datatype");
                    String reutnType = "text";
                    // For example, a field whose datatype equals DataTypeEnum.CURRENCY.getOIndex()
                    // is tagged "number", and any unlisted datatype falls back to "text".
                    if (caltype.contains(extFieldType)) {
                        reutnType = "number";
                    }
                    Tuple<String, String,String> s = new Tuple<>(one.getString("extfield.number"),
                            one.getString("extfield.name"),
                            reutnType);
                    list.add(s);
                }
           }


            return list;
        }
        return list;
    }

    /**
     * 将预置维度 以及 扩展维度 返回.
     */
    public Set<String> getExtendsDimNumbers(Long extendId) {

        Set<String> returnSet = Sets.newHashSet(extendsDimNumbers);
        DynamicObject[] extmodeldim = BusinessDataServiceHelper
                .load("bcm_extmodeldim", "id,extmodelid,dimension,sequence,isnecessary,uniquecheck",
                        new QFilter[] { new QFilter("extmodelid", "=", extendId) }, "sequence");
        if (Objects.isNull(extmodeldim)) {
            return returnSet;
        }

        for (DynamicObject dim : extmodeldim) {
            // Each row's dimension id is resolved through BCMMemberReader; ids that resolve to
            // null are skipped.
            long dimId = dim.getLong("dimension.id");
            DynamicObject dimDy = BCMMemberReader.getDimensionDynById(dimId);
            if (Objects.nonNull(dimDy)) {
                returnSet.add(dimDy.getString("number"));
            }
        }
        return returnSet;

    }

    /**
     * 将预置维度 以及 扩展维度 返回.
     */
    public Set<String> getExtendsDims(Long extendId) {

        Set<String> returnSet = Sets.newHashSet(extendsDims);
        DynamicObject[] extmodeldim = BusinessDataServiceHelper
                .load("bcm_extmodeldim", "id,extmodelid,dimension,sequence,isnecessary,uniquecheck",
                        new QFilter[] { new QFilter("extmodelid", "=", extendId) }, "sequence");
        if (Objects.isNull(extmodeldim)) {
            return returnSet;
        }

        for (DynamicObject dim : extmodeldim) {
            long dimId = dim.getLong("dimension.id");
            DynamicObject dimDy = BCMMemberReader.getDimensionDynById(dimId);
            if (Objects.nonNull(dimDy)) {
                returnSet.add(dimDy.getString("shortnumber"));
            }
        }
        return returnSet;
    }


}
