package com.pelvara.app.oa.mail.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A section of the mail contact book: its title (a letter, "#", or "最近联系人") and its contacts.
 */
public class MailContactBeanSetion implements Serializable {

    public String showTitle;
    public List<MailUserContactBean> items = new ArrayList<>();

    public static MailContactBeanSetion buildContactBeanScetion(String title) {
        MailContactBeanSetion section = new MailContactBeanSetion();
        section.showTitle = title;
        return section;
    }
}
