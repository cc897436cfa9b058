/*
 * Base for handlers that turn a formula's parameter list into a DatasetDto and back. Element 0 of
 * the list only decides single-valued versus "MUTI" multi-row, and each following element i is
 * handed to the processor at index i-1. Both constructors set type before calling the subclass's
 * registerProcessors, so a subclass can pick processors by type. A handler built from a DatasetDto
 * starts with an empty parameter list, so getObject fails with CODE_218 until toFormulaString or
 * getFormulaParams refills that list from the DTO.
 */
package kd.epm.far.business.common.dataset.formulaengine.paramhandler;

import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.formulaengine.exception.FormulaError;
import kd.epm.far.business.common.dataset.formulaengine.exception.InvalidFormulaException;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.IParamProcessor;
import kd.epm.far.business.common.dataset.util.DatasetUtil;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

public abstract class AbsParamHandler {

    protected static final WatchLogger logger = BcmLogFactory.getWatchLogInstance(AbsParamHandler.class);

    List<String> params;
    /**
     * Stays 1 unless the first parameter contains "MUTI" (then 2), or it is parsed from the DTO's
     * type string.
     */
    int type = 1;
    int handlerType = 1;  // 1: 字符串 2: 对象
    DatasetDto dto = new DatasetDto();
    /**
     * The order of this list defines which parameter position each processor consumes.
     */
    List<IParamProcessor> processors = new ArrayList<>(12);

    abstract void registerProcessors();

    /**
     * 通过字符串方式创建解析器
     * @param params
     */
    public AbsParamHandler(List<String> params) {
        this.params = params;
        // Type must be known before registerProcessors, because some subclasses add
        // TotalValueProcessor only when type is 1.
        getValueType(params);
        // Runs only on the string path, and before registration; subclass versions read
        // params.get(0), so an empty list fails here with an index error.
        buildBaseData();
        registerProcessors();
    }

    /**
     * 通过对象创建
     * @param datasetDto
     */
    public AbsParamHandler(DatasetDto datasetDto) {
        this.params = new ArrayList<>(12);
        this.dto = datasetDto;
        this.handlerType = 2;
        getValueType(datasetDto);
        registerProcessors();
    }

    public int getValueType(DatasetDto dto) {
        // A non-numeric DTO type throws NumberFormatException from the constructor.
        this.type = Integer.parseInt(dto.getType());
        return type;
    }

    public int getValueType(List<String> params) {
        if (params.get(0).contains("MUTI")) {
            this.type = 2;
        }
        return type;
    }

    public DatasetDto getObject() throws Exception {
        long firststart = System.currentTimeMillis();
        logger.info(String.format("Far--AbsParamHandler--getObject--paramStr: %s", params.toString()));
        try {
            checkProcessors();
            // Stops at the shorter of the two lists: with 5 parameters and 8 processors, only the
            // first 4 processors run, and surplus parameters are ignored.
            for (int i = 1; i < params.size() && i <= processors.size(); i ++) {
                processors.get(i-1).process(params.get(i), dto);
            }
        } catch (InvalidFormulaException e) {
            logger.error(String.format("AbsParamHandler.getObject-InvalidFormulaException--%s", e));
            throw new InvalidFormulaException(e);
        } catch (Exception e) {
            logger.error(String.format("AbsParamHandler.getObject-Exception--%s", e));
            throw new InvalidFormulaException(FormulaError.CODE_299.getCode(),e);
        }
        logger.info("Far--------AbsParamHandler----------costtimes:" + (System.currentTimeMillis() - firststart));
        return dto;
    }

    /**
     * 获取解析结果
     * @return
     */
    public Object getRes() throws Exception {
        // Parses first, then hands the filled DTO to DatasetUtil to produce the final result.
        return DatasetUtil.getResult(getObject());
    }

    /**
     * 将对象转换成字符串
     * @return
     */
    public String toFormulaString() {
        if (dto == null) {
            return "";
        }
        // The shared list is cleared and rebuilt, so the original parsed strings are lost; each
        // processor appends its own part in registration order.
        params.clear();
        for (IParamProcessor processor : processors) {
            processor.toFormulaString(params, dto);
        }
        // Strips the list's brackets and every whitespace character, so [A, B] becomes "A,B";
        // spaces inside a value are removed too.
        return params == null ? "" : params.toString().replaceAll("^\\[|\\]$", "").replaceAll("\\s+","");
    }

    /**
     * 将对象转换成List字符串
     * @return
     */
    public List<String> getFormulaParams() {
        if (dto == null) {
            return new ArrayList<>(12);
        }
        params.clear();
        for (IParamProcessor processor : processors) {
            processor.toFormulaString(params, dto);
        }
        // Returns the handler's own list, not a copy, so a later call to either conversion method
        // clears and refills it.
        return params == null ? new ArrayList<>(12) : params;
    }

    /**
     * Checks only that the parameter list is non-null and non-empty, throwing CODE_218 otherwise.
     */
    public void checkProcessors() {
        if (this.params != null && !this.params.isEmpty()) {
            // pass
        } else {
            throw new InvalidFormulaException(FormulaError.CODE_218.getCode(), FormulaError.CODE_218.getMsg());
        }
    }

    /**
     * Empty by default; DTO-based construction never calls it.
     */
    public void buildBaseData() {}

}
