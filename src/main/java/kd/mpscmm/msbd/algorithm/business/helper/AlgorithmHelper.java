/*
 * Recalculates bill entry fields after one field changes. Every path looks up the mapping config
 * from BillMappingCache by bill entity and the entry's entity type name, translates the changed
 * bill field into a model field, and fetches sorted expressions from CalculateExprLocalCache. It
 * then registers entries and target fields with EntryPrecInfo, loads precision, and runs
 * AlgorithmExecutor on each entry, translating result keys from model keys back to bill field
 * keys. The single-entry and list methods wrap the map-based batchEntryCalculate, while
 * batchEntryCalculateBySplit first groups entries by provider so that each group gets its own
 * expressions.
 */
package kd.mpscmm.msbd.algorithm.business.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.mpscmm.msbd.algorithm.business.cache.BillMappingCache;
import kd.mpscmm.msbd.algorithm.business.cache.CalculateExprLocalCache;
import kd.mpscmm.msbd.algorithm.common.entity.EntryPrecInfo;
import kd.mpscmm.msbd.algorithm.lang.ModelLang;
import kd.mpscmm.msbd.algorithm.model.AlgorithmExecutor;
import kd.mpscmm.msbd.algorithm.model.bill.CalBillModelConfig;
import kd.mpscmm.msbd.algorithm.model.bill.impl.MappingBillEntryModel;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalBillModel;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * 计算管理员
 */
public class AlgorithmHelper {

    private static final Log logger = LogFactory.getLog(AlgorithmHelper.class);

    /**
     * 是否支持当前实体
     * 
     * @param billentity 实体
     * @param entrykey 分录标识
     */
    public static boolean isSupport(String billentity, String entrykey) {
        BillMappingCache mappingCache = BillMappingCache.getInstance();
        CalBillModelConfig modelConfig = mappingCache.getModelConfig(billentity, entrykey);
        // A bill entity and entry pair is supported exactly when BillMappingCache holds a model
        // config for it.
        return modelConfig != null;
    }

    /**
     * 获取全部的算法字段
     * 
     * @param billentity 当前实体
     * @param entrykey 当前分录
     * @return @key:字段key @value:字段名称
     */
    public static Map<String, String> getFields(String billentity, String entrykey) {
        BillMappingCache instance = BillMappingCache.getInstance();
        return instance.getBillFields(billentity, entrykey);
    }

    /**
     * 分录行变化后触发重新计算
     * 
     * @param dataEntity 分录实体
     * @param entry 变化的分录
     * @param changeProp 变化的属性
     * @return 重新计算的结果
     */
    public static Map<String, Object> entryCalculate(String dataEntity, DynamicObject entry, String changeProp) {
        //调用批量计算
        Map<Long, Map<String, Object>> batchEntryCalculate =
                batchEntryCalculate(dataEntity, Collections.singletonMap(0L, entry), changeProp);
        if (batchEntryCalculate.isEmpty()) {
            return Collections.emptyMap();
        }
        // The one entry was passed under key 0L, so the first value of the result is its field
        // map.
        return batchEntryCalculate.values().iterator().next();
    }

    /**
     * @param dataEntity 分录实体
     * @param entries 变化的分录
     * @param changeProp 变化的属性
     */
    public static List<Map<String, Object>> batchEntryCalculate(String dataEntity, List<DynamicObject> entries,
            String changeProp) {
        //逐笔修改的key
        Map<Long, DynamicObject> entryMap = new HashMap<>(16);
        for (int i = 0; i < entries.size(); i++) {
            // Keys are the list indexes as Long; for three entries the keys are 0, 1 and 2, and
            // the result list is rebuilt in that order.
            entryMap.put(i + 0L, entries.get(i));
        }
        //调用批量计算
        Map<Long, Map<String, Object>> batchEntryCalculate = batchEntryCalculate(dataEntity, entryMap, changeProp);
        if (batchEntryCalculate.isEmpty()) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> result = new ArrayList<>(16);
        for (int i = 0; i < entries.size(); i++) {
            // i + 0L produces a Long key to match the map's keys; a plain int would box to Integer
            // and find nothing.
            result.add(batchEntryCalculate.get(i + 0L));
        }
        return result;
    }

