/*
 * Holds an item's associations as thirteen lists of AssociateData, one per relation kind, each
 * addressed by a RELATE_TYPE_ string key. setData, getData and isEmpty(String) map a key to its
 * field. MapToRelatedModel and RelatedModelToMap convert between this model and a map of
 * AssociateType objects keyed the same way; the latter first asks the AssociateProcessor for an
 * existing type before creating one. buildCreateJson produces a slimmed copy through toIds,
 * keeping identifying fields plus, on request, display metadata. copy clones every element, and
 * equals and hashCode compare all thirteen lists together.
 */
package com.pelvara.app.oa.associate.model;

import com.pelvara.app.oa.associate.AssociateProcessor;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 关联信息Model
 */
@JsonSerializable
public class RelateModel implements Serializable {
    /**
     * Declared explicitly so the Java serialization stream identifier does not change with
     * recompilation or unrelated edits to the class.
     */
    private static final long serialVersionUID = 2990114936851594041L;
    /**
     * Keys accepted by setData, getData, isEmpty(String) and MapToRelatedModel; each maps to the
     * list field of the same name, except crm_contact, which maps to crmContact.
     */
    public static final String RELATE_TYPE_CUSTOMER = "customer";//关联客户
    public static final String RELATE_TYPE_PROJECT = "project";//关联项目
    public static final String RELATE_TYPE_APPROVAL = "approval";//关联审批
    public static final String RELATE_TYPE_VOTE = "vote";//关联投票
    public static final String RELATE_TYPE_SCHEDULE = "schedule";//关联日程
    public static final String RELATE_TYPE_TASK = "task";//关联任务
    public static final String RELATE_TYPE_REPORT = "report";//关联汇报
    public static final String RELATE_TYPE_CONTRACT = "contract";
    public static final String RELATE_TYPE_CRM_CONTACT = "crm_contact";
    public static final String RELATE_TYPE_OUTDOOR = "outdoor";
    public static final String RELATE_TYPE_OUTDOORPLAN = "outdoorPlan";
    public static final String RELATE_TYPE_SHARE = "share";
    public static final String RELATE_TYPE_ANNOUNCE = "announce";

    /**
     * A null list means the kind was never set; an empty list counts as empty in isEmpty, but it
     * still differs from null in equals and hashCode, and in RelatedModelToMap.
     */
    public List<AssociateData> customer;
    public List<AssociateData> contract;
    public List<AssociateData> crmContact;
    public List<AssociateData> approval;
    public List<AssociateData> project;
    public List<AssociateData> report;
    public List<AssociateData> task;
    public List<AssociateData> schedule;
    public List<AssociateData> vote;
    public List<AssociateData> outdoor;
    public List<AssociateData> outdoorPlan;
    public List<AssociateData> share;
    public List<AssociateData> announce;

    /**
     * Deep copy built from copyList; a null model yields null, and each null list stays null in
     * the copy rather than becoming empty.
     */
    public static RelateModel copy(RelateModel model){
        if(model==null)
            return null;
        RelateModel copied = new RelateModel();
        copied.customer = copyList(model.customer);
        copied.contract = copyList(model.contract);
        copied.crmContact = copyList(model.crmContact);
        copied.approval = copyList(model.approval);
        copied.project = copyList(model.project);
        copied.report = copyList(model.report);
        copied.task = copyList(model.task);

        copied.schedule = copyList(model.schedule);
        copied.vote = copyList(model.vote);
        copied.outdoor = copyList(model.outdoor);
        copied.outdoorPlan = copyList(model.outdoorPlan);
        copied.share = copyList(model.share);
        copied.announce = copyList(model.announce);

        return copied;
    }

    /**
     * Clones element by element into a new ArrayList. An element whose clone throws
     * CloneNotSupportedException is left out, so the copy can be shorter than the source. A null
     * element throws NullPointerException.
     */
    private static List<AssociateData> copyList(List<AssociateData> list){
        if(list==null)
            return null;
        List<AssociateData> copied = new ArrayList<>();
        for(AssociateData candidate : list){
            try {
                AssociateData cloned = candidate.clone();
                copied.add(cloned);
            } catch (CloneNotSupportedException e) {
            }
        }
        return copied;
    }

