/*
 * An event value for the contract screens. Private constructors leave the static factories as the
 * only way to create one; each factory sets its own distinct type code and fills only the payload
 * it needs. Text factories set text and label to the same string, ofCode sets intValue, ofSpec and
 * ofModel hold a spec or model, and the rest carry only the type. Fields not set stay at their
 * defaults (0 or null), and every field stays public and mutable.
 */
package com.pelvara.app.oa.projects.contract.utils;

import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;

public class OnContractEvent {

    public String label;
    public int intValue;
    public String text;
    public ContractModel model;
    public ContractSpec spec;
    /**
     * No factory here sets flag, so it stays 0 unless assigned directly.
     */
    public int flag;


    /**
     * Both fields get the argument, so consumers may read either one.
     */
    private OnContractEvent(String text) {
        this.text = text;
        this.label = text;
    }

    /**
     * Used only by ofCode; text and label stay null.
     */
    private OnContractEvent(int value) {
        this.intValue = value;
    }

    private OnContractEvent() {

    }

    /**
     * Consumers switch on this code. Codes do not follow declaration order (ofSearch is 20, ofBack
     * 14, ofReset 21), so match on each factory's value.
     */
    public int type;
    public static OnContractEvent ofTitle(String title) {
        OnContractEvent d = new OnContractEvent(title);
        d.type = 1;
        return d;
    }

    public static OnContractEvent ofCancel() {
        OnContractEvent d = new OnContractEvent();
        d.type = 2;
        return d;
    }

    public static OnContractEvent ofSubmit(String title) {
        OnContractEvent d = new OnContractEvent(title);
        d.type = 3;
        return d;
    }

    public static OnContractEvent ofSearch(String title) {
        OnContractEvent d = new OnContractEvent(title);
        d.type = 20;
        return d;
    }

    public static OnContractEvent ofDelete(String title) {
        OnContractEvent d = new OnContractEvent(title);
        d.type = 5;
        return d;
    }

    /**
     * Keeps the given reference, so later changes to that spec object show through the event.
     */
    public static OnContractEvent ofSpec(ContractSpec spec) {
        OnContractEvent d = new OnContractEvent();
        d.spec = spec;
        d.type = 6;
        return d;
    }


    public static OnContractEvent ofRefresh() {
        OnContractEvent d = new OnContractEvent();
        d.type = 7;
        return d;
    }

    public static OnContractEvent ofClose() {
        OnContractEvent d = new OnContractEvent();
        d.type = 8;
        return d;
    }

    public static OnContractEvent ofOpen() {
        OnContractEvent d = new OnContractEvent();
        d.type = 9;
        return d;
    }

    public static OnContractEvent ofBack() {
        OnContractEvent d = new OnContractEvent();
        d.type = 14;
        return d;
    }

    public static OnContractEvent ofNext() {
        OnContractEvent d = new OnContractEvent();
        d.type = 10;
        return d;
    }

    public static OnContractEvent ofEdit(String title) {
        OnContractEvent d = new OnContractEvent(title);
        d.type = 12;
        return d;
    }

    public static OnContractEvent ofModel(ContractModel model) {
        OnContractEvent d = new OnContractEvent();
        d.model = model;
        d.type = 11;
        return d;
    }



    public static OnContractEvent ofCode(int code) {
        OnContractEvent d = new OnContractEvent(code);
        d.type = 13;
        return d;
    }

    public static OnContractEvent ofReset() {
        OnContractEvent d = new OnContractEvent();
        d.type = 21;
        return d;
    }

    public static OnContractEvent ofConfirm() {
        OnContractEvent d = new OnContractEvent();
        d.type = 15;
        return d;
    }

    public static OnContractEvent ofShare(String title) {
        OnContractEvent d = new OnContractEvent(title);
        d.type = 16;
        return d;
    }

    public static OnContractEvent ofExport(String title) {
        OnContractEvent d = new OnContractEvent(title);
        d.type = 17;
        return d;
    }

    public static OnContractEvent ofImport(String title) {
        OnContractEvent d = new OnContractEvent(title);
        d.type = 18;
        return d;
    }
    public static OnContractEvent ofDismiss() {
        OnContractEvent d = new OnContractEvent();
        d.type = 19;
        return d;
    }

}
