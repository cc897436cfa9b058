/*
 * Splits a list result into pages stored as temporary JSON files. pageData reads a "pageInput"
 * object from a JSON parameter string and passes the data on only when it is a List and paging is
 * enabled. convertToPageResult serializes each page slice to UTF-8 JSON and uploads it with the
 * input's keep time. It returns the total row count and one file item per page index.
 */
package kd.epm.far.business.common.pageInfo;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.common.pageInfo.dto.PageFileItem;
import kd.epm.far.business.common.pageInfo.dto.PageInput;
import kd.epm.far.business.common.pageInfo.dto.PageResult;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

/**
 * 分页业务助手
 */
public class FilePageHelper {

    protected static WatchLogger logger = BcmLogFactory.getWatchLogInstance(FilePageHelper.class);

    /**
     * 把查询到的数据集利用文件存储进行分页操作
     */
    public static Object pageData(String paramJson, Object data) {
        // Each early return hands back the original object untouched, so callers receive either
        // the raw data or a PageResult and must handle both.
        if (data == null) {
            return data;
        }

        if (!(data instanceof List<?>)) {
            return data;
        }

        JSONObject paramJsonObject = DisclosureJsonHelper.convert(paramJson);
        if (paramJsonObject == null) {
            return data;
        }

        JSONObject pageInputObject = DisclosureJsonHelper.getJsonObject(paramJsonObject, "pageInput");
        if (pageInputObject == null) {
            return data;
        }

        PageInput pageInput = DisclosureJsonHelper.convert(pageInputObject, PageInput.class);
        if (pageInput == null || !pageInput.isEnabled()) {
            return data;
        }


        PageResult result = convertToPageResult(pageInput, (List<Object>) data);
        return result;
    }

    /**
     * rows转pages
     */
    public static PageResult convertToPageResult(PageInput input, List<Object> list) {
        try {

            int rowsCount = list.size();
            // An empty list gives zero rows and no page files, and nothing is uploaded.
            if (rowsCount == 0) {
                return new PageResult(0, new ArrayList(1));
            }

            // getPageSize never returns zero or less, so the division is safe. Example: 25001 rows
            // with page size 10000 give ceil(2.5001) = 3 pages.
            int totalPages = (int) Math.ceil(rowsCount / (double) input.getPageSize());
            List<PageFileItem> pageFileItems = new ArrayList<>(totalPages);

            for (int page = 0; page < totalPages; page++) {
                int fromIndex = page * input.getPageSize();
                // The last page is capped at the row count: in the example, page 2 covers indexes
                // 20000 to 25001, which is 5001 rows.
                int toIndex = Math.min((page + 1) * input.getPageSize(), rowsCount);
                List<Object> pageItems = list.subList(fromIndex, toIndex);

                // map转byte流
                byte[] bytes = JSONObject.toJSONString(new ArrayList(pageItems), SerializerFeature.DisableCircularReferenceDetect).
                        getBytes(StandardCharsets.UTF_8);
                ByteArrayInputStream byteIns = new ByteArrayInputStream(bytes);

                // 上传到服务器
                String fileUrl = DisclosureFileHelper.uploadTempFile(byteIns, "page" + page,
                        DisclosureFileHelper.getUrlPrefix(), ".json",input.getKeepTime());
                pageFileItems.add(new PageFileItem(page, fileUrl));
            }

            return new PageResult(rowsCount, pageFileItems);
        } catch (Exception ex) {
            // Any failure, including an upload on a later page, is logged and rethrown as one
            // business exception; pages uploaded before the failure are not removed here.
            logger.error("convertToPageResult failed", ex);
            throw new KDBizException(ResManager.loadKDString("查询结果集转化为分页结果失败，请联系管理员。","FilePageHelper_0","epm-far-business",new Object[0]));
        }
    }

}
