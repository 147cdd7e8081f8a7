/*
 * Holds one batch entry. Six @Expose fields (belongTo, quantity, batch, itemInfoId, snSet,
 * outRemark) are the part Gson writes when it is built to honour @Expose, while the rest keep
 * lookup and selection state alongside them. Most lists start empty and the selection index starts
 * at -1. Every setter replaces its field outright, and each list getter hands back the stored list
 * itself, so a caller that edits it changes this object.
 */
package com.pelvara.app.oa.zcgl.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BatchParamEntity implements Serializable {

  @Expose
  private String belongTo;
  @Expose
  private int quantity;
  @Expose
  private String batch;
  private String name;
  @Expose
  private String itemInfoId;
  private String batchSn;
  /**
   * snSet has no initializer, so it is null until setSnSet runs, unlike the lists declared further
   * down with new ArrayList.
   */
  @Expose
  private List<String> snSet;
  @Expose
  private String outRemark;

  private String model;
  /**
   * batchSnList, selects, items, models and datas are created empty, so their getters return null
   * only if a setter has stored null.
   */
  private List<BatchSnEntity> batchSnList = new ArrayList<>();
  private List<Integer> selects = new ArrayList<>();
  /**
   * -1 is the starting value and cannot be confused with a list index, since those count up from
   * 0.
   */
  private int select = -1;

  // 查找物品信息
  private List<LeafEntity> items = new ArrayList<>();
  private LeafEntity selectItem;
  private List<LeafEntity> models = new ArrayList<>();
  private LeafEntity selectModel;

  // 物品固有属性
  private MaterialEntity itemInfo;
  private MaterialEntity specificFields;
  private List<KeyValue> datas = new ArrayList<>();

  /**
   * Unlike the neighbouring lists this one has no initializer, so getItemSpecificStruc returns
   * null until setItemSpecificStruc is called.
   */
  private List<LeafEntity> itemSpecificStruc; //用于暂存获取到固有属性字段
  private LeafEntity selectStruc; // 当前页面生的固有属性

  public String getOutRemark() {
    return outRemark;
  }

  public void setOutRemark(String outRemark) {
    this.outRemark = outRemark;
  }

  public String getBatch() {
    return batch;
  }

  public void setBatch(String batch) {
    this.batch = batch;
  }

  public List<String> getSnSet() {
    return snSet;
  }

  public void setSnSet(List<String> snSet) {
    this.snSet = snSet;
  }

  public String getItemInfoId() {
    return itemInfoId;
  }

  public void setItemInfoId(String itemInfoId) {
    this.itemInfoId = itemInfoId;
  }

  public int getQuantity() {
    return quantity;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }

  public String getBelongTo() {
    return belongTo;
  }

  public void setBelongTo(String belongTo) {
    this.belongTo = belongTo;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getModel() {
    return model;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public List<BatchSnEntity> getBatchSnList() {
    return batchSnList;
  }

  public void setBatchSnList(List<BatchSnEntity> batchSnList) {
    this.batchSnList = batchSnList;
  }

  /**
   * Returns the live list, so adding to or removing from it changes this entity directly.
   */
  public List<Integer> getSelects() {
    return selects;
  }

  public void setSelects(List<Integer> selects) {
    this.selects = selects;
  }

  public int getSelect() {
    return select;
  }

  public void setSelect(int select) {
    this.select = select;
  }

  public String getBatchSn() {
    return batchSn;
  }

  public void setBatchSn(String batchSn) {
    this.batchSn = batchSn;
  }

  public List<LeafEntity> getItemSpecificStruc() {
    return itemSpecificStruc;
  }

  public void setItemSpecificStruc(List<LeafEntity> itemSpecificStruc) {
    this.itemSpecificStruc = itemSpecificStruc;
  }

  public LeafEntity getSelectStruc() {
    return selectStruc;
  }

  public void setSelectStruc(LeafEntity selectStruc) {
    this.selectStruc = selectStruc;
  }

  public List<LeafEntity> getItems() {
    return items;
  }

  public void setItems(List<LeafEntity> items) {
    this.items = items;
  }

  public LeafEntity getSelectItem() {
    return selectItem;
  }

  public void setSelectItem(LeafEntity selectItem) {
    this.selectItem = selectItem;
  }

  public List<LeafEntity> getModels() {
    return models;
  }

  public void setModels(List<LeafEntity> models) {
    this.models = models;
  }

  public LeafEntity getSelectModel() {
    return selectModel;
  }

  public void setSelectModel(LeafEntity selectModel) {
    this.selectModel = selectModel;
  }

  public MaterialEntity getItemInfo() {
    return itemInfo;
  }

  public void setItemInfo(MaterialEntity itemInfo) {
    this.itemInfo = itemInfo;
  }

  public MaterialEntity getSpecificFields() {
    return specificFields;
  }

  public void setSpecificFields(MaterialEntity specificFields) {
    this.specificFields = specificFields;
  }

  public List<KeyValue> getDatas() {
    return datas;
  }

  public void setDatas(List<KeyValue> datas) {
    this.datas = datas;
  }
}
