/*
 * Signature list together with the id of the default entry.
 */
package com.pelvara.app.oa.mail.model;

import java.util.List;

class Signature {
    String defaultId;
    List<SignatureItem> signatureData;

}
