/*
 * Holds one reject entry: a single id or a list of ids, a process type and an entry type, and user
 * info for those ids. getTargetOwnerIds turns the ids into a JSON array, and contentStr builds a
 * numbered display line from the process type and the user names.
 */
package com.pelvara.app.oa.approval.model;

import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.UserMeta;

import java.util.List;

import org.json.JSONArray;

public class RejectItem {
    public long id;
    public List<Long> multiIds;
    public int processType;

    public int type;

    public UserMeta idInfo;
    public List<UserMeta> multiIdsInfo;

    public JSONArray getTargetOwnerIds() {
        JSONArray array = new JSONArray();
        // A non-empty multiIds list wins and the single id is then ignored; otherwise the array
        // holds just id, which is 0 if never set.
        if (!CollectionUtils.isNullOrEmptyList(multiIds)) {
            for (Long id : multiIds) {
                JsonHelp.addObject(array, id);
            }
        } else {
            JsonHelp.addLong(array, id);
        }
        return array;
    }

    public String idStr() {
        // Derived from hashCode, so items with equal fields share an id string, the string changes
        // when a field changes, and unequal items may still collide.
        return String.valueOf(hashCode());
    }

    public String contentStr(int index) {
        StringBuilder builder = new StringBuilder();
        builder.append(index);
        builder.append("-");
        // processType 1 is labeled 平行审批 and 2 is labeled 抢占审批; every other value, 0 included,
        // falls to 普通审批.
        switch (processType) {
            case 1:
                builder.append("平行审批");
                builder.append("-");
                break;
            case 2:
                builder.append("抢占审批");
                builder.append("-");
                break;
            default:
                builder.append("普通审批");
                builder.append("-");
                break;
        }
        if (!CollectionUtils.isNullOrEmptyList(multiIdsInfo)) {
            for (UserMeta userMeta : multiIdsInfo) {
                builder.append(DataPreprocessUtil.buildUserDisplayName(userMeta, false, false));
                if (1 == processType) {
                    builder.append(",");
                } else {
                    builder.append("/");
                }
            }
            // Each name is followed by a separator, a comma for processType 1 and a slash
            // otherwise, so the last character is cut off. For index 2, processType 1 and users A
            // and B, the result is "2-平行审批-A,B". If multiIdsInfo is empty and idInfo is null, the
            // line ends with the dash.
            return builder.substring(0, builder.length() - 1);
        } else if (null != idInfo) {
            builder.append(DataPreprocessUtil.buildUserDisplayName(idInfo, false, false));
        }
        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RejectItem that = (RejectItem) o;

        if (id != that.id) return false;
        if (processType != that.processType) return false;
        if (type != that.type) return false;
        if (multiIds != null ? !multiIds.equals(that.multiIds) : that.multiIds != null)
            return false;
        if (idInfo != null ? !idInfo.equals(that.idInfo) : that.idInfo != null) return false;
        return multiIdsInfo != null ? multiIdsInfo.equals(that.multiIdsInfo) : that.multiIdsInfo == null;

    }

    /**
     * Uses the same six fields as equals; the id is folded from 64 to 32 bits by xoring its two
     * halves.
     */
    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (multiIds != null ? multiIds.hashCode() : 0);
        result = 31 * result + processType;
        result = 31 * result + type;
        result = 31 * result + (idInfo != null ? idInfo.hashCode() : 0);
        result = 31 * result + (multiIdsInfo != null ? multiIdsInfo.hashCode() : 0);
        return result;
    }
}
