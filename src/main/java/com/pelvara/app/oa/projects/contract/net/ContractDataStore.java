/*
 * Process-wide cache of contract models behind a lazily created singleton. setContracts replaces
 * the cached contents, findById looks one up by id, and release empties the cache and drops the
 * singleton so the next getInstance builds a fresh one.
 */
package com.pelvara.app.oa.projects.contract.net;

import android.text.TextUtils;

import com.pelvara.app.oa.projects.contract.model.ContractModel;

import java.util.ArrayList;
import java.util.List;

public class ContractDataStore {
    public List<ContractModel> contracts;
    public static volatile ContractDataStore instance;

    /**
     * Double-checked locking: volatile makes the unlocked check see a fully built instance, and
     * the locked check stops two threads both creating one.
     */
    public static ContractDataStore getInstance() {
        if (instance == null) {
            synchronized (ContractDataStore.class) {
                if (instance == null) {
                    instance = new ContractDataStore();
                }
            }
        }
        return instance;
    }

    private ContractDataStore() {
        contracts = new ArrayList<>();
    }

    public void setContracts(List<ContractModel> models) {
        // Recreates the list if release has nulled it on an instance still held elsewhere.
        if (contracts == null) {
            contracts = new ArrayList<>();
        }
        contracts.clear();
        // Null models leaves the cache empty; elements are copied into the store's own list, so
        // later changes to the caller's list do not affect it.
        if (models != null) {
            contracts.addAll(models);
        }
    }

    public ContractModel findById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        if (contracts == null || contracts.size() == 0) {
            return null;
        }
        // Linear scan returning the first match; with duplicate ids, later entries are never
        // returned.
        for (ContractModel model : contracts) {
            if (TextUtils.equals(model.id, id)) {
                return model;
            }
        }
        return null;
    }

    public void release(){
        if(contracts != null){
            contracts.clear();
            contracts = null;
        }
        if(instance != null){
            instance =null;
        }
    }
}
