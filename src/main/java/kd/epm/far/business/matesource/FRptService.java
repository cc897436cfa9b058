/*
 * Runs a report query through report-engine classes loaded by name via reflection, and turns the
 * dataset it produces into a list of ordered row maps enriched with base data fields. The
 * constructor parses the column JSON of the dataset definition three times to fill the public
 * state: the key columns to show, one combined query filter, and which fields to read from which
 * base data entity for which column prefix. getRes hands that state to the report engine, reads
 * back the output dataset and passes it to buildRes. buildRes copies the rows and collects the
 * base data ids each prefix column references into mappingIds. fillBack then loads those records
 * in one batch per column and writes their fields back into each row.
 */
package kd.epm.far.business.matesource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

/**
 * mappingIds is only ever added to, so calling getRes twice on one instance carries ids from the
 * first run into the base data loads of the second.
 */
public class FRptService {

    private static WatchLogger log = BcmLogFactory.getWatchLogInstance(FRptService.class);

    private DatasetDto dto;
    private DynamicObject conf;

    /**
     * Field keys passed to the report engine as the columns to show: every column number, the
     * prefix before the first dot of each base data column, and each comma-separated entry of the
     * dto value.
     */
    public Set<String> setShowKeyCols = new HashSet<>(12);
    /**
     * Conjunction of the filters of every filtered column, or null when no column has filters.
     */
    public QFilter commonFilter;
    /**
     * Source entity to the field suffixes to load from it, i.e. the text after the first dot of
     * each of its column numbers.
     */
    public Map<String, List<String>> selectFields = new HashMap<>(12);
    /**
     * Column prefix, the text before the first dot, to its source entity; a row field counts as a
     * base data id only when its name is a key here.
     */
    public Map<String, String> baseDataMappings = new HashMap<>(12);
    /**
     * Column prefix to the distinct ids seen in that column across all rows, filled by buildRes as
     * Long values and read by baseDataGroupById.
     */
    public Map<String, Set<Object>> mappingIds = new HashMap<>(12);

    /**
     * The three builders each parse dto.getData() on their own and fill different fields, so their
     * order does not matter.
     */
    public FRptService(DatasetDto dto){
        this.dto = dto;
        buildShowKeyCols(dto);
        buildQFilter(dto);
        buildSelectBaseDataFields(dto);
    }

