/*
 * Static helpers that sit between form plugins and their views. One pair of methods passes an
 * input object to a form as fastjson text in a custom parameter, and the other reads it back as a
 * typed object. Other methods turn raw control values into strings, booleans, ints, Longs and
 * string lists, each with a fixed default. A third group turns QFilter lists into a JSON string
 * array and back. The rest find a parent view by its page id and send messages through plugins
 * that implement a provider interface. The only state is a shared logger.
 */
package kd.epm.far.business.fidm.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.epm.epbs.business.spi.IPluginProviderService;
import kd.epm.epbs.business.spi.inet.InetPluginProviderService;
import kd.epm.epbs.common.bean.IContext;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

public class DisclosureFormHelper {

    /**
     * Within this class it is written to only when parsing the form input fails.
     */
    protected static final WatchLogger logger = BcmLogFactory.getWatchLogInstance(true, DisclosureFormHelper.class);


    public static void resetAppId(IFormView view) {
        view.getFormShowParameter().setAppId(DisclosureConstants.APPID);
    }

    /**
     * A null entity leaves the parameter unset, so a later getFormInputParam returns null rather
     * than failing.
     */
    public static FormShowParameter createFormParam(Object entity) {
        FormShowParameter formShowParameter = new FormShowParameter();
        if (entity != null) {
            formShowParameter.setCustomParam(DisclosureConstants.FormInputParams, JSON.toJSONString(entity));
        }
        return formShowParameter;
    }

    /**
     * Changes and returns the same instance that was passed in, so callers can chain it onto a
     * parameter they have already built.
     */
    public static FormShowParameter createFormParam(FormShowParameter formShowParameter, Object entity) {
        if (entity != null) {
            formShowParameter.setCustomParam(DisclosureConstants.FormInputParams, JSON.toJSONString(entity));
        }
        return formShowParameter;
    }

    /**
     * Missing or empty input gives null. Any exception is logged and rethrown as a KDBizException
     * with a localized message, including a non-String parameter that fails the cast or JSON that
     * does not parse.
     */
    private static <T> T getFormInputParam(IFormView view, Class<T> clazz) {
        try {
            String jsonStr = (String) view.getFormShowParameter().getCustomParam(DisclosureConstants.FormInputParams);
            if (StringUtils.isEmpty(jsonStr)) {
                return null;
            }
            T input = (T) JSONObject.parseObject(jsonStr, clazz);
            return input;
        } catch (Exception ex) {
            String msg = ResManager.loadKDString("输入参数异常，请重新操作或检查日志。", "DisclosureFormHelper_0", "epm-far-business");
            logger.error(msg, ex);
            throw new KDBizException(msg);
        }
    }

    /**
     * isShowNullExpetion is unboxed, so it must not be null. When it is true, missing input throws
     * the same message as a parse failure, but without a log entry.
     */
    public static <T> T getFormInputParam(IFormView view, Class<T> clazz, Boolean isShowNullExpetion) {
        T input = getFormInputParam(view, clazz);
        if (isShowNullExpetion && input == null) {
            String msg = ResManager.loadKDString("输入参数异常，请重新操作或检查日志。", "DisclosureFormHelper_0", "epm-far-business");
            throw new KDBizException(msg);
        }
        return input;
    }

    /**
     * Null becomes "" rather than null. A LocaleString yields its value for the current locale
     * instead of its toString form.
     */
    public static String getFormControlValueStr(Object strObject) {
        if (strObject == null) {
            return "";
        }
        if (strObject instanceof LocaleString) {
            return ((LocaleString) strObject).getLocaleValue();
        } else {
            return strObject.toString();
        }
    }

    /**
     * Non-Boolean values count as true only when their text is "true" in any case. For example,
     * "TRUE" gives true, while "1" or "yes" give false.
     */
    public static boolean getFormControlValueBool(Object strObject) {
        if (strObject == null) {
            return false;
        }
        if (strObject instanceof Boolean) {
            return (Boolean) strObject;
        }
        return "true".equalsIgnoreCase(String.valueOf(strObject));
    }

    public static int getFormControlValueInt(Object strObject) {
        return getFormControlValueInt(strObject, 0);
    }

    /**
     * The Integer fast path skips conversion. Every other type is left to
     * TypeUtils.convertValueToInt with the given default.
     */
    public static int getFormControlValueInt(Object strObject, int defaultValue) {
        if (strObject == null) {
            return defaultValue;
        }
        if (strObject instanceof Integer) {
            return (Integer) strObject;
        }
        return TypeUtils.convertValueToInt(strObject, defaultValue);
    }

    /**
     * Defaults the property name to "id", so a DynamicObject such as a selected base-data row
     * yields its id.
     */
    public static Long getFormControlValueLong(Object strObject) {
        return getFormControlValueLong(strObject, "id");
    }

