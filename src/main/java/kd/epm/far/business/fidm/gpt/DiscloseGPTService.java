/*
 * Serves the disclosure screens' AI features. getGptConfig reports whether the feature switch is
 * on. invokeGpt parses a front-end request and routes it by type to text generation or module
 * query. invokeAIModule runs the AI-module prompt with three variables. Each call path first looks
 * up its prompt number in a JSON configuration through getGptPromptNumber. When that number equals
 * a demo code, the path returns DiscloseGPTDemoHelper output instead of calling
 * DiscloseGPTHelper.invoke. openAgreement opens the privacy agreement as a modal form.
 */
package kd.epm.far.business.fidm.gpt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.config.DMConfigServiceHelper;
import kd.epm.far.business.common.enums.ConfigsettingEnum;
import kd.epm.far.business.common.enums.GPTPromptEnum;
import kd.epm.far.business.fidm.base.DisclosureVueHelper;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

public class DiscloseGPTService {

    protected static WatchLogger logger = BcmLogFactory.getWatchLogInstance(DiscloseGPTService.class);

    /**
     * 获取 gpt 相关配置
     */
    public static JSONObject getGptConfig(){
        JSONObject jsonObject = new JSONObject();
        int status = 0;
        // Status is "0" only when the FIDM03 value is empty or "0"; any other value, such as "2",
        // gives "1", and the result is always sent as a string.
        String gptSetting = DMConfigServiceHelper.getValueByNumber(0L, ConfigsettingEnum.FIDM03.getNumber());
        if (StringUtils.isEmpty(gptSetting) || "0".equalsIgnoreCase(gptSetting)) {
            status = 0;

        } else {
            status = 1;
        }
        jsonObject.put("status",String.valueOf(status));
        return jsonObject;
    }


    /**
     * 调用 gpt
     */
    public static JSONObject invokeGpt(String eventArgs){
        // The request JSON carries command, content, type and primaryKey; only content is checked
        // here, and an empty content throws before any routing.
        JSONObject jsonObject = JSON.parseObject(eventArgs);
        String command = jsonObject.getString("command");
        String content = jsonObject.getString("content");
        String type = jsonObject.getString("type");
        String primaryKey = jsonObject.getString("primaryKey");
        if (StringUtils.isEmpty(content)){
            throw new KDBizException(ResManager.loadKDString("输入内容为空，请检查。","DiscloseGPTService_0", "epm-far-business"));
        }
        Object data = null;
        // An empty or "0" type goes to text generation and "1" goes to module query; any other
        // type, for example "2", is rejected.
        if (StringUtils.isEmpty(type) || "0".equals(type)){
            data =  invokeGptText(content,command);
        } else if ("1".equals(type)) {
            data =  invokeGptModule(content,command);
        } else {
            throw new KDBizException(ResManager.loadKDString("输入GPT类型不支持，请检查前后端版本是否一致。","DiscloseGPTService_3", "epm-far-business"));
        }
        // The answer is wrapped together with primaryKey so the front end can match it to the
        // element that asked.
        return DisclosureVueHelper.getAIResult(data,primaryKey);
    }

    /**
     * 调用 GPT（仅模块查询）
     */
    public static String invokeGptModule(String input ,String command){
        // Unlike the text path, the module path does not require a command, so var01 may be null.
        String promptNumber = getGptPromptNumber(GPTPromptEnum.Module.getNumber());
        // The comparison ignores case, so a configured "gpt-pl-test-001" also selects the demo
        // reply.
        if (DiscloseGPTDemoHelper.GPETDEMO01.equalsIgnoreCase(promptNumber)) {
            return DiscloseGPTDemoHelper.getDemoDataForDEMO01(1);
        }
        Map<String, String> variableMap = new HashMap<>(2);
        // 获取语言风格
        variableMap.put("var01", command);
        return DiscloseGPTHelper.invoke(promptNumber, input, variableMap);
    }

    /**
     * 调用 GPT （仅文案生成）
     */
    public static String invokeGptText(String input ,String command){
        // The style check runs before the configuration lookup, so a missing command fails even
        // when no prompt is configured.
        if (StringUtils.isEmpty(command)){
            throw new KDBizException(ResManager.loadKDString("输入语言风格为空，请检查。","DiscloseGPTService_1", "epm-far-business"));
        }
        String promptNumber = getGptPromptNumber(GPTPromptEnum.Text.getNumber());
        if (DiscloseGPTDemoHelper.GPETDEMO01.equalsIgnoreCase(promptNumber)) {
            return DiscloseGPTDemoHelper.getDemoDataForDEMO01(0);
        }
        Map<String, String> variableMap = new HashMap<>(2);
        // 获取语言风格
        variableMap.put("var01", command);
        return DiscloseGPTHelper.invoke(promptNumber, input, variableMap);
    }


    /**
     * 调用AI
     */
    public static String invokeAIModule(String input, String var1, String var2, String var3){
        if (StringUtils.isEmpty(var1)){
            throw new KDBizException(ResManager.loadKDString("输入内容要求为空，请检查。","DiscloseGPTService_4", "epm-far-business"));
        }
        String promptNumber = getGptPromptNumber(GPTPromptEnum.AIModule.getNumber());
        // The AI-module path uses the second demo code; the demo reply depends only on input,
        // although var1 has already been required above.
        if (DiscloseGPTDemoHelper.GPETDEMO02.equalsIgnoreCase(promptNumber)) {
            return DiscloseGPTDemoHelper.getDemoDataForDEMO02(input);
        }
        Map<String, String> variableMap = new HashMap<>(2);
        variableMap.put("var01", var1);
        variableMap.put("var02", var2);
        variableMap.put("var03", var3);
        return DiscloseGPTHelper.invoke(promptNumber, input, variableMap);
    }

    private static String getGptPromptNumber(String gptNumber) {
        // FIDM04 holds a JSON object keyed by GPTPromptEnum numbers with prompt numbers as values;
        // if the object maps the Text number to GPT-PL-TEST-001, invokeGptText returns the demo
        // paragraph.
        String gptSetting = DMConfigServiceHelper.getTextByNumber(0L, ConfigsettingEnum.FIDM04.getNumber());
        if (StringUtils.isEmpty(gptSetting)){
            throw new KDBizException(ResManager.loadKDString("未配置对应的GPT提示编码，请到参数设置中设置。","DiscloseGPTService_2", "epm-far-business"));
        }
        JSONObject jsonObject = JSON.parseObject(gptSetting);
        String promptNumber = jsonObject.getString(gptNumber);
        // A setting that parses but lacks this key gives the same message as a missing setting.
        if (StringUtils.isEmpty(promptNumber)){
            throw new KDBizException(ResManager.loadKDString("未配置对应的GPT提示编码，请到参数设置中设置。","DiscloseGPTService_2", "epm-far-business"));
        }
        return promptNumber;
    }

    public static void openAgreement(IFormView view){
        // The flag goes into the view's page cache before the form opens, so other code on the
        // same view can read that the agreement was shown.
        view.getPageCache().put("showAgreement", "true");
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("gai_privacy_agreement");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCustomParam("agreementType", "userAgreement");
        view.showForm(fsp);
    }

}
