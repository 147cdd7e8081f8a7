/*
 * One stored signature: its id, display name and content.
 */
package com.pelvara.app.oa.mail.model;

class SignatureItem {
    String id;
    String name;
    String content;
}