    /**
     * 变化的分录行重新计算
     * 
     * @param dataEntity 分录实体
     * @param entries 变化的分录
     * @param changeProp 变化的属性
     * @return {分录id:{字段标识:字段值}}
     */
    public static Map<Long, Map<String, Object>> batchEntryCalculate(String dataEntity,
            Map<Long, DynamicObject> entries, String changeProp) {
        // 参数进行校验
        logger.info("金额算法计算：" + dataEntity + " 修改字段:" + changeProp);
        // Null or empty input returns an empty map before any config lookup, so no exception is
        // raised for it.
        if (entries == null || entries.size() == 0) {
            return Collections.emptyMap();
        }
        // 组织此次单据的分录
        DynamicObject firstEntry = entries.values().iterator().next();
        // The entry type of the first entry alone selects the config, so all entries in the call
        // are treated as that same entry type.
        String entryKey = firstEntry.getDataEntityType().getName();
        // 获取单据的配置信息
        CalBillModelConfig config = BillMappingCache.getInstance().getModelConfig(dataEntity, entryKey);
        if (config == null) {
            // An unconfigured bill entity or entry is an error, not an empty result.
            throw new KDBizException(ModelLang.notConfigBill(dataEntity));
        }
        // 获取修改字段的信息
        String changeModelProp = config.getModelFieldBySrcField(changeProp);
        // 判断字段是否需要计算
        if (changeModelProp == null) {
            // A changed field with no model mapping is rejected; only mapped fields can trigger
            // recalculation.
            throw new KDBizException(ModelLang.notConfigProp(changeProp));
        }
        // 获取实体的有序表达式
        List<ICalculateExpr> sortedExprs = CalculateExprLocalCache.getInstance()
                .getBillCalExprs(new MappingBillEntryModel(config, dataEntity, firstEntry), changeModelProp);
        // 获取此次计算的目标字段
        Set<String> fields = new HashSet<>(16);
        // The expressions came from the provider chosen for the first entry (for tax bills, by
        // that entry's ishastax value), so every entry in this batch uses the same set; this loop
        // collects each target field for precision loading.
        for (ICalculateExpr expr : sortedExprs) {
            fields.add(expr.getTargetField());
        }
        // 获取金额精度和数量精度
        EntryPrecInfo entryPrecInfo = new EntryPrecInfo(config);
        for (Entry<Long, DynamicObject> entry : entries.entrySet()) {
            // Every entry and target field is registered before the single loadPrecision call that
            // follows.
            entryPrecInfo.addPrecisionDataInfo(entry.getValue(), fields);
        }
        entryPrecInfo.loadPrecision();

        // 执行算法计算
        AlgorithmExecutor executor = new AlgorithmExecutor(sortedExprs);
        // One executor with one precision info is reused for all entries of the batch.
        executor.setEntryPrecInfo(entryPrecInfo);
        // 返回值
        Map<Long, Map<String, Object>> result = new HashMap<>(16);
        for (Entry<Long, DynamicObject> entry : entries.entrySet()) {
            // 转换单据分录模型
            ICalBillModel entryModel = new MappingBillEntryModel(config, dataEntity, entry.getValue());
            // 执行算法
            Map<String, Object> doCalculate = executor.doCalculate(entryModel);
            // 字段转换
            Map<String, Object> convertMap = new LinkedHashMap<>(16);
            for (Entry<String, Object> calculateEntry : doCalculate.entrySet()) {
                // The executor reports model keys; the config maps each one back to the bill's
                // field key, and LinkedHashMap keeps the executor's order.
                convertMap.put(config.getFieldInfoByModelKey(calculateEntry.getKey()).getFieldKey(),
                        calculateEntry.getValue());
            }
            // Results are keyed by the caller's own keys, so callers match them to their entries.
            result.put(entry.getKey(), convertMap);
        }
        logger.info("金额算法计算结果result：" + result);
        return result;
    }

