/*
 * Streams a ProjectModel to and from a JSON object field by field. The constructor fetches from
 * the given Gson one delegate adapter per nested, list, map or array type. write and read pass
 * those fields to the delegates and handle numbers, booleans and strings directly. write emits
 * keys in field order and leaves out null references; read accepts keys in any order, skips
 * unknown ones and leaves absent fields at their Java defaults.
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
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@WbgGsonGenerated
public class ProjectModelTypeAdapter extends TypeAdapter<ProjectModel> {

  /**
   * Shared by leaders and participators.
   */
  private final TypeAdapter<Long[]> longArrayAdapter;
  private final TypeAdapter<ProjectFieldValue> projectFieldValueAdapter;
  private final TypeAdapter<RelateModel> relateModelAdapter;
  /**
   * Built from a parameterized type because a Class token cannot carry the String and
   * MemberProjectStatus type arguments.
   */
  private final TypeAdapter<Map<String, ProjectModel.MemberProjectStatus>> memberProjectStatusMapAdapter;
  private final TypeAdapter<List<ProjectUserMeta>> projectUserMetaListAdapter;
  private final TypeAdapter<ProjectForwardConfig> projectForwardConfigAdapter;
  private final TypeAdapter<TaskStat> taskStatAdapter;
  /**
   * Serves both leadersInfo and participatorsInfo.
   */
  private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;
  /**
   * Adapter for primitive long; passing a long field to it autoboxes the value to Long.
   */
  private final TypeAdapter<Long> longAdapter;

  /**
   * Delegates are looked up once here and reused on every call; Gson returns any adapter
   * registered for a type, such as MemberProjectStatus, instead of its default.
   */
  public ProjectModelTypeAdapter(Gson gson, TypeToken<ProjectModel> type) {
    this.longArrayAdapter = gson.getAdapter(TypeToken.get(Long[].class));
    this.projectFieldValueAdapter = gson.getAdapter(TypeToken.get(ProjectFieldValue.class));
    this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
    // The cast is unchecked because TypeToken.get on a Type yields a wildcard token; the built
    // type matches the field type, so the cast holds at run time.
    this.memberProjectStatusMapAdapter = (TypeAdapter<Map<String, ProjectModel.MemberProjectStatus>>) gson.getAdapter(TypeToken.get(
        $Gson$Types.newParameterizedTypeWithOwner(null, Map.class, String.class, ProjectModel.MemberProjectStatus.class)));
    this.projectUserMetaListAdapter = (TypeAdapter<List<ProjectUserMeta>>) gson.getAdapter(TypeToken.get(
        $Gson$Types.newParameterizedTypeWithOwner(null, List.class, ProjectUserMeta.class)));
    this.projectForwardConfigAdapter = gson.getAdapter(TypeToken.get(ProjectForwardConfig.class));
    this.taskStatAdapter = gson.getAdapter(TypeToken.get(TaskStat.class));
    this.userMetaListAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(TypeToken.get(
        $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
    this.longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
  }

  @Override
  public void write(JsonWriter out, ProjectModel value) throws IOException {
    // A null model becomes JSON null, which read turns back into null.
    if (value == null) {
      out.nullValue();
      return;
    }
		    out.beginObject();
        out.name("id");
        // Longs are always written, even when 0, so an unset id or date appears as 0.
        longAdapter.write(out, value.id);
    // Null strings are left out, never written as null, because read parses strings with
    // nextString, which takes text or a number but not a JSON null.
    if (value.title != null) {
        out.name("title");
        out.value(value.title);
    }
        out.name("visible");
        out.value(value.visible);
        out.name("createdAt");
        longAdapter.write(out, value.createdAt);
        out.name("updatedAt");
        longAdapter.write(out, value.updatedAt);
        out.name("ownerId");
        longAdapter.write(out, value.ownerId);
    // Arrays and nested objects are written only when set, through their delegates.
    if (value.leaders != null) {
        out.name("leaders");
        longArrayAdapter.write(out, value.leaders);
    }
    if (value.leadersInfo != null) {
        out.name("leadersInfo");
        userMetaListAdapter.write(out, value.leadersInfo);
    }
        // Booleans and ints are written unconditionally.
        out.name("attention");
        out.value(value.attention);
    if (value.description != null) {
        out.name("description");
        out.value(value.description);
    }
        out.name("groupChatId");
        longAdapter.write(out, value.groupChatId);
    if (value.participators != null) {
        out.name("participators");
        longArrayAdapter.write(out, value.participators);
    }
    if (value.participatorsInfo != null) {
        out.name("participatorsInfo");
        userMetaListAdapter.write(out, value.participatorsInfo);
    }
    if (value.ownerTitle != null) {
        out.name("ownerTitle");
        out.value(value.ownerTitle);
    }
    if (value.folderId != null) {
        out.name("folderId");
        out.value(value.folderId);
    }
        out.name("userPermission");
        longAdapter.write(out, value.userPermission);
        out.name("bgType");
        out.value(value.bgType);
    if (value.bgSmallUrl != null) {
        out.name("bgSmallUrl");
        out.value(value.bgSmallUrl);
    }
    if (value.bgMiddleUrl != null) {
        out.name("bgMiddleUrl");
        out.value(value.bgMiddleUrl);
    }
    if (value.clientColor != null) {
        out.name("clientColor");
        out.value(value.clientColor);
    }
        out.name("beginDate");
        longAdapter.write(out, value.beginDate);
        out.name("dueDate");
        longAdapter.write(out, value.dueDate);
    if (value.taskStat != null) {
        out.name("taskStat");
        taskStatAdapter.write(out, value.taskStat);
    }
        out.name("doingTasks");
        out.value(value.doingTasks);
        out.name("doneTasks");
        out.value(value.doneTasks);
    if (value.taskProcessStat != null) {
        out.name("taskProcessStat");
        out.value(value.taskProcessStat);
    }
    if (value.regularTotal != null) {
        out.name("regularTotal");
        out.value(value.regularTotal);
    }
    if (value.overtimeTotal != null) {
        out.name("overtimeTotal");
        out.value(value.overtimeTotal);
    }
    if (value.projectLinkConfigView != null) {
        out.name("projectLinkConfigView");
        projectForwardConfigAdapter.write(out, value.projectLinkConfigView);
    }
        out.name("contractApproving");
        out.value(value.contractApproving);
        out.name("contractApproved");
        out.value(value.contractApproved);
        out.name("contractDone");
        out.value(value.contractDone);
        out.name("type");
        longAdapter.write(out, value.type);
        out.name("canEditType");
        out.value(value.canEditType);
    if (value.typeName != null) {
        out.name("typeName");
        out.value(value.typeName);
    }
        out.name("projectState");
        longAdapter.write(out, value.projectState);
        out.name("projectLevel");
        longAdapter.write(out, value.projectLevel);
        out.name("projectStage");
        longAdapter.write(out, value.projectStage);
        out.name("projectCategory");
        longAdapter.write(out, value.projectCategory);
    if (value.projectFieldValue != null) {
        out.name("projectFieldValue");
        projectFieldValueAdapter.write(out, value.projectFieldValue);
    }
    if (value.roleList != null) {
        out.name("roleList");
        projectUserMetaListAdapter.write(out, value.roleList);
    }
        out.name("roleRange");
        out.value(value.roleRange);
    if (value.relate != null) {
        out.name("relate");
        relateModelAdapter.write(out, value.relate);
    }
    if (value.number != null) {
        out.name("number");
        out.value(value.number);
    }
    if (value.status != null) {
        out.name("status");
        out.value(value.status);
    }
        out.name("isFromControl");
        out.value(value.isFromControl);
        out.name("isCanDelete");
        out.value(value.isCanDelete);
    // Last key written; read does not depend on this order.
    if (value.memberProjectStatus != null) {
        out.name("memberProjectStatus");
        memberProjectStatusMapAdapter.write(out, value.memberProjectStatus);
    }
		    out.endObject();
  }

  @Override
  public ProjectModel read(JsonReader in) throws IOException {
    // Consumes the null token so the reader moves past it before returning.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
		    
    // Starts from a fresh model, so absent keys keep the defaults: 0 for numbers, false for
    // booleans, null for references.
    ProjectModel _do = new ProjectModel();
    in.beginObject();
    while (in.hasNext()) {
      // A key seen twice is assigned twice, so its last value wins.
      switch (in.nextName()) {
          case "id":
            // nextLong also accepts a quoted number, e.g. "15" becomes 15, but a fraction such as
            // 1.5 raises NumberFormatException.
            _do.id = in.nextLong();
            break;
          case "title":
            _do.title = in.nextString();
            break;
          case "visible":
            // Int fields are read as long and narrowed, so values beyond int range wrap; e.g.
            // 2147483648 becomes -2147483648.
            _do.visible = (int) in.nextLong();
            break;
          case "createdAt":
            _do.createdAt = in.nextLong();
            break;
          case "updatedAt":
            _do.updatedAt = in.nextLong();
            break;
          case "ownerId":
            _do.ownerId = in.nextLong();
            break;
          case "leaders":
            // The delegate consumes the whole array value, leaving the reader at the next key.
            _do.leaders = longArrayAdapter.read(in);
            break;
          case "leadersInfo":
            _do.leadersInfo = userMetaListAdapter.read(in);
            break;
          case "attention":
            // nextBoolean needs a JSON true or false; a quoted "true" is not accepted.
            _do.attention = in.nextBoolean();
            break;
          case "description":
            // nextString also takes a number token and returns its text, e.g. 12 becomes "12".
            _do.description = in.nextString();
            break;
          case "groupChatId":
            _do.groupChatId = in.nextLong();
            break;
          case "participators":
            _do.participators = longArrayAdapter.read(in);
            break;
          case "participatorsInfo":
            _do.participatorsInfo = userMetaListAdapter.read(in);
            break;
          case "ownerTitle":
            _do.ownerTitle = in.nextString();
            break;
          case "folderId":
            _do.folderId = in.nextString();
            break;
          case "userPermission":
            _do.userPermission = in.nextLong();
            break;
          case "bgType":
            _do.bgType = (int) in.nextLong();
            break;
          case "bgSmallUrl":
            _do.bgSmallUrl = in.nextString();
            break;
          case "bgMiddleUrl":
            _do.bgMiddleUrl = in.nextString();
            break;
          case "clientColor":
            _do.clientColor = in.nextString();
            break;
          case "beginDate":
            _do.beginDate = in.nextLong();
            break;
          case "dueDate":
            _do.dueDate = in.nextLong();
            break;
          case "taskStat":
            _do.taskStat = taskStatAdapter.read(in);
            break;
          case "doingTasks":
            _do.doingTasks = (int) in.nextLong();
            break;
          case "doneTasks":
            _do.doneTasks = (int) in.nextLong();
            break;
          case "taskProcessStat":
            _do.taskProcessStat = in.nextString();
            break;
          case "regularTotal":
            _do.regularTotal = in.nextString();
            break;
          case "overtimeTotal":
            _do.overtimeTotal = in.nextString();
            break;
          case "projectLinkConfigView":
            _do.projectLinkConfigView = projectForwardConfigAdapter.read(in);
            break;
          case "contractApproving":
            _do.contractApproving = (int) in.nextLong();
            break;
          case "contractApproved":
            _do.contractApproved = (int) in.nextLong();
            break;
          case "contractDone":
            _do.contractDone = (int) in.nextLong();
            break;
          case "type":
            _do.type = in.nextLong();
            break;
          case "canEditType":
            _do.canEditType = in.nextBoolean();
            break;
          case "typeName":
            _do.typeName = in.nextString();
            break;
          case "projectState":
            _do.projectState = in.nextLong();
            break;
          case "projectLevel":
            _do.projectLevel = in.nextLong();
            break;
          case "projectStage":
            _do.projectStage = in.nextLong();
            break;
          case "projectCategory":
            _do.projectCategory = in.nextLong();
            break;
          case "projectFieldValue":
            // ProjectModel.getProjectFieldValue later overwrites this parsed value's type and
            // state fields with the top-level ones.
            _do.projectFieldValue = projectFieldValueAdapter.read(in);
            break;
          case "roleList":
            _do.roleList = projectUserMetaListAdapter.read(in);
            break;
          case "roleRange":
            _do.roleRange = (int) in.nextLong();
            break;
          case "relate":
            _do.relate = relateModelAdapter.read(in);
            break;
          case "number":
            _do.number = in.nextString();
            break;
          // Kept as text; isArchived compares it with the string "4".
          case "status":
            _do.status = in.nextString();
            break;
          case "isFromControl":
            _do.isFromControl = in.nextBoolean();
            break;
          case "isCanDelete":
            _do.isCanDelete = in.nextBoolean();
            break;
          case "memberProjectStatus":
            // The map delegate reads each key as a String and each value through the adapter this
            // Gson gives for MemberProjectStatus.
            _do.memberProjectStatus = memberProjectStatusMapAdapter.read(in);
            break;
              // Unknown keys are skipped whole, nested objects included, so extra fields do not
              // fail the read.
              default: {
                in.skipValue();
              }
            }
          };
        
        // Consumes the closing brace, leaving the reader just after this object for the caller.
        in.endObject();
        return _do;
  }
}
