package kd.mpscmm.msbd.algorithm.model.bill.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.formula.RowDataModel;
import kd.mpscmm.msbd.algorithm.model.bill.CalBillModelConfig;
import kd.mpscmm.msbd.algorithm.model.bill.FieldInfo;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalBillModel;

/**
 * Wraps one entry row so calculation expressions can read fields by model key. Keys mapped in
 * config are read from the row or its bill head; other keys fall back to a RowDataModel.
 */
public class MappingBillEntryModel implements ICalBillModel {
    private String billEntity;
    private DynamicObject obj;
    private RowDataModel rowDataModel;
    private CalBillModelConfig config;

    /**
     * Primary key of the wrapped row, read from its "id" property.
     */
    public Long getPkId() {
        return obj.getLong("id");
    }

    public MappingBillEntryModel(CalBillModelConfig config, String billEntity, DynamicObject obj) {
        this.billEntity = billEntity;
        this.obj = obj;
        this.config = config;
    }

    @Override
    public String getBillEntity() {
        return billEntity;
    }

    @Override
    public Object getValue(String field) {
        FieldInfo mappingField = config.getFieldInfoByModelKey(field);
        if (mappingField == null) {
            // The RowDataModel is built on the first unmapped key, bound to obj once, and reused
            // on later calls.
            if(rowDataModel == null) {
                // The cast fails if the bill head is not a main entity.
                rowDataModel = new RowDataModel(obj.getDataEntityType().getName(), (MainEntityType) getBillHead().getDataEntityType());
                rowDataModel.setRowContext(obj);
            }
            return rowDataModel.getValue(field);
        }else if(mappingField.isHeadField()){
            return getBillHead().get(mappingField.getFieldKey());
        } else  {
            return obj.get(mappingField.getFieldKey());
        }
    }

    /**
     * A sub-entry row sits two parents below the head (sub-entry, entry, head), and a plain entry
     * row sits one below.
     */
    private DynamicObject getBillHead() {
        DynamicObject head = (DynamicObject) obj.getParent();
        if (obj.getDataEntityType() instanceof SubEntryType) {
            // 第三层分录
            head = (DynamicObject) head.getParent();
        }
        return head;
    }

    public DynamicObject getObj() {
        return obj;
    }
}