    /**
     * Stores the caller's list itself, not a copy. An unrecognised key changes nothing, and a null
     * key throws NullPointerException, as switching on a null String does.
     */
    public void setData(String type, List<AssociateData> associateDataList) {
        switch (type) {
            case RELATE_TYPE_CUSTOMER:
                customer = associateDataList;
                break;
            case RELATE_TYPE_CONTRACT:
                contract = associateDataList;
                break;
            case RELATE_TYPE_CRM_CONTACT:
                crmContact = associateDataList;
                break;
            case RELATE_TYPE_APPROVAL:
                approval = associateDataList;
                break;
            case RELATE_TYPE_PROJECT:
                project = associateDataList;
                break;
            case RELATE_TYPE_REPORT:
                report = associateDataList;
                break;
            case RELATE_TYPE_TASK:
                task = associateDataList;
                break;
            case RELATE_TYPE_SCHEDULE:
                schedule = associateDataList;
                break;
            case RELATE_TYPE_VOTE:
                vote = associateDataList;
                break;
            case RELATE_TYPE_OUTDOOR:
                outdoor = associateDataList;
                break;
            case RELATE_TYPE_OUTDOORPLAN:
                outdoorPlan = associateDataList;
                break;
            case RELATE_TYPE_SHARE:
                share = associateDataList;
                break;
            case RELATE_TYPE_ANNOUNCE:
                announce = associateDataList;
                break;
        }
    }

    /**
     * Returns the stored list itself, so changes to it show in the model; an unknown key gives
     * null, the same as a kind that was never set.
     */
    public List<AssociateData> getData(String type) {
        switch (type) {
            case RELATE_TYPE_CUSTOMER:
                return customer;
            case RELATE_TYPE_CONTRACT:
                return contract;
            case RELATE_TYPE_CRM_CONTACT:
                return crmContact;
            case RELATE_TYPE_APPROVAL:
                return approval;
            case RELATE_TYPE_PROJECT:
                return project;
            case RELATE_TYPE_REPORT:
                return report;
            case RELATE_TYPE_TASK:
                return task;
            case RELATE_TYPE_SCHEDULE:
                return schedule;
            case RELATE_TYPE_VOTE:
                return vote;
            case RELATE_TYPE_OUTDOOR:
                return outdoor;
            case RELATE_TYPE_OUTDOORPLAN:
                return outdoorPlan;
            case RELATE_TYPE_SHARE:
                return share;
            case RELATE_TYPE_ANNOUNCE:
                return announce;
        }
        return null;
    }

    /**
     * Takes each entry's data list by reference, so the model and the AssociateType share it. Keys
     * outside the thirteen constants are skipped. A null map, or a null value for a known key,
     * throws NullPointerException.
     */
    public static RelateModel MapToRelatedModel(Map<String,AssociateType> map){
        // Starts from an empty model, so kinds missing from the map stay null.
        RelateModel model = new RelateModel();
        Set<Map.Entry<String, AssociateType>> entries = map.entrySet();
        Iterator<Map.Entry<String, AssociateType>> iterator = entries.iterator();
        while(iterator.hasNext()){
            Map.Entry<String, AssociateType> next = iterator.next();
            String key = next.getKey();
            AssociateType value = next.getValue();
            switch (key){
                case RELATE_TYPE_CUSTOMER:
                    model.customer = value.data;
                    break;
                case RELATE_TYPE_CONTRACT:
                    model.contract = value.data;
                    break;
                case RELATE_TYPE_CRM_CONTACT:
                    model.crmContact = value.data;
                    break;
                case RELATE_TYPE_APPROVAL:
                    model.approval = value.data;
                    break;
                case RELATE_TYPE_PROJECT:
                    model.project = value.data;
                    break;
                case RELATE_TYPE_REPORT:
                    model.report = value.data;
                    break;
                case RELATE_TYPE_TASK:
                    model.task = value.data;
                    break;
                case RELATE_TYPE_SCHEDULE:
                    model.schedule = value.data;
                    break;
                case RELATE_TYPE_VOTE:
                    model.vote = value.data;
                    break;
                case RELATE_TYPE_OUTDOOR:
                    model.outdoor = value.data;
                    break;
                case RELATE_TYPE_OUTDOORPLAN:
                    model.outdoorPlan = value.data;
                    break;
                case RELATE_TYPE_SHARE:
                    model.share = value.data;
                    break;
                case RELATE_TYPE_ANNOUNCE:
                    model.announce = value.data;
                    break;
            }
        }

        return model;
    }

