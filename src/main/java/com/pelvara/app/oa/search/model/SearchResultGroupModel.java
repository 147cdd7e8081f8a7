/*
 * Holds one group of search results for a document type: a total hit count plus a list of result
 * elements. Groups come either from deserialized data or from contacts through initFromUsers and
 * initFromGroups, which keep at most max elements but count every match. Each element can turn its
 * tag ids into LabelModel objects with initTagList and then reorder them with sortTagList.
 */
package com.pelvara.app.oa.search.model;

import com.google.gson.annotations.SerializedName;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchResultGroupModel implements Serializable {
  //group by
  public String docTypeId;
  public ArrayList<Elements> elements;
  /**
   * Hit counts kept as strings; getFoundNum reads numFound first and falls back to matchesCnt,
   * which has no setter here.
   */
  private String numFound;
  private String matchesCnt;

  public void setNumFound(String numFound) {
    this.numFound = numFound;
  }

  /**
   * Returns 0 only when both counts are null; a non-null numFound wins even when matchesCnt is
   * also set.
   */
  public int getFoundNum() {
    if (numFound != null) {
      return StringUtils.toInt(numFound);
    } else if (matchesCnt != null) {
      return StringUtils.toInt(matchesCnt);
    }
    return 0;
  }

  public static class Elements implements Serializable {
    public List<BasicDetailModel> projectNews;
    public String docId; //用户或者群组的id
    public String title;//用户的名字或者群聊的群名
    public String content;
    public String dbId; //用户或者群组的id
    public String id;
    public String type;
    public String instance;
    public UserMeta sourceIdInfo;
    public UserMeta instanceInfo;
    @SerializedName("createByInfo")
    public UserMeta userInfo;
    public String createAt;//创建时间
    public String brief;
    public String approvalDbId;
    /**
     * Raw label ids that initTagList resolves into tagList entries.
     */
    public long[] tags;
    public CommonFileModel fileMeta;
    public ProjectModel projectModel;

    public int numFound;
    public List<LabelModel> tagList = new ArrayList<>();//标签集

    /**
     * For each id in tags, appends the first label with that id and skips ids with no match.
     * tagList is appended to, not cleared, so a second call duplicates entries, and labels must be
     * non-null whenever tags is non-empty.
     */
    public void initTagList(List<LabelModel> labels) {
      if (tags == null || tags.length == 0) return;
      for (long t :
              tags) {
        for (LabelModel l :
                labels) {
          if (t == l.getId()) {
            tagList.add(l);
            break;
          }
        }
      }
    }

    /**
     * Walks labels from last to first, moving each one found in tagList to the front, so matched
     * tags end up in labels' order ahead of unmatched ones; e.g. labels [A,B,C] with tagList
     * [C,X,A] goes to [C,X,A], then [A,C,X]. Matching relies on LabelModel equality through
     * indexOf.
     */
    public void sortTagList(List<LabelModel> labels) {
      if (tagList.isEmpty() || labels == null) return;
      //顺序置入标签页对应的位置
      for (int i = labels.size() - 1; i >= 0; i--) {
        LabelModel label = labels.get(i);
        int index = tagList.indexOf(label);
        if (index != -1) {
          tagList.add(0, tagList.remove(index));
        }
      }
    }

    /**
     * docId and dbId both take the contact's sId, and createAt and content are blanked.
     */
    public void initFromContact(Contact contact) {
      this.docId = contact.getSId();
      userInfo = new UserMeta();
      userInfo.initWithContact(contact);
      this.createAt = "";
      this.title = contact.getFullName();
      this.content = "";
      this.dbId = contact.getSId();
    }

    /**
     * Wraps every occurrence of keyword in the sender's full name in em tags, e.g. name "Team
     * Lead", keyword "Lead", content "hi" gives "Team <em>Lead</em>: hi"; with no sender the
     * result starts with ": ".
     */
    public String getSingleChatContent(String keyword) {
      String user = "";
      if(sourceIdInfo!= null){
        user = sourceIdInfo.fullname.replace(keyword,"<em>"+keyword+"</em>");
      }
      return  user + ": " +content;
    }
  }

  /**
   * Counts every user contact but keeps only the first max as elements; e.g. 5 users with max 3
   * yields 3 elements and numFound "5". The local count shadows the field until stored as a
   * string.
   */
  public void initFromUsers(List<Contact> data, int max) {
    elements = new ArrayList<>();
    int numFound = 0;
    for (Contact c : data) {
      if (c.isUser()) {
        numFound++;
        if (elements.size() < max) {
          Elements e = new Elements();
          e.initFromContact(c);
          elements.add(e);
        }
      }
    }
    this.numFound = String.valueOf(numFound);
    // Fixed type id for user results; initFromGroups stores 103 instead.
    this.docTypeId = String.valueOf(102);
  }

  /**
   * Same counting and capping as initFromUsers, applied to group contacts.
   */
  public void initFromGroups(List<Contact> data, int max) {
    elements = new ArrayList<>();
    int numFound = 0;
    for (Contact c : data) {
      if (c.isGroup()) {
        numFound++;
        if (elements.size() < max) {
          Elements e = new Elements();
          e.initFromContact(c);
          elements.add(e);
        }
      }
    }
    this.numFound = String.valueOf(numFound);
    this.docTypeId = String.valueOf(103);
  }

  public List<ProjectModel> projectModelList;
}
