/*
 * Keeps combo-box fields on a form consistent with a set of allowed options. buildComboEditValue
 * prunes a comma-separated stored value down to entries still allowed, while the two
 * buildComboEdit overloads turn a column list or a code-to-label map into ComboItem options on the
 * named control. For the "groupby" control, both overloads drop columns whose number appears in
 * the JSON set cached on the page under "metanumtype", read only when the view has a parent view.
 */
package kd.epm.far.business.common.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.epm.far.common.common.util.TypeConversionUtil;

import org.apache.commons.collections.CollectionUtils;

public class ComboEditUtil {


    /**
     * Rewrites the model value of key so it keeps only pieces found in list; e.g. stored "a,x,b"
     * with list [a, b] becomes "a,b," with the trailing comma kept, and an empty list or no match
     * clears the value to null. A blank stored value is left untouched.
     */
    public static void buildComboEditValue(List<String> list, String key, IDataModel model) {
        String  stringValue = TypeConversionUtil.getStringValue(key, model);
        if(StringUtils.isBlank(stringValue)){
            return;
        }
        String[] split = stringValue.split(",");
        StringBuilder sb = new StringBuilder();
        for(String s:split){
            if(StringUtils.isBlank(s.trim())){
                continue;
            }
            // Pieces are compared untrimmed; trimming only decides whether a piece is skipped as
            // blank.
            if(list.size()>0 && list.contains(s)){
                sb.append(s).append(",");
            }
        }
        String finalVal = sb.toString();
        if(kd.bos.util.StringUtils.isEmpty(finalVal)){
            model.setValue(key,null);
        }else{
            model.setValue(key,sb.toString());
        }

    }
    public static void buildComboEdit(List<Map<String,String>> columnList, String comboEditKey, IFormView modelView) {
        if(CollectionUtils.isEmpty(columnList)){
            ComboEdit comboEdit = (ComboEdit) modelView.getControl(comboEditKey);
            comboEdit.setComboItems(Collections.emptyList());
            return;
        }

        // list starts as the full input and is replaced only when the groupby filter applies.
        List<Map<String,String>> list = columnList;
        // 分组字段排除页面缓存中记录的模型维度列
        if("groupby".equals(comboEditKey) && Objects.nonNull(modelView.getParentView())){
            String metaNumTypeCache = modelView.getPageCache().get("metanumtype");
            if(kd.bos.util.StringUtils.isNotEmpty(metaNumTypeCache)){
                Set<String> metaNumTypeList = SerializationUtils.fromJsonString(metaNumTypeCache, Set.class);
                list = columnList.stream().filter(column -> !metaNumTypeList.contains(column.get("number"))).collect(Collectors.toList());
            }
        }

        // Filtering can remove every column, so emptiness is checked again.
        if(CollectionUtils.isEmpty(list)){
            ComboEdit comboEdit = (ComboEdit) modelView.getControl(comboEditKey);
            comboEdit.setComboItems(Collections.emptyList());
            return;
        }
        List<ComboItem> items = Lists.newArrayListWithExpectedSize(list.size());
        ComboEdit comboEdit = (ComboEdit) modelView.getControl(comboEditKey);
        // Each column's name becomes the display text and its number the stored value.
        list.forEach(column-> items.add(new ComboItem(new LocaleString(column.get("name")),column.get("number"))));
        comboEdit.setComboItems(items);
    }

    public static Map<String,String> buildComboEdit(Map<String,String> combos, String comboEditKey, IFormView modelView) {

        // For groupby this empty map stays the result, so no options are shown, unless a parent
        // view, a non-empty metanumtype cache and a non-empty combos all exist.
        Map<String,String> showCombos = Maps.newLinkedHashMapWithExpectedSize(1);
        if("groupby".equals(comboEditKey)){
            // 分组字段排除页面缓存中记录的模型维度列
            if(Objects.nonNull(modelView.getParentView())) {
                String metaNumTypeCache = modelView.getPageCache().get("metanumtype");
                if(kd.bos.util.StringUtils.isNotEmpty(metaNumTypeCache)) {
                    Set<String> metaNumTypeList = SerializationUtils.fromJsonString(metaNumTypeCache, Set.class);
                    if(Objects.nonNull(combos) && combos.size()>0) {
                        showCombos = combos.entrySet().stream().filter(entry -> !metaNumTypeList.contains(entry.getKey()))
                                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
                    }
                }
            }
        }else {
            // Non-groupby keys show combos as given, possibly null.
            showCombos = combos;
        }

        List<ComboItem> items = Lists.newArrayListWithExpectedSize(showCombos == null ? 0 : showCombos.size());
        ComboEdit comboEdit = (ComboEdit) modelView.getControl(comboEditKey);

        if (showCombos == null || showCombos.size() == 0) {
            if (items.size() > 0) {
                comboEdit.setComboItems(items);
            } else {
                // items is still empty on this branch, so the control receives null rather than an
                // empty list.
                comboEdit.setComboItems(null);
            }
        } else {
            showCombos.forEach((key, value) -> items.add(new ComboItem(new LocaleString(value), key)));
            comboEdit.setComboItems(items);
        }

        // Returns the map actually turned into options, so callers can see what survived the
        // filter.
        return showCombos;
    }

}