    /**
     * Covers only ten kinds; schedule, share and announce return null, as any unknown key does, so
     * callers must check the result.
     */
    public static AssociateType createType(String type){
        AssociateType associateType = null;
        switch (type) {
            case RELATE_TYPE_CUSTOMER:
                associateType = new CustomerAssociateType();
                break;
            case RELATE_TYPE_CONTRACT:
                associateType = new ContractAssociateType();
                break;
            case RELATE_TYPE_CRM_CONTACT:
                associateType = new CrmContactAssociateType();
                break;
            case RELATE_TYPE_APPROVAL:
                associateType = new ApprovalAssociateType();
                break;
            case RELATE_TYPE_PROJECT:
                associateType = new ProjectAssociateType();
                break;
            case RELATE_TYPE_REPORT:
                associateType = new ReportAssociateType();
                break;
            case RELATE_TYPE_TASK:
                associateType = new TaskAssociateType();
                break;
            case RELATE_TYPE_VOTE:
                associateType = new VoteAssociateType();
                break;
            case RELATE_TYPE_OUTDOOR:
                associateType = new OutdoorAssociateType();
                break;
            case RELATE_TYPE_OUTDOORPLAN:
                associateType = new OutdoorPlanAssociateType();
                break;
        }
        return associateType;
    }

    /**
     * Builds a LinkedHashMap whose order is fixed by the checks below (customer, contract,
     * crmContact, approval, project, outdoor, outdoorPlan, vote, report, task), not by the model.
     * schedule, share and announce never appear. A non-null but empty list still produces an
     * entry. A null model yields an empty map, and the processor is only called once some list is
     * non-null.
     */
    public static Map<String,AssociateType> RelatedModelToMap(AssociateProcessor mAssociateProcessor,RelateModel model){
        Map<String,AssociateType> map = new LinkedHashMap<>();
        if(model == null)
            return map;
        if(model.customer != null){
            // Reuses the processor's AssociateType for this key when it has one, so the list is
            // set on that same instance; a fresh type is created only when the processor returns
            // null.
            AssociateType type = mAssociateProcessor.getType(RELATE_TYPE_CUSTOMER);
            if(type == null){
                type = new CustomerAssociateType();
            }
            type.setDataList(model.customer);
            map.put(RELATE_TYPE_CUSTOMER,type);
        }
        if(model.contract != null){
            AssociateType type = mAssociateProcessor.getType(RELATE_TYPE_CONTRACT);
            if(type == null){
                type = new ContractAssociateType();
            }
            type.setDataList(model.contract);
            map.put(RELATE_TYPE_CONTRACT,type);
        }
        if(model.crmContact != null){
            AssociateType type = mAssociateProcessor.getType(RELATE_TYPE_CRM_CONTACT);
            if(type == null){
                type = new CrmContactAssociateType();
            }
            type.setDataList(model.crmContact);
            map.put(RELATE_TYPE_CRM_CONTACT,type);
        }
        if(model.approval != null){
            AssociateType type = mAssociateProcessor.getType(RELATE_TYPE_APPROVAL);
            if(type == null){
                type = new ApprovalAssociateType();
            }
            type.setDataList(model.approval);
            map.put(RELATE_TYPE_APPROVAL,type);
        }
        if(model.project != null){
            AssociateType type = mAssociateProcessor.getType(RELATE_TYPE_PROJECT);
            if(type == null){
                type = new ProjectAssociateType();
            }
            type.setDataList(model.project);
            map.put(RELATE_TYPE_PROJECT,type);
        }
        if(model.outdoor != null){
            AssociateType type = mAssociateProcessor.getType(RELATE_TYPE_OUTDOOR);
            if(type == null){
                type = new OutdoorAssociateType();
            }
            type.setDataList(model.outdoor);
            map.put(RELATE_TYPE_OUTDOOR,type);
        }
        if (model.outdoorPlan != null){
            AssociateType associateType = mAssociateProcessor.getType(RELATE_TYPE_OUTDOORPLAN);
            if (associateType==null){
                associateType = new OutdoorPlanAssociateType();
            }
            associateType.setDataList(model.outdoorPlan);
            map.put(RELATE_TYPE_OUTDOORPLAN,associateType);
        }
        if(model.vote != null){
            AssociateType type = mAssociateProcessor.getType(RELATE_TYPE_VOTE);
            if(type == null){
                type = new VoteAssociateType();
            }
            type.setDataList(model.vote);
            map.put(RELATE_TYPE_VOTE,type);
        }
        if(model.report != null){
            AssociateType type = mAssociateProcessor.getType(RELATE_TYPE_REPORT);
            if(type == null){
                type = new ReportAssociateType();
            }
            type.setDataList(model.report);
            map.put(RELATE_TYPE_REPORT,type);
        }
        if(model.task != null){
            AssociateType type = mAssociateProcessor.getType(RELATE_TYPE_TASK);
            if(type == null){
                type = new TaskAssociateType();
            }
            type.setDataList(model.task);
            map.put(RELATE_TYPE_TASK,type);
        }

        return map;
    }

