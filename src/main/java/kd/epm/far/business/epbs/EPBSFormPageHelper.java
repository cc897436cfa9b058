/*
 * Helpers for dynamic-page form plugins. They select areas by sign, swap areas on a page, and set
 * a value both in the form model and in the plugin's dynamic store. updatePage reads the plugin's
 * page, drops existing areas whose sign matches a new area, and appends the new areas. It then
 * stores the page back on the plugin and refreshes the view.
 */
package kd.epm.far.business.epbs;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.epm.epbs.business.page.model.Area;
import kd.epm.epbs.business.page.model.Page;
import kd.epm.epbs.formplugin.pageinteraction.DynamicPage;
import kd.epm.far.business.fidm.util.TypeUtils;

public class EPBSFormPageHelper {

    /**
     * Keeps the original order of areaList and matches signs through TypeUtils.containsIgnore. The
     * result is a new list, so removing its items from the source list is allowed.
     */
    public static List<Area> getFilterAreas(List<Area> areaList, List<String> areaFlags) {
        List<Area> filters = new ArrayList<>(areaList.size());
        areaList.forEach(a -> {
            if (TypeUtils.containsIgnore(areaFlags, a.getSign())) {
                filters.add(a);
            }
        });
        return filters;
    }

    /**
     * 先取当前页面的所有区域
     * 再在所有区域里面筛选出同标识的区域
     * 两段式去掉老的再保存新的
     */
    public static void updatePage(DynamicPage plugin, IFormView formView, List<Area> newAreaList) {
        Page page = plugin.getPage(formView);
        if (page == null) {
            // With no stored page, a new empty Page is used, so the new areas become its only
            // content.
            page = new Page();
        }
        List<String> areaSignList = newAreaList.stream().map(m -> m.getSign()).collect(Collectors.toList());
        // Matching areas are collected first and removed afterwards, so the area list is not
        // changed while it is being iterated.
        List<Area> areaList = getFilterAreas(page.getAreaList(), areaSignList);
        for (Area area : areaList) {
            page.getAreaList().remove(area);
        }
        for (Area area : newAreaList) {
            page.addArea(area);
        }
        // The page is stored on the plugin before updatePage runs, so the plugin holds the changed
        // page when the view is refreshed.
        plugin.setPage(formView, page);
        page.updatePage(formView);
    }

    /**
     * A null plugin is ignored. For a DynamicPage, the value is also written to the dynamic store.
     */
    public static void setValue(AbstractFormPlugin plugin, String sign, Object value) {
        if (plugin == null) {
            return;
        }
        //界面组件赋值
        plugin.getView().getModel().setValue(sign, value);
        //非界面组件赋值
        if (plugin instanceof DynamicPage) {
            ((DynamicPage) plugin).setDynamicValue(sign, value, true);
        }
    }

}