    /**
     * Null gives 0L, not a caller default. A DynamicObject whose key property is 1001 returns
     * 1001. Any other type, such as an Integer or a String, goes to TypeUtils.convertValueToLong
     * with 0L as the fallback.
     */
    public static Long getFormControlValueLong(Object strObject, String key) {
        if (strObject == null) {
            return 0L;
        }
        if (strObject instanceof Long) {
            return (Long) strObject;
        }
        if (strObject instanceof DynamicObject) {
            return ((DynamicObject) strObject).getLong(key);
        }
        return TypeUtils.convertValueToLong(strObject, 0L);
    }

    /**
     * Only null falls back to the default; an empty string is returned as is.
     */
    public static String getFormControlValueCombo(Object strObject, String defaultValue) {
        if (strObject == null) {
            return defaultValue;
        }
        return strObject.toString();
    }

    /**
     * For example, "a,,b" gives [a, b]. Null becomes "", whose single empty piece is skipped, so
     * the result is an empty list. Pieces are added as split, with no trimming.
     */
    public static List<String> getFormControlValueStrList(Object strObject) {
        String str = getFormControlValueStr(strObject);
        List<String> list = new ArrayList<>(10);
        String[] splitArray = str.split(",");
        for (String s : splitArray) {
            if (StringUtils.isNotEmpty(s)) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * 序列化过滤条件
     */
    public static String toSerializedString(List<QFilter> qFilterList) {
        // The list itself must not be null. Null filters are dropped, so the JSON array can be
        // shorter than the input.
        List<String> list = new ArrayList<>(qFilterList.size());
        for (QFilter qFilter : qFilterList) {
            if (qFilter == null) {
                continue;
            }
            list.add(qFilter.toSerializedString());
        }
        return JSON.toJSONString(list);
    }

    /**
     * 反序列化过滤条件
     */
    public static List<QFilter> fromSerializedString(String qFiltersStr) {
        // Inverse of toSerializedString. Null or empty input gives an empty mutable list, and
        // empty entries are skipped.
        List<QFilter> qFilters = new ArrayList<>(10);
        if (StringUtils.isEmpty(qFiltersStr)) {
            return qFilters;
        }
        List<String> list = JSON.parseArray(qFiltersStr, String.class);
        for (String qFilter : list) {
            if (StringUtils.isEmpty(qFilter)) {
                continue;
            }
            qFilters.add(QFilter.fromSerializedString(qFilter));
        }
        return qFilters;
    }

    /**
     * 将对象转换为String
     */
    public static String convertToString(Object entity) {
        // Unlike createFormParam, a null entity is passed through as null instead of being
        // skipped.
        return entity == null ? null : JSONObject.toJSONString(entity);
    }

    /**
     * 将String对象字符串转换为指定的实体
     */
    public static <T> T convertToEntity(String objectStr, Class<T> clazz) {
        // Parsing goes through DisclosureJsonHelper.convert instead of the direct fastjson call
        // that getFormInputParam uses.
        return DisclosureJsonHelper.convert(objectStr, clazz);
    }

    /**
     * Does nothing when there is no parent page id or no text. sendFormAction carries the parent's
     * notification along with this child view's response.
     */
    public static void showSuccessTipsByParentPage(IFormView childView, String tips) {
        if (childView.getFormShowParameter().getParentPageId() == null || StringUtils.isEmpty(tips)) {
            return;
        }
        IFormView view = childView.getViewNoPlugin(childView.getFormShowParameter().getParentPageId());
        if (view != null) {
            view.showSuccessNotification(tips);
            childView.sendFormAction(view);
        }
    }


    public static boolean sendMessage(AbstractFormPlugin plugin, IContext context) {
        return sendMessage(plugin, "", context);
    }

    // 消息发送
    public static boolean sendMessage(AbstractFormPlugin plugin, String targetFormId, IContext context) {
        // InetPluginProviderService is checked first, so a plugin that implements both interfaces
        // is handled by that branch. A plugin that implements neither sends nothing and gets
        // false.
        if (plugin instanceof InetPluginProviderService) {
            InetPluginProviderService service = (InetPluginProviderService) plugin;
            service.sendMessage(targetFormId, context);
            return true;
        } else if (plugin instanceof IPluginProviderService) {
            IPluginProviderService service = (IPluginProviderService) plugin;
            service.sendMessage(targetFormId, context);
            return true;
        }
        return false;
    }

    /**
     * Unlike showSuccessTipsByParentPage, this method checks neither the parent page id nor the
     * returned view for null, so callers must handle a missing parent.
     */
    public static IFormView getParentView(AbstractFormPlugin plugin) {
        String parentPageId = plugin.getView().getFormShowParameter().getParentPageId();
        return plugin.getView().getViewNoPlugin(parentPageId);
    }

    /**
     * Same lookup as getParentView, but starting from a view, for code that has no plugin at hand.
     */
    public static IFormView getParentViewEx(IFormView view) {
        String parentPageId = view.getFormShowParameter().getParentPageId();
        return view.getViewNoPlugin(parentPageId);
    }
}
