/*
 * Generic wrapper whose single email field holds a payload of type T.
 */
package com.pelvara.app.oa.mail.model;

import java.io.Serializable;

public class MailHttpResponse<T> implements Serializable {
    public T email;
}
