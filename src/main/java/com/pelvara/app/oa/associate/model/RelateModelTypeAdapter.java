/*
 * Converts RelateModel to and from JSON with Gson's streaming API, as an object with up to
 * thirteen keys that each hold a list of AssociateData. Both directions hand every list to one
 * adapter obtained in the constructor, so list elements follow whatever Gson has registered for
 * AssociateData. write emits keys in a fixed order and leaves out null lists, while read accepts
 * keys in any order and ignores unknown ones.
 */
package com.pelvara.app.oa.associate.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.gson.WbgGsonGenerated;

import java.io.IOException;
import java.util.List;

@WbgGsonGenerated
public class RelateModelTypeAdapter extends TypeAdapter<RelateModel> {

    /**
     * Shared by all thirteen fields; it is looked up once in the constructor instead of once per
     * field or per call.
     */
    private final TypeAdapter<List<AssociateData>> associateDataListAdapter;

    public RelateModelTypeAdapter(Gson gson, TypeToken<RelateModel> type) {
        // Builds the parameterized type List<AssociateData> with no owner type, so Gson resolves a
        // collection adapter for that element type.
        this.associateDataListAdapter = (TypeAdapter<List<AssociateData>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, AssociateData.class)));
    }

    @Override
    public void write(JsonWriter out, RelateModel value) throws IOException {
        // A null model becomes a JSON null rather than an empty object, which matches the NULL
        // check at the start of read.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // A null list is skipped, so its key is absent from the output, while an empty list still
        // writes as []. For example, a model whose only non-null list is an empty task list writes
        // {"task":[]}.
        if (value.customer != null) {
            out.name("customer");
            this.associateDataListAdapter.write(out, value.customer);
        }
        if (value.contract != null) {
            out.name("contract");
            this.associateDataListAdapter.write(out, value.contract);
        }
        if (value.crmContact != null) {
            out.name("crmContact");
            this.associateDataListAdapter.write(out, value.crmContact);
        }
        if (value.approval != null) {
            out.name("approval");
            this.associateDataListAdapter.write(out, value.approval);
        }
        if (value.project != null) {
            out.name("project");
            this.associateDataListAdapter.write(out, value.project);
        }
        if (value.report != null) {
            out.name("report");
            this.associateDataListAdapter.write(out, value.report);
        }
        if (value.task != null) {
            out.name("task");
            this.associateDataListAdapter.write(out, value.task);
        }
        if (value.schedule != null) {
            out.name("schedule");
            this.associateDataListAdapter.write(out, value.schedule);
        }
        if (value.vote != null) {
            out.name("vote");
            this.associateDataListAdapter.write(out, value.vote);
        }
        if (value.outdoor != null) {
            out.name("outdoor");
            this.associateDataListAdapter.write(out, value.outdoor);
        }
        if (value.outdoorPlan != null) {
            out.name("outdoorPlan");
            this.associateDataListAdapter.write(out, value.outdoorPlan);
        }
        if (value.share != null) {
            out.name("share");
            this.associateDataListAdapter.write(out, value.share);
        }
        if (value.announce != null) {
            out.name("announce");
            this.associateDataListAdapter.write(out, value.announce);
        }
        out.endObject();
    }

    @Override
    public RelateModel read(JsonReader in) throws IOException {
        // Peeks before consuming anything, so a JSON null yields a null model without entering
        // object parsing.
        JsonToken peek = in.peek();
        if (peek == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Starts from a newly constructed model, so keys absent from the input keep whatever
        // RelateModel's constructor sets.
        RelateModel relateModel = new RelateModel();
        in.beginObject();
        while (in.hasNext()) {
            String nextName = in.nextName();
            // Each recognized key overwrites its field, so if the same key appears twice the later
            // value wins.
            switch (nextName) {
                case "customer":
                    relateModel.customer = this.associateDataListAdapter.read(in);
                    break;
                case "contract":
                    relateModel.contract = this.associateDataListAdapter.read(in);
                    break;
                case "crmContact":
                    relateModel.crmContact = this.associateDataListAdapter.read(in);
                    break;
                case "approval":
                    relateModel.approval = this.associateDataListAdapter.read(in);
                    break;
                case "project":
                    relateModel.project = this.associateDataListAdapter.read(in);
                    break;
                case "report":
                    relateModel.report = this.associateDataListAdapter.read(in);
                    break;
                case "task":
                    relateModel.task = this.associateDataListAdapter.read(in);
                    break;
                case "schedule":
                    relateModel.schedule = this.associateDataListAdapter.read(in);
                    break;
                case "vote":
                    relateModel.vote = this.associateDataListAdapter.read(in);
                    break;
                case "outdoor":
                    relateModel.outdoor = this.associateDataListAdapter.read(in);
                    break;
                case "outdoorPlan":
                    relateModel.outdoorPlan = this.associateDataListAdapter.read(in);
                    break;
                case "share":
                    relateModel.share = this.associateDataListAdapter.read(in);
                    break;
                case "announce":
                    relateModel.announce = this.associateDataListAdapter.read(in);
                    break;
                default:
                    // skipValue also consumes nested arrays or objects, which keeps the reader
                    // aligned on the next name.
                    in.skipValue();
                    break;
            }
        }
        // Must come after the loop to consume the closing brace that made hasNext return false.
        in.endObject();
        return relateModel;
    }
}
