/*
 * Converts TaskDetail objects to and from JSON with Gson's streaming JsonReader and JsonWriter,
 * one named field at a time. The constructor fetches a delegate adapter from the supplied Gson for
 * each nested object, array or list type. write and read pass those values to the delegates and
 * handle strings and numbers directly. write leaves out reference fields that are null but always
 * emits seven numeric fields such as priority and projectId. read accepts keys in any order, skips
 * unknown ones and leaves absent fields at their TaskDetail defaults. The parent and children
 * fields make the format recursive through Gson's adapter for TaskDetail.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.report.model.EModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@WbgGsonGenerated
public class TaskDetailTypeAdapter extends TypeAdapter<TaskDetail> {

  /**
   * Delegates for nested and collection types, each fetched once in the constructor and reused on
   * every call to write and read; one delegate can serve several fields.
   */
  private final TypeAdapter<RelateModel> relateModelAdapter;
  private final TypeAdapter<List<CommonFileModel>> commonFileModelListAdapter;
  private final TypeAdapter<ArrayList<BasicDetailModel.Liker>> likerListAdapter;
  private final TypeAdapter<List<TaskDetail>> taskDetailListAdapter;
  private final TypeAdapter<UserMeta> userMetaAdapter;
  private final TypeAdapter<ArrayList<String>> stringListAdapter;
  private final TypeAdapter<ProjectModel> projectModelAdapter;
  private final TypeAdapter<TaskBoardModel> taskBoardModelAdapter;
  private final TypeAdapter<List<EModel>> eModelListAdapter;
  private final TypeAdapter<String[]> stringArrayAdapter;
  private final TypeAdapter<Long> longAdapter;
  /**
   * Shared by scope, atScope, userScope, reportToIds, principalIds and completedPrincipalIds, so a
   * change to how Long[] is encoded affects all six in both directions.
   */
  private final TypeAdapter<Long[]> longArrayAdapter;
  /**
   * Serves atUser and atGroup, which hold their ids as ArrayList<Long> rather than the Long[] used
   * by the other id fields.
   */
  private final TypeAdapter<ArrayList<Long>> longListAdapter;
  private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;
  /**
   * Used for every field whose name ends in Info except createdByIdInfo, which holds a single
   * UserMeta and goes through userMetaAdapter.
   */
  private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;
  private final TypeAdapter<List<LabelModel>> labelModelListAdapter;
  /**
   * Used only for parent; it comes from gson rather than being this, so nested parents follow
   * whatever adapter Gson maps TaskDetail to.
   */
  private final TypeAdapter<TaskDetail> taskDetailAdapter;
  private final TypeAdapter<List<RelatedTaskModel>> relatedTaskModelListAdapter;

  public TaskDetailTypeAdapter(Gson gson, TypeToken<TaskDetail> type) {
    this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
    // A class literal cannot carry type arguments, so $Gson$Types builds the ParameterizedType
    // List<CommonFileModel> at run time, with a null owner because List is not a nested type; the
    // cast is unchecked, and the same pattern repeats for each collection delegate below.
    this.commonFileModelListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
    this.likerListAdapter = (TypeAdapter<ArrayList<BasicDetailModel.Liker>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, BasicDetailModel.Liker.class)));
    this.taskDetailListAdapter = (TypeAdapter<List<TaskDetail>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, TaskDetail.class)));
    this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    this.stringListAdapter = (TypeAdapter<ArrayList<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class)));
    this.projectModelAdapter = gson.getAdapter(TypeToken.get(ProjectModel.class));
    this.taskBoardModelAdapter = gson.getAdapter(TypeToken.get(TaskBoardModel.class));
    this.eModelListAdapter = (TypeAdapter<List<EModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, EModel.class)));
    this.stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
    // Looked up with the primitive long.class and used only when writing projectId; read parses
    // that field with nextLong itself.
    this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
    this.longArrayAdapter = gson.getAdapter(TypeToken.get(Long[].class));
    this.longListAdapter = (TypeAdapter<ArrayList<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, Long.class)));
    this.elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
    this.userMetaListAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
    this.labelModelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, LabelModel.class)));
    // When this constructor runs inside Gson's own getAdapter call for TaskDetail, Gson answers
    // this recursive lookup with a deferred adapter that delegates once the outer creation
    // finishes, instead of recursing without end.
    this.taskDetailAdapter = gson.getAdapter(TypeToken.get(TaskDetail.class));
    this.relatedTaskModelListAdapter = (TypeAdapter<List<RelatedTaskModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, RelatedTaskModel.class)));
  }

  @Override
  public void write(JsonWriter out, TaskDetail value) throws IOException {
    // A null task becomes the JSON null token, which read maps back to null.
    if (value == null) {
      out.nullValue();
      return;
    }

    // Keys are written in this fixed order, but read does not depend on it.
    out.beginObject();
    // Each reference field is emitted only when non-null, so for read a null field and a missing
    // key are the same, and both leave the field at its TaskDetail default.
    if (value.id != null) {
      out.name("id");
      out.value(value.id);
    }
    if (value.createdById != null) {
      out.name("createdById");
      out.value(value.createdById);
    }
    if (value.createdByIdInfo != null) {
      out.name("createdByIdInfo");
      // Nested objects and collections go to their delegate, which must write exactly one complete
      // JSON value after the name.
      userMetaAdapter.write(out, value.createdByIdInfo);
    }
    if (value.createdAt != null) {
      out.name("createdAt");
      out.value(value.createdAt);
    }
    if (value.title != null) {
      out.name("title");
      out.value(value.title);
    }
    if (value.content != null) {
      out.name("content");
      out.value(value.content);
    }
    if (value.type != null) {
      out.name("type");
      out.value(value.type);
    }
    if (value.commentCount != null) {
      out.name("commentCount");
      out.value(value.commentCount);
    }
    if (value.likeCount != null) {
      out.name("likeCount");
      out.value(value.likeCount);
    }
    if (value.attachments != null) {
      out.name("attachments");
      stringArrayAdapter.write(out, value.attachments);
    }
    if (value.scope != null) {
      out.name("scope");
      longArrayAdapter.write(out, value.scope);
    }
    if (value.scopeInfo != null) {
      out.name("scopeInfo");
      userMetaListAdapter.write(out, value.scopeInfo);
    }
    if (value.atScope != null) {
      out.name("atScope");
      longArrayAdapter.write(out, value.atScope);
    }
    if (value.atScopeInfo != null) {
      out.name("atScopeInfo");
      userMetaListAdapter.write(out, value.atScopeInfo);
    }
    if (value.userScope != null) {
      out.name("userScope");
      longArrayAdapter.write(out, value.userScope);
    }
    if (value.atUser != null) {
      out.name("atUser");
      longListAdapter.write(out, value.atUser);
    }
    if (value.atUserInfo != null) {
      out.name("atUserInfo");
      userMetaListAdapter.write(out, value.atUserInfo);
    }
    if (value.atGroup != null) {
      out.name("atGroup");
      longListAdapter.write(out, value.atGroup);
    }
    if (value.atGroupInfo != null) {
      out.name("atGroupInfo");
      userMetaListAdapter.write(out, value.atGroupInfo);
    }
    if (value.likeList != null) {
      out.name("likeList");
      likerListAdapter.write(out, value.likeList);
    }
    if (value.readReceipt != null) {
      out.name("readReceipt");
      stringListAdapter.write(out, value.readReceipt);
    }
    if (value.readReceiptInfo != null) {
      out.name("readReceiptInfo");
      userMetaListAdapter.write(out, value.readReceiptInfo);
    }
    if (value.unreadReceipt != null) {
      out.name("unreadReceipt");
      stringListAdapter.write(out, value.unreadReceipt);
    }
    if (value.unreadReceiptInfo != null) {
      out.name("unreadReceiptInfo");
      userMetaListAdapter.write(out, value.unreadReceiptInfo);
    }
    if (value.newAttachments != null) {
      out.name("newAttachments");
      commonFileModelListAdapter.write(out, value.newAttachments);
    }
    if (value.reportToIds != null) {
      out.name("reportToIds");
      longArrayAdapter.write(out, value.reportToIds);
    }
    if (value.reportToIdsInfo != null) {
      out.name("reportToIdsInfo");
      userMetaListAdapter.write(out, value.reportToIdsInfo);
    }
    if (value.elementsObject != null) {
      out.name("elementsObject");
      elementsObjectAdapter.write(out, value.elementsObject);
    }
    if (value.relate != null) {
      out.name("relate");
      relateModelAdapter.write(out, value.relate);
    }
    if (value.templateId != null) {
      out.name("templateId");
      out.value(value.templateId);
    }
    if (value.returnFormatedContent != null) {
      out.name("returnFormatedContent");
      eModelListAdapter.write(out, value.returnFormatedContent);
    }
    if (value.tags != null) {
      out.name("tags");
      out.value(value.tags);
    }
    if (value.tagList != null) {
      out.name("tagList");
      labelModelListAdapter.write(out, value.tagList);
    }
    if (value.principalIds != null) {
      out.name("principalIds");
      longArrayAdapter.write(out, value.principalIds);
    }
    if (value.principalIdsInfo != null) {
      out.name("principalIdsInfo");
      userMetaListAdapter.write(out, value.principalIdsInfo);
    }
    if (value.startDate != null) {
      out.name("startDate");
      out.value(value.startDate);
    }
    if (value.dueDate != null) {
      out.name("dueDate");
      out.value(value.dueDate);
    }
    if (value.status != null) {
      out.name("status");
      out.value(value.status);
    }
    if (value.receiptRequired != null) {
      out.name("receiptRequired");
      out.value(value.receiptRequired);
    }
    // This field and the other numbers written below without a null check are always present in
    // the output, so reading that output always sets them.
    out.name("priority");
    out.value(value.priority);
    if (value.completedPrincipalIds != null) {
      out.name("completedPrincipalIds");
      longArrayAdapter.write(out, value.completedPrincipalIds);
    }
    if (value.completedPrincipalIdsInfo != null) {
      out.name("completedPrincipalIdsInfo");
      userMetaListAdapter.write(out, value.completedPrincipalIdsInfo);
    }
    if (value.uncompletedPrincipalIdsInfo != null) {
      out.name("uncompletedPrincipalIdsInfo");
      userMetaListAdapter.write(out, value.uncompletedPrincipalIdsInfo);
    }
    out.name("completedChildTask");
    out.value(value.completedChildTask);
    out.name("projectId");
    // Unlike the other always-written numbers, projectId is written through longAdapter instead of
    // out.value.
    longAdapter.write(out, value.projectId);
    if (value.children != null) {
      out.name("children");
      // Each child is written through Gson's TaskDetail adapter. Nothing here tracks which tasks
      // were already written, so a graph where a child's parent refers back to an enclosing task
      // keeps recursing.
      taskDetailListAdapter.write(out, value.children);
    }
    if (value.parent != null) {
      out.name("parent");
      taskDetailAdapter.write(out, value.parent);
    }
    if (value.project != null) {
      out.name("project");
      projectModelAdapter.write(out, value.project);
    }
    out.name("fileAmount");
    out.value(value.fileAmount);
    out.name("childTask");
    out.value(value.childTask);
    if (value.taskRelations != null) {
      out.name("taskRelations");
      relatedTaskModelListAdapter.write(out, value.taskRelations);
    }
    if (value.predictWorkload != null) {
      out.name("predictWorkload");
      out.value(value.predictWorkload);
    }
    out.name("userPermission");
    out.value(value.userPermission);
    if (value.taskBoard != null) {
      out.name("taskBoard");
      taskBoardModelAdapter.write(out, value.taskBoard);
    }
    out.name("taskRemindCount");
    out.value(value.taskRemindCount);
    out.endObject();
  }

  @Override
  public TaskDetail read(JsonReader in) throws IOException {
    // JSON null stands for no task. nextNull consumes the token so the caller's reader moves past
    // it.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    // Fields whose keys never appear keep whatever new TaskDetail() gave them.
    TaskDetail value = new TaskDetail();
    in.beginObject();
    while (in.hasNext()) {
      // Keys may arrive in any order. A repeated key is read again and its last value wins.
      switch (in.nextName()) {
        case "id":
          // nextString also accepts a JSON number and returns its text, so 42 becomes "42" and
          // write later emits it as a string. A JSON null here leaves the field null.
          value.id = readNullableString(in);
          break;
        case "createdById":
          value.createdById = readNullableString(in);
          break;
        case "createdByIdInfo":
          // Each delegate must consume exactly one JSON value, null included, or the next nextName
          // call would meet the wrong token.
          value.createdByIdInfo = userMetaAdapter.read(in);
          break;
        case "createdAt":
          value.createdAt = readNullableString(in);
          break;
        case "title":
          value.title = readNullableString(in);
          break;
        case "content":
          value.content = readNullableString(in);
          break;
        case "type":
          value.type = readNullableString(in);
          break;
        case "commentCount":
          value.commentCount = readNullableString(in);
          break;
        case "likeCount":
          value.likeCount = readNullableString(in);
          break;
        case "attachments":
          value.attachments = stringArrayAdapter.read(in);
          break;
        case "scope":
          value.scope = longArrayAdapter.read(in);
          break;
        case "scopeInfo":
          value.scopeInfo = userMetaListAdapter.read(in);
          break;
        case "atScope":
          value.atScope = longArrayAdapter.read(in);
          break;
        case "atScopeInfo":
          value.atScopeInfo = userMetaListAdapter.read(in);
          break;
        case "userScope":
          value.userScope = longArrayAdapter.read(in);
          break;
        case "atUser":
          value.atUser = longListAdapter.read(in);
          break;
        case "atUserInfo":
          value.atUserInfo = userMetaListAdapter.read(in);
          break;
        case "atGroup":
          value.atGroup = longListAdapter.read(in);
          break;
        case "atGroupInfo":
          value.atGroupInfo = userMetaListAdapter.read(in);
          break;
        case "likeList":
          value.likeList = likerListAdapter.read(in);
          break;
        case "readReceipt":
          value.readReceipt = stringListAdapter.read(in);
          break;
        case "readReceiptInfo":
          value.readReceiptInfo = userMetaListAdapter.read(in);
          break;
        case "unreadReceipt":
          value.unreadReceipt = stringListAdapter.read(in);
          break;
        case "unreadReceiptInfo":
          value.unreadReceiptInfo = userMetaListAdapter.read(in);
          break;
        case "newAttachments":
          value.newAttachments = commonFileModelListAdapter.read(in);
          break;
        case "reportToIds":
          value.reportToIds = longArrayAdapter.read(in);
          break;
        case "reportToIdsInfo":
          value.reportToIdsInfo = userMetaListAdapter.read(in);
          break;
        case "elementsObject":
          value.elementsObject = elementsObjectAdapter.read(in);
          break;
        case "relate":
          value.relate = relateModelAdapter.read(in);
          break;
        case "templateId":
          value.templateId = readNullableString(in);
          break;
        case "returnFormatedContent":
          value.returnFormatedContent = eModelListAdapter.read(in);
          break;
        case "tags":
          value.tags = readNullableString(in);
          break;
        case "tagList":
          value.tagList = labelModelListAdapter.read(in);
          break;
        case "principalIds":
          value.principalIds = longArrayAdapter.read(in);
          break;
        case "principalIdsInfo":
          value.principalIdsInfo = userMetaListAdapter.read(in);
          break;
        case "startDate":
          value.startDate = readNullableString(in);
          break;
        case "dueDate":
          value.dueDate = readNullableString(in);
          break;
        case "status":
          value.status = readNullableString(in);
          break;
        case "receiptRequired":
          value.receiptRequired = readNullableString(in);
          break;
        case "priority":
          // nextLong accepts a JSON number or a numeric string such as "3". A JSON null throws
          // IllegalStateException, and a fraction such as 1.5 throws NumberFormatException. The
          // int cast keeps only the low 32 bits, so 4294967297 becomes 1. The other int fields
          // read below behave the same way.
          value.priority = (int) in.nextLong();
          break;
        case "completedPrincipalIds":
          value.completedPrincipalIds = longArrayAdapter.read(in);
          break;
        case "completedPrincipalIdsInfo":
          value.completedPrincipalIdsInfo = userMetaListAdapter.read(in);
          break;
        case "uncompletedPrincipalIdsInfo":
          value.uncompletedPrincipalIdsInfo = userMetaListAdapter.read(in);
          break;
        case "completedChildTask":
          value.completedChildTask = (int) in.nextLong();
          break;
        case "projectId":
          // projectId keeps the full 64-bit value with no cast, but a JSON null here still throws.
          value.projectId = in.nextLong();
          break;
        case "children":
          value.children = taskDetailListAdapter.read(in);
          break;
        case "parent":
          // parent is read through Gson's TaskDetail adapter, so it may carry its own parent and
          // children to whatever depth the JSON has.
          value.parent = taskDetailAdapter.read(in);
          break;
        case "project":
          value.project = projectModelAdapter.read(in);
          break;
        case "fileAmount":
          value.fileAmount = (int) in.nextLong();
          break;
        case "childTask":
          value.childTask = (int) in.nextLong();
          break;
        case "taskRelations":
          value.taskRelations = relatedTaskModelListAdapter.read(in);
          break;
        case "predictWorkload":
          value.predictWorkload = readNullableString(in);
          break;
        case "userPermission":
          value.userPermission = (int) in.nextLong();
          break;
        case "taskBoard":
          value.taskBoard = taskBoardModelAdapter.read(in);
          break;
        case "taskRemindCount":
          value.taskRemindCount = (int) in.nextLong();
          break;
        default:
          // Unknown keys are skipped, and skipValue consumes a whole nested object or array, so
          // extra keys do not break parsing.
          in.skipValue();
          break;
      }
    }
    // endObject runs only after hasNext reports no more names, so the reader ends just past the
    // closing brace.
    in.endObject();
    return value;
  }

  /**
   * Shared by every String field. A JSON null is consumed and yields null. nextString returns the
   * text of a string or number token but throws IllegalStateException for a boolean, object or
   * array.
   */
  private static String readNullableString(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    return in.nextString();
  }
}