    /**
     * True only when all thirteen lists are null or have no elements.
     */
    public boolean isEmpty(){
        if((customer==null||customer.size()==0)&&(contract==null||contract.size()==0)&&(crmContact==null||crmContact.size()==0)
                &&(approval==null||approval.size()==0)&&(vote==null||vote.size()==0)&&(project==null||project.size()==0)
                &&(outdoor==null||outdoor.size()==0)&&(outdoorPlan==null||outdoorPlan.size()==0)&&(report==null||report.size()==0)
                &&(schedule==null||schedule.size()==0)&&(share==null||share.size()==0)
                &&(task==null||task.size()==0)&&(announce==null||announce.size()==0)){
            return true;
        }
        return false;
    }

    /**
     * An unrecognised key reports true, as if that kind had nothing.
     */
    public boolean isEmpty(String relateType) {
        switch (relateType) {
            case RELATE_TYPE_CUSTOMER:
                return customer == null || customer.size() == 0;
            case RELATE_TYPE_CONTRACT:
                return contract == null || contract.size() == 0;
            case RELATE_TYPE_CRM_CONTACT:
                return crmContact == null || crmContact.size() == 0;
            case RELATE_TYPE_APPROVAL:
                return approval == null || approval.size() == 0;
            case RELATE_TYPE_VOTE:
                return vote == null || vote.size() == 0;
            case RELATE_TYPE_PROJECT:
                return project == null || project.size() == 0;
            case RELATE_TYPE_OUTDOOR:
                return outdoor == null || outdoor.size() == 0;
            case RELATE_TYPE_OUTDOORPLAN:
                return outdoorPlan == null || outdoorPlan.size() == 0;
            case RELATE_TYPE_REPORT:
                return report == null || report.size() == 0;
            case RELATE_TYPE_SCHEDULE:
                return schedule == null || schedule.size() == 0;
            case RELATE_TYPE_SHARE:
                return share == null || share.size() == 0;
            case RELATE_TYPE_TASK:
                return task == null || task.size() == 0;
            case RELATE_TYPE_ANNOUNCE:
                return announce == null || announce.size() == 0;
        }
        return true;
    }

    /**
     * Produces a new model containing only the non-empty kinds; null or empty lists stay null in
     * the result rather than becoming empty. isDetail also carries showMeta and meta. E.g.
     * customer with two entries and an empty vote list gives customer with two trimmed entries and
     * vote left null.
     */
    public RelateModel buildCreateJson(boolean isDetail){
        RelateModel model = new RelateModel();
        if(!isEmpty(RELATE_TYPE_CUSTOMER)){
            model.customer = toIds(customer,false,isDetail);
        }
        if(!isEmpty(RELATE_TYPE_CONTRACT)){
            model.contract = toIds(contract,false,isDetail);
        }
        if(!isEmpty(RELATE_TYPE_CRM_CONTACT)){
            model.crmContact = toIds(crmContact,false,isDetail);
        }
        if(!isEmpty(RELATE_TYPE_APPROVAL)){
            // Approval is the only kind passed needType = true, so only its entries keep their
            // type in the output.
            model.approval = toIds(approval, true, isDetail);
        }
        if(!isEmpty(RELATE_TYPE_VOTE)){
            model.vote = toIds(vote,false,isDetail);
        }
        if(!isEmpty(RELATE_TYPE_PROJECT)){
            model.project = toIds(project,false,isDetail);
        }
        if(!isEmpty(RELATE_TYPE_OUTDOOR)){
            model.outdoor = toIds(outdoor,false,isDetail);
        }
        if (!isEmpty(RELATE_TYPE_OUTDOORPLAN)){
            model.outdoorPlan=toIds(outdoorPlan,false,isDetail);
        }
        if(!isEmpty(RELATE_TYPE_REPORT)){
            model.report = toIds(report,false,isDetail);
        }
        if(!isEmpty(RELATE_TYPE_SCHEDULE)){
            model.schedule = toIds(schedule,false,isDetail);
        }
        if(!isEmpty(RELATE_TYPE_SHARE)){
            model.share = toIds(share,false,isDetail);
        }
        if(!isEmpty(RELATE_TYPE_TASK)){
            model.task = toIds(task,false,isDetail);
        }
        if(!isEmpty(RELATE_TYPE_ANNOUNCE)){
            model.announce = toIds(announce,false,isDetail);
        }

        return model;
    }