    /**
     * 带拆分的公式计算
     */
    public static Map<Long, Map<String, Object>> batchEntryCalculateBySplit(String dataEntity,
            Map<Long, DynamicObject> entries, String changeProp) {
        // 参数进行校验
        logger.info("金额算法计算：" + dataEntity + " 修改字段:" + changeProp);
        // The empty-input check and config lookups below match batchEntryCalculate, so the same
        // exceptions apply.
        if (entries == null || entries.size() == 0) {
            return Collections.emptyMap();
        }
        // 组织此次单据的分录
        DynamicObject firstEntry = entries.values().iterator().next();
        String entryKey = firstEntry.getDataEntityType().getName();
        // 获取单据的配置信息
        CalBillModelConfig config = BillMappingCache.getInstance().getModelConfig(dataEntity, entryKey);
        if (config == null) {
            throw new KDBizException(ModelLang.notConfigBill(dataEntity));
        }
        // 获取修改字段的信息
        String changeModelProp = config.getModelFieldBySrcField(changeProp);
        // 判断字段是否需要计算
        if (changeModelProp == null) {
            throw new KDBizException(ModelLang.notConfigProp(changeProp));
        }
        // 按公式提供者拆分分录
        Map<String, Map<Long, MappingBillEntryModel>> transEntryModels =
                transAndSplit(dataEntity, config, entries);
        // 获取金额精度和数量精度
        EntryPrecInfo entryPrecInfo = new EntryPrecInfo(config);
        // 结果
        Map<Long, Map<String, Object>> result = new HashMap<>(16);
        // 每个公式提供者分别计算
        for (Entry<String, Map<Long, MappingBillEntryModel>> entryModelMap : transEntryModels.entrySet()) {
            // The group key is the provider from getBillProvider; for an entity it does not match,
            // the key is null and the expression list is empty.
            String billProvider = entryModelMap.getKey();
            Map<Long, MappingBillEntryModel> entryModels = entryModelMap.getValue();
            // 获取实体的有序表达式
            List<ICalculateExpr> sortedExprs = CalculateExprLocalCache.getInstance()
                    .getBillCalExprs(billProvider, dataEntity, changeModelProp);
            // 获取此次计算的目标字段 [ 根据表达式 ]
            Set<String> fields = new HashSet<>(16);
            // Target fields are gathered per provider, since for example taxbill and notaxbill
            // groups can compute different fields.
            for (ICalculateExpr expr : sortedExprs) {
                fields.add(expr.getTargetField());
            }
            // The raw entry objects are pulled back out of the models so precision can be read
            // from them.
            List<DynamicObject> entryObjs = new ArrayList<>(entryModels.size());
            for (Entry<Long, MappingBillEntryModel> entry : entryModels.entrySet()) {
                entryObjs.add(entry.getValue().getObj());
            }
            // The same EntryPrecInfo gathers entries across all groups, and loadPrecision runs
            // again after each group's entries are added.
            entryPrecInfo.addPrecisionDataInfos(entryObjs, fields);
            entryPrecInfo.loadPrecision();

            // 执行算法计算
            AlgorithmExecutor executor = new AlgorithmExecutor(sortedExprs);
            executor.setEntryPrecInfo(entryPrecInfo);
            // Each prepared model is run as built in transAndSplit, without making a new model.
            for (Entry<Long, MappingBillEntryModel> entry : entryModels.entrySet()) {
                // 转换单据分录模型 [ 制作分录模型后就可以直接执行 ]
                ICalBillModel entryModel = entry.getValue();
                // 执行算法
                Map<String, Object> doCalculate = executor.doCalculate(entryModel);
                // 字段转换
                Map<String, Object> convertMap = new LinkedHashMap<>(16);
                for (Entry<String, Object> calculateEntry : doCalculate.entrySet()) {
                    convertMap.put(config.getFieldInfoByModelKey(calculateEntry.getKey()).getFieldKey(),
                            calculateEntry.getValue());
                }
                // Keys come from the input map, so entries in different groups never collide in
                // the shared result.
                result.put(entry.getKey(), convertMap);
            }
        }
        logger.info("金额算法计算结果result：" + result);
        return result;
    }

    /**
     * 构建分录模型，并按 Provider 分组
     */
    private static Map<String, Map<Long, MappingBillEntryModel>> transAndSplit(String dataEntity,
            CalBillModelConfig config, Map<Long, DynamicObject> entries) {
        // Each entry's model is built once and reused for the calculation; for example,
        // im_saloutbill entries with and without tax land in "taxbill" and "notaxbill" groups.
        // HashMap accepts a null key, so entries of unmatched entities form a group under null.
        Map<String, Map<Long, MappingBillEntryModel>> result = new HashMap<>(entries.size());
        for (Entry<Long, DynamicObject> entry : entries.entrySet()) {
            DynamicObject entryInfo = entry.getValue();
            MappingBillEntryModel mappingBillEntryModel = new MappingBillEntryModel(config, dataEntity, entryInfo);
            // 按 provider 分组
            String billProvider = PreinCalExprHelper.getBillProvider(mappingBillEntryModel);
            Map<Long, MappingBillEntryModel> entryModelMap = result.get(billProvider);
            if (entryModelMap == null) {
                entryModelMap = new HashMap<>(16);
                result.put(billProvider, entryModelMap);
            }
            entryModelMap.put(entry.getKey(), mappingBillEntryModel);
        }
        return result;
    }

}
