/*
 * Supplies canned replies in place of a model call, so a prompt configuration can be tried without
 * a live service. The first method picks one of two fixed paragraphs by an integer flag. The
 * second reads a JSON resource file and returns the value stored under the number of the first
 * module whose name appears in the input. The two constants are the prompt codes that callers
 * compare against to choose these demo paths.
 */
package kd.epm.far.business.fidm.gpt;

import com.alibaba.fastjson.JSONObject;

import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;

public class DiscloseGPTDemoHelper {

    /** GPT 测试提示-模块及文案 */
    public static final String GPETDEMO01 = "GPT-PL-TEST-001";
    /** GPT 测试提示-AI使用 */
    public static final String GPETDEMO02 = "GPT-PL-TEST-002";

    /**
     * Only type 1 gives the first paragraph; every other value, including the 0 passed by the text
     * path, gets the second.
     */
    public static String getDemoDataForDEMO01(int type){
        if (type==1){
            return "From an enterprise perspective, respond quickly to management requirements, provide flexible and real-time chart display methods, empower managers, and strengthen decision support; From a product perspective, it fills the gap in online application of report display, improves the real-time and simplified application mode of data and charts, and enhances the applicability of multiple scenarios;";
        }
        return "This is GPT TEST," +
                "Free Spire XLS for Java is a Java component used for manipulating and processing Excel documents. " +
                "Developers can use it to create, manipulate, transform, and print in Java applications!";
    }

    public static String getDemoDataForDEMO02(String input){
        if (StringUtils.isEmpty(input)){
            return "input is empty";
        }
        // The resource file is read and parsed again on each call, with no caching.
        String demo = getDemoString();
        JSONObject jsonObject = JSONObject.parseObject(demo);
        // Modules are tried in enum declaration order, so an input naming several modules is
        // answered for the first declared one; a module number with no key in the JSON yields
        // null.
        for (ModuleEnum module : ModuleEnum.values()) {
            if (input.contains(module.getName())){
                String data = jsonObject.getString(module.getNumber());
                return data;
            }
        }

        // Reached when no module name occurs as a substring of the input.
        return "Can't find module name in input";
    }

    protected static String getDemoString() {
        String resourceFileData = DisclosureFileHelper.getResourceFileData("fidm/gpt/demo/ai_demo.json");
        return resourceFileData;
    }

}
