/*
 * Pairs a contact with a selection flag.
 */
package com.pelvara.app.oa.chat.model;

import com.lanritor.contact.Contact;

public class UserSelectModel {

    public UserSelectModel(Contact user, boolean isSelect) {
        this.user = user;
        this.isSelect = isSelect;
    }

    public Contact user;
    public boolean isSelect;

    /**
     * Equality looks only at user and ignores isSelect, so a lookup finds the entry for a contact
     * whatever its current selection state.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserSelectModel that = (UserSelectModel) o;
        return user != null ? user.equals(that.user) : that.user == null;
    }
}
