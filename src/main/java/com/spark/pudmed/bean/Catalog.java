package com.spark.pudmed.bean;

import java.util.List;

/**
 * A book's catalog: units (or bare groups) and the unit last studied.
 */
public class Catalog {
    private List<CatalogListBean> catalogList;
    private String lastUnitId;

    public List<CatalogListBean> getCatalogList() { return catalogList; }

    public void setCatalogList(List<CatalogListBean> catalogList) { this.catalogList = catalogList; }

    public String getLastUnitId() { return lastUnitId; }

    public void setLastUnitId(String lastUnitId) { this.lastUnitId = lastUnitId; }
}
