/*
 * Rounds calculated fields to the precision of the currency or unit that the row references.
 * Callers first queue rows together with the fields they need, then call loadPrecision, which
 * reads each row through a MappingBillEntryModel, follows each field's source model field to the
 * referenced object and stores its precision attribute under the row's id. AlgorithmExecutor later
 * asks getPrecision for each target field. Queued rows are cleared after loading, while loaded
 * precisions build up across calls.
 */
package kd.mpscmm.msbd.algorithm.common.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.msbd.algorithm.model.bill.CalBillModelConfig;
import kd.mpscmm.msbd.algorithm.model.bill.impl.MappingBillEntryModel;

/**
 * 分录行的金额精度和数量精度
 */
public class EntryPrecInfo {

    /**
     * key 目标字段，value {精度来源的模型字段（币别或单位）, 其上的精度属性}；不在其中的字段（如税率）不做精度处理
     */
    private static final Map<String, String[]> PRECISION_SOURCES = new HashMap<>(32);

    static {
        // Amount fields take the amtprecision of the settlement currency; with settlecurrency(2,
        // 4) they round to 2 places.
        for (String field : new String[] {"amount", "amountandtax", "taxamount", "discountamount"}) {
            PRECISION_SOURCES.put(field, new String[] {"settlecurrency", "amtprecision"});
        }
        for (String field : new String[] {"baseamount", "basetaxamount", "baseamountandtax", "curdeductibleamt",
                "intercostamt"}) {
            PRECISION_SOURCES.put(field, new String[] {"basecurrency", "amtprecision"});
        }
        // Price fields take priceprecision instead, so the same currency gives prices 4 places.
        for (String field : new String[] {"price", "priceandtax", "actualprice", "actualtaxprice"}) {
            PRECISION_SOURCES.put(field, new String[] {"settlecurrency", "priceprecision"});
        }
        // Each quantity takes the precision of its own unit, so a unit with precision 0 rounds qty
        // to whole numbers.
        PRECISION_SOURCES.put("qty", new String[] {"unit", "precision"});
        PRECISION_SOURCES.put("baseqty", new String[] {"baseunit", "precision"});
        PRECISION_SOURCES.put("assistqty", new String[] {"assistunit", "precision"});
    }

    private final CalBillModelConfig config;

    /**
     * 待加载的分录行及其目标字段
     */
    private final Map<DynamicObject, Set<String>> pendings = new LinkedHashMap<>(16);

    /**
     * key 分录id，内key 目标字段，value 精度
     */
    private final Map<Long, Map<String, Integer>> precisions = new HashMap<>(16);

    public EntryPrecInfo(CalBillModelConfig config) {
        this.config = config;
    }

    public void addPrecisionDataInfo(DynamicObject entry, Set<String> fields) {
        pendings.computeIfAbsent(entry, row -> new HashSet<>(16)).addAll(fields);
    }

    public void addPrecisionDataInfos(List<DynamicObject> entries, Set<String> fields) {
        for (DynamicObject entry : entries) {
            addPrecisionDataInfo(entry, fields);
        }
    }

    /**
     * 从分录行引用的币别和单位上读取精度
     */
    public void loadPrecision() {
        for (Entry<DynamicObject, Set<String>> pending : pendings.entrySet()) {
            // The model is built without a bill entity and resolves source names such as
            // "settlecurrency" to entity fields through the mapping config.
            MappingBillEntryModel entryModel = new MappingBillEntryModel(config, null, pending.getKey());
            Map<String, Integer> entryPrecisions =
                    precisions.computeIfAbsent(entryModel.getPkId(), id -> new HashMap<>(16));
            for (String field : pending.getValue()) {
                String[] source = PRECISION_SOURCES.get(field);
                // A field with no source entry is skipped, and so is a source value that is not a
                // DynamicObject, such as an empty or unmapped reference.
                Object sourceObj = source == null ? null : entryModel.getValue(source[0]);
                Object precision = sourceObj instanceof DynamicObject ? ((DynamicObject) sourceObj).get(source[1]) : null;
                if (precision != null) {
                    // A field that gets no precision stays absent, so getPrecision returns null
                    // and the executor leaves its value unrounded.
                    entryPrecisions.put(field, ((Number) precision).intValue());
                }
            }
        }
        // Clearing means a second call only loads rows queued since the first.
        pendings.clear();
    }

    /**
     * @return 分录行目标字段的精度，无精度时为 null
     */
    public Integer getPrecision(Long pkId, String field) {
        Map<String, Integer> entryPrecisions = precisions.get(pkId);
        return entryPrecisions == null ? null : entryPrecisions.get(field);
    }
}