    /**
     * Copies id, title, isFromControl and isCanDelete into new AssociateData objects, adding type
     * when needType is set and showMeta and meta when isDetail is set; no other field is copied.
     * The list must be non-null, because the for-each would throw on null; buildCreateJson guards
     * this through isEmpty.
     */
    public static List<AssociateData> toIds(List<AssociateData> list, boolean needType, boolean isDetail){
        List<AssociateData> ids = new ArrayList<>();
        for(AssociateData data : list){
            AssociateData associateData = new AssociateData();
            associateData.id = data.id;
            associateData.title = data.title;
            associateData.isFromControl = data.isFromControl;
            associateData.isCanDelete = data.isCanDelete;
            if(needType){
                associateData.type = data.type;
            }
            if (isDetail){
                associateData.showMeta = data.showMeta;
                associateData.meta=data.meta;
            }

            ids.add(associateData);
        }
        return ids;
    }

    /**
     * Compares all thirteen lists with List.equals, so the result depends on AssociateData.equals.
     * A null list equals only null, so a null list and an empty list differ. Any argument that is
     * not a RelateModel, including null, gives false.
     */
    @Override
    public boolean equals(Object obj){
        if(obj instanceof RelateModel){
            RelateModel comparedModel = (RelateModel)obj;
            // Pattern repeated for each field: first reject null against non-null, then let the
            // non-null side's equals handle the rest, including the case where the other side is
            // null.
            if(customer == null && comparedModel.customer != null){
                return false;
            }
            if(customer != null && !customer.equals(comparedModel.customer)){
                return false;
            }
            if(contract == null && comparedModel.contract != null){
                return false;
            }
            if(contract != null && !contract.equals(comparedModel.contract)){
                return false;
            }
            if(crmContact == null && comparedModel.crmContact != null){
                return false;
            }
            if(crmContact != null && !crmContact.equals(comparedModel.crmContact)){
                return false;
            }
            if(approval == null && comparedModel.approval != null){
                return false;
            }
            if(approval != null && !approval.equals(comparedModel.approval)){
                return false;
            }
            if(project == null && comparedModel.project != null){
                return false;
            }
            if(project != null && !project.equals(comparedModel.project)){
                return false;
            }
            if(report == null && comparedModel.report != null){
                return false;
            }
            if(report != null && !report.equals(comparedModel.report)){
                return false;
            }
            if(task == null && comparedModel.task != null){
                return false;
            }
            if(task != null && !task.equals(comparedModel.task)){
                return false;
            }
            if(schedule == null && comparedModel.schedule != null){
                return false;
            }
            if(schedule != null && !schedule.equals(comparedModel.schedule)){
                return false;
            }
            if(vote == null && comparedModel.vote != null){
                return false;
            }
            if(vote != null && !vote.equals(comparedModel.vote)){
                return false;
            }
            if(outdoor == null && comparedModel.outdoor != null){
                return false;
            }
            if(outdoor != null && !outdoor.equals(comparedModel.outdoor)){
                return false;
            }
            if (outdoorPlan==null&&comparedModel.outdoorPlan!=null){
                return false;
            }
            if (outdoorPlan!=null&&!outdoorPlan.equals(comparedModel.outdoorPlan)){
                return false;
            }
            if(share == null && comparedModel.share != null){
                return false;
            }
            if(share != null && !share.equals(comparedModel.share)){
                return false;
            }
            if(announce == null && comparedModel.announce != null){
                return false;
            }
            if(announce != null && !announce.equals(comparedModel.announce)){
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Hashes the same thirteen fields that equals compares, so equal models get equal hashes; a
     * null list contributes 0 while an empty list contributes 1.
     */
    @Override
    public int hashCode(){
        return Arrays.hashCode(new Object[]{customer, contract, crmContact, approval, project, report,
                task, schedule, vote, outdoor, outdoorPlan, share, announce});
    }
}