    /**
     * Every failure of the reflective calls becomes a KDBizException carrying the exception text;
     * on success the dataset goes to buildRes, which also closes it.
     */
    public List<LinkedHashMap<String, Object>> getRes() {
        long startTime = System.currentTimeMillis();
        List<LinkedHashMap<String, Object>> sourceData = new ArrayList<>(50000);

        Object result = null;
        try {

            Class<?> queryParamClass = Class.forName("kd.bplat.scmc.report.common.QueryParam");
            Object queryParam = queryParamClass.newInstance();
            // Loads the active report configuration by the metadata number of the dto; when the
            // number is empty, null is passed on.
            DynamicObject conf = getSmConf(dto.getMatedataNumber());
            Method setConfMethod = queryParamClass.getMethod("setConf", DynamicObject.class);
            setConfMethod.invoke(queryParam, conf);
            Method setCommonFsMethod = queryParamClass.getMethod("setCommonFs", QFilter.class);
            setCommonFsMethod.invoke(queryParam, commonFilter);
            Method setShowKeyColsMethod = queryParamClass.getMethod("setShowKeyCols", Set.class);
            // The JSON round trip hands the engine a new set rather than the public field itself.
            Set<String> showKeys = JSON.parseObject(JSON.toJSONString(setShowKeyCols), new TypeReference<Set<String>>(){});
            setShowKeyColsMethod.invoke(queryParam, showKeys);
            Method setShowQtyColsMethod = queryParamClass.getMethod("setShowQtyCols", Set.class);
            // No quantity columns, sum columns or custom parameters are requested, only the show
            // key columns.
            setShowQtyColsMethod.invoke(queryParam, new HashSet<>());
            Method setSumKeyColsMethod = queryParamClass.getMethod("setSumKeyCols", Set.class);
            setSumKeyColsMethod.invoke(queryParam, new HashSet<>());
            Method setCustomParamMethod = queryParamClass.getMethod("setCustomParam", Map.class);
            setCustomParamMethod.invoke(queryParam, new HashMap<>());

            Class<?> reportQueryClass = Class.forName("kd.bplat.scmc.report.util.ReportQuery");
            Method buildReportDataCtxMethod = reportQueryClass.getMethod("buildReportDataCtx", queryParamClass);
            Object ctx = buildReportDataCtxMethod.invoke(null, queryParam);
            Class<?> dataSetOutputHandleClass = Class.forName("kd.bplat.scmc.report.core.tpl.DataSetOutputHandle");
            Object output = dataSetOutputHandleClass.newInstance();
            Class<?> iOutputHandleClass = Class.forName("kd.bplat.scmc.report.core.tpl.IOutputHandle");
            // An optional plugin class named by the dto is created with its no-argument
            // constructor and may adjust the context through buildCtx(Object) before the query; a
            // failure there is only logged and the query still runs.
            if(StringUtils.isNotEmpty(dto.getPlugin())) {
                try {
                    Class.forName(dto.getPlugin()).getMethod("buildCtx", Object.class).invoke(Class.forName(dto.getPlugin()).newInstance(), ctx);
                } catch (Exception e) {
                    log.error("FRptService.init.plugin.Error", e);
                }
            }
            // A query failure is logged together with the show keys and rethrown as a localized
            // business exception, which the outer catch then wraps again with its own text.
            try {
                Method queryMethod = reportQueryClass.getMethod("query", Class.forName("kd.bplat.scmc.report.core.ReportDataCtx"), iOutputHandleClass);
                queryMethod.invoke(null, ctx, output);
            } catch (Exception e) {
                log.error("FRptService.ReportQuery.query.Error", e);
                log.error("FRptService.showKeys: " + setShowKeyCols.toString());
                throw new KDBizException(ResManager.loadKDString("报表查询异常，请去原表单实体尝试查询。","FRptService_1", "epm-far-business", new Object[0]));
            }

            // The output handle holds an id for the produced dataset, which the current job of the
            // context uses to read it back.
            Method getOutIdMethod = dataSetOutputHandleClass.getMethod("getOutId");
            Object outId = getOutIdMethod.invoke(output);
            Method getCurrentJobMethod = Class.forName("kd.bplat.scmc.report.core.ReportDataCtx").getMethod("getCurrentJob");
            Object currentJob = getCurrentJobMethod.invoke(ctx);
            Method readDataSetMethod = currentJob.getClass().getMethod("readDataSet", String.class);
            result = readDataSetMethod.invoke(currentJob, outId);
            log.info("Far--------FRptService---ReportQuery.invoke.query---------costtimes:"+(System.currentTimeMillis()-startTime));
        } catch (Exception e) {
            log.error(String.format("FRptService.invoke.Error : %s",e));
            throw new KDBizException(String.format("FRptService.invoke.Error : %s",e));
        }

        return buildRes(startTime, sourceData, result);
    }

    /**
     * Copies each row into a map in dataset field order, collecting base data ids along the way,
     * then enriches the rows with fillBack. A result that is not a DataSet leaves the list as
     * passed. The finally block closes a DataSet result on every path, including the early return.
     */
    public List<LinkedHashMap<String,Object>> buildRes(long startTime, List<LinkedHashMap<String,Object>> sourceData, Object result) {
        long startTime1 = System.currentTimeMillis();
        try {
            if (result instanceof DataSet) {

                DataSet ds = (DataSet) result;
                RowMeta rowMeta = ds.getRowMeta();
                String[] fieldNames = rowMeta.getFieldNames();

                // A dataset without fields returns before fillBack runs.
                if (fieldNames.length == 0) return sourceData;

                while (ds.hasNext()) {
                    Row row = ds.next();
                    LinkedHashMap<String, Object> lk = new LinkedHashMap<>(12);
                    for (String fieldName : fieldNames) {

                        lk.put(fieldName, row.get(fieldName));

                        // Only columns named as a base data prefix contribute ids; a row with org
                        // = 1001 adds 1001L to mappingIds["org"], and the set drops repeats across
                        // rows.
                        if(baseDataMappings.get(fieldName) != null && row.get(fieldName) != null) {
                            Set<Object> st = mappingIds.getOrDefault(fieldName, new HashSet<>(1000));
                            st.add(row.getLong(fieldName));
                            mappingIds.put(fieldName, st);
                        }

                    }
                    sourceData.add(lk);
                }
            }
            fillBack(sourceData);
            log.info("Far--------FRptService---fillBack---------costtimes:"+(System.currentTimeMillis()-startTime1));
        } catch (Exception e) {
            log.error(String.format("FRptService.buildDataRes.Error : %s",e));
            throw new KDBizException(String.format("FRptService.buildDataRes.Error : %s",e));
        } finally {
            if (result instanceof DataSet) {
                ((DataSet) result).close();
            }
        }
        log.info(String.format("Far--------FRptService---getRes.Summary----records:%s-----costtimes:%s",sourceData.size(),(System.currentTimeMillis()-startTime)));
        return sourceData;
    }

