/*
 * Request body that can only be made through its nested Builder, whose build passes the five
 * builder fields into a new instance. Fields that are never set stay null, or 0 for shareType,
 * which equals GraphiteEditorModel.SHARED_TYPE_PUBLIC.
 */
package com.pelvara.app.oa.graphite.model;

import com.facebook.common.internal.DoNotStrip;

import java.util.List;

/**
 * 创建时要发送给服务器的数据
 */

@DoNotStrip
public class GraphiteEditorCreateRequestBody {
    String name;
    List<String> collators;
    List<String> readableUsers;
    String type;
    int shareType;

    /**
     * List fields are taken by reference, so later changes to a list passed to the builder also
     * show in this body.
     */
    private GraphiteEditorCreateRequestBody(Builder builder) {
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
         * Each call makes a new body from the builder's current values, so one builder can yield
         * several bodies that share the same list objects.
         */
        public GraphiteEditorCreateRequestBody build() {
            return new GraphiteEditorCreateRequestBody(this);
        }
    }
}
