/*
 * Holds a name, collator and readable-user id lists, a type and a shareType as package-private
 * fields, set only through a Builder whose build copies its current values into a new body.
 */
package com.pelvara.app.oa.editor.model;

import com.facebook.common.internal.DoNotStrip;

import java.util.List;

@DoNotStrip
public class EditorCreateRequestBody {

    String name;
    List<String> collators;
    List<String> readableUsers;
    String type;
    /**
     * Defaults to 0 when the builder never sets it, which equals EditorModel.SHARED_TYPE_PUBLIC.
     */
    int shareType;

    /**
     * List references are taken as they are, so later changes to a list given to the builder show
     * in the body.
     */
    private EditorCreateRequestBody(Builder builder) {
        name = builder.name;
        collators = builder.collators;
        readableUsers = builder.readableUsers;
        type = builder.type;
        shareType = builder.shareType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public static final class Builder {
        private String name;
        private List<String> collators;
        private List<String> readableUsers;
        private String type;
        private int shareType;

        private Builder() {
        }

        public Builder name(String val) {
            name = val;
            return this;
        }

        public Builder collators(List<String> val) {
            collators = val;
            return this;
        }

        public Builder readableUsers(List<String> val) {
            readableUsers = val;
            return this;
        }

        public Builder type(String val) {
            type = val;
            return this;
        }

        public Builder shareType(int val) {
            shareType = val;
            return this;
        }

        /**
         * Each call makes a new body, and the builder keeps its values, so it can be reused or
         * changed between calls.
         */
        public EditorCreateRequestBody build() {
            return new EditorCreateRequestBody(this);
        }
    }
}