    /**
     * Returns null for an empty number; otherwise returns the single configuration whose number
     * matches and whose status is "1", which is also kept in conf.
     */
    public DynamicObject getSmConf(String number) {
        if(StringUtils.isEmpty(number)) return null;
        DynamicObject dy = BusinessDataServiceHelper.loadSingle("scmc_report_conf", new QFilter[]{new QFilter("number", "=", number).and("status", "=", "1")});
        this.conf = dy;
        return dy;
    }

    /**
     * 构建查询条件
     */
    public final void buildQFilter(DatasetDto dto) {

        // Reset first so that a rebuild does not and-in filters from an earlier call.
        commonFilter = null;

        String data = dto.getData();
        if(!StringUtils.isEmpty(data)) {
            DatasetDataVo datasetDataVo = JSONObject.parseObject(data, DatasetDataVo.class);
            List<DatasetPropertyVo> columns = datasetDataVo.getColumns();

            // Only columns with at least one filter contribute, each passing its number as the
            // field and a type chosen below.
            for(DatasetPropertyVo column : columns) {
                if(column.getFilters() != null && !column.getFilters().isEmpty()) {
                    String number = column.getNumber();

                    String source = column.getSource();
                    String field = number;
                    String fieldType = "String";
                    // Type "1" columns are filtered as long unless they are base data columns
                    // naming a non-id subfield: with a source, "org" and "org.id" give long while
                    // "org.name" gives String; a type "1" column without a source gives long, and
                    // every other type stays String.
                    if("1".equals(String.valueOf(column.getType()))) {
                        if(StringUtils.isNotEmpty(source)) {
                            boolean isIdField = number.contains(".id");
                            fieldType = (number.split("\\.").length != 1 && !isIdField) ? fieldType : "long";
                        } else {
                            fieldType = "long";
                        }
                    }

                    // The first filter found becomes the base, and later ones are joined to it
                    // with and.
                    if(commonFilter == null) {
                        commonFilter = column.getFilter(field, fieldType);
                    } else {
                        commonFilter.and(column.getFilter(field, fieldType));
                    }

                }
            }
        }

    }

    /**
     * 构建显示字段
     */
    public final void buildShowKeyCols(DatasetDto dto) {
        String data = dto.getData();
        if(!StringUtils.isEmpty(data)) {
            DatasetDataVo datasetDataVo = JSONObject.parseObject(data, DatasetDataVo.class);
            List<DatasetPropertyVo> columns = datasetDataVo.getColumns();

            for(DatasetPropertyVo column : columns) {
                String number = column.getNumber();
                // For a base data column such as "org.name", the prefix "org" is shown as well, so
                // the row carries the id that fillBack resolves.
                if(StringUtils.isNotEmpty(column.getSource()) && StringUtils.isNotEmpty(number) && number.contains(".")) {
                    String[] split = number.split("\\.", 2);
                    setShowKeyCols.add(split[0]);
                }
                setShowKeyCols.add(number);
            }
        }
        // Extra show keys come from the dto value as a comma-separated list and are added without
        // trimming.
        String value = dto.getValue();
        if(!StringUtils.isEmpty(value)) {
            String[] split = value.split(",");
            for(String s : split) {
                setShowKeyCols.add(s);
            }
        }
    }

