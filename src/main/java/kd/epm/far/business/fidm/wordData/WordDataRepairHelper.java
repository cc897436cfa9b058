/*
 * Normalises the structure of every table that sits directly under a root node of a WordDto by
 * expanding each one and then shrinking it again. Tables nested deeper are not visited.
 */
package kd.epm.far.business.fidm.wordData;

import kd.epm.far.business.fidm.word.dto.WordDto;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordRootNode;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.extend.WordTableNodeExHelper;
import kd.epm.far.business.fidm.word.extend.dto.WordTableNodeEx;

public class WordDataRepairHelper {
    public static void repairWordDto(WordDto wordDto){
        // A null DTO, null roots or an empty root list returns without doing anything.
        if(wordDto==null || wordDto.getRootNodes()==null || wordDto.getRootNodes().size()==0){
            return;
        }

        for(WordRootNode rootNode: wordDto.getRootNodes()){
            for(WordNode wordNode:rootNode.getChilds()){
                if(wordNode instanceof WordTableNode){
                    repairTable((WordTableNode)wordNode);
                }
            }
        }
    }

    // 展开后再收缩表格，修复表格结构
    private static void repairTable(WordTableNode tableNode) {
            WordTableNodeEx tableNodeEx = WordTableNodeExHelper.expand(tableNode);
            WordTableNodeExHelper.shrink(tableNodeEx);
    }
}
