/*
 * Lists the GPT prompt kinds, each with a lowercase number key and a localized display name loaded
 * through its bridge.
 */
package kd.epm.far.business.common.enums;

import kd.epm.far.common.common.enums.MultiLangEnumBridge;

public enum GPTPromptEnum {

    /**
     *语言风格GPT
     */
    Text("gpttext",new MultiLangEnumBridge("GPT助手-语言风格GPT","GPTPromptEnum_Text", "epm-far-business")),

    /**
     *组件转换GPT
     */
    Module("gptmodule",new MultiLangEnumBridge("GPT助手-组件转换GPT","GPTPromptEnum_Module", "epm-far-business")),

    AIModule("aimodule",new MultiLangEnumBridge("组件-AI组件GPT","GPTPromptEnum_AIModule", "epm-far-business"));

    /**
     * Key identifying the prompt kind, e.g. "aimodule" for AIModule; this enum offers no lookup by
     * it.
     */
    private final String number;
    private final MultiLangEnumBridge nameBridge;

    private GPTPromptEnum(String number,MultiLangEnumBridge nameBridge) {
        this.number = number;
        this.nameBridge = nameBridge;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return this.nameBridge.loadKDString();
    }
}