    /**
     * 构建需要读取的基础资料字段
     */
    public final void buildSelectBaseDataFields(DatasetDto dto) {
        String data = dto.getData();
        if(!StringUtils.isEmpty(data)) {
            DatasetDataVo datasetDataVo = JSONObject.parseObject(data, DatasetDataVo.class);
            List<DatasetPropertyVo> columns = datasetDataVo.getColumns();

            for(DatasetPropertyVo column : columns) {
                String source = column.getSource();
                // Columns without a source or a number are not base data columns and are skipped.
                if(StringUtils.isEmpty(source)) continue;
                String number = column.getNumber();
                if(StringUtils.isEmpty(number)) continue;
                String[] split = number.split("\\.", 2);

                // Columns sharing a source add to one list: "org.name" and "org.number" with
                // source S give S -> [name, number] and org -> S. A number without a dot maps its
                // whole text to S and adds no field.
                List<String> fields = selectFields.getOrDefault(source, new ArrayList<>(12));
                if(split.length == 2) {
                    fields.add(split[1]);
                }

                baseDataMappings.put(split[0], source);
                selectFields.put(source, fields);
            }
        }
    }

    /**
     * For every row and every prefix column with collected ids, adds each selected field of the
     * matching base data record under a new key. It returns early when no ids were collected or
     * nothing was loaded, and skips a cell whose value is null or has no loaded record.
     */
    public void fillBack(List<LinkedHashMap<String,Object>> sourceData) {

        Map<String, Map<Object, DynamicObject>> baseDataMap = baseDataGroupById();
        List<String> baseDataNumbers = mappingIds.keySet().stream().collect(Collectors.toList());

        if(baseDataNumbers.isEmpty()) return;

        if(baseDataMap == null || baseDataMap.isEmpty()) return;

        sourceData.stream().forEach(v -> {
            for(String number : baseDataNumbers) {

                Object o = v.get(number);
                if(o == null) continue;

                Map<Object, DynamicObject> map = baseDataMap.get(number);
                if(map == null) continue;

                // The lookup uses the cell value of the row itself, so that value must equal the
                // id held by the loaded record.
                DynamicObject dy = map.get(o);
                if(dy == null) continue;

                String baseDataEntity = baseDataMappings.get(number);
                if(StringUtils.isEmpty(baseDataEntity)) continue;

                List<String> fields = selectFields.get(baseDataEntity);
                for(String field : fields) {
                    Object fd = dy.get(field);
                    // The key uses the column prefix, e.g. "org.name". It overwrites any existing
                    // entry with that key.
                    v.put(number+"."+field, fd);
                }
            }
        });
    }

    /**
     * Loads, for each prefix column, the records of its source entity whose ids were collected,
     * reading only the selected fields, and indexes them by id. Prefixes with no ids, no entity or
     * no fields get no entry.
     */
    public Map<String, Map<Object, DynamicObject>> baseDataGroupById() {
        Map<String, Map<Object, DynamicObject>> baseDataMap = new HashMap<>(12);
        for(Map.Entry<String, Set<Object>> entry : mappingIds.entrySet()) {
            String key = entry.getKey();
            Set<Object> ids = entry.getValue();
            String baseDataEntity = baseDataMappings.get(key);

            if(ids.isEmpty() || StringUtils.isEmpty(baseDataEntity)) continue;
            List<String> selectFields = this.selectFields.get(baseDataEntity);

            if(selectFields.isEmpty()) continue;

            // The field list is joined by stripping the brackets from List.toString, so [name,
            // number] becomes "name, number". One load runs per prefix column, so two prefixes
            // with the same source load it twice.
            DynamicObject[] values = BusinessDataServiceHelper.load(baseDataEntity, selectFields.toString().replaceAll("^\\[|]$", ""), new QFilter[]{new QFilter("id", "in", ids)});
            Map<Object, DynamicObject> map = Arrays.stream(values).collect(Collectors.toMap(k -> k.get("id"), v -> v));
            baseDataMap.put(key, map);
        }
        return baseDataMap;
    }
}
