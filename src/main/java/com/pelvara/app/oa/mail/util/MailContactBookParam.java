/*
 * Holds the settings for a multi-select contact picker used by mail. It also carries a callback
 * that receives the chosen PersonalContact list, and any contacts to show as already selected.
 */
package com.pelvara.app.oa.mail.util;

import com.pelvara.app.oa.mail.model.PersonalContact;
import com.lanritor.contact.ContactBookParam;

import java.util.List;

public class MailContactBookParam extends ContactBookParam {

    public interface IMailSelect{
        public boolean onItemSelect(List<PersonalContact> selObj, int selectType);
    }

    public IMailSelect mailSelectBack;

    public List<PersonalContact> selectedObj = null;

    /**
     * Turns on select mode, multi-select and department selection with parentId fixed at -2, and
     * stores the callback and the preselected list as given.
     */
    public static MailContactBookParam mailBuildMultiSelectParam(String title, List<PersonalContact> selectedObj,
                                                                 IMailSelect callBack) {
        MailContactBookParam param = new MailContactBookParam();
        param.title = title;
        param.parentId = -2L;
        param.bSelectMode = true;
        param.bMultiSelect = true;
        param.bDepartSelectable = true;
        param.mailSelectBack = callBack;
        param.selectedObj = selectedObj;
        return param;
    }

}
