package com.spark.pudmed.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A unit with its groups in children, or a group with status (0 not started, 1 under way, 2 done)
 * and videoUrl. Serializable because it is a fragment argument.
 */
public class CatalogListBean implements Serializable {
    private String id;
    private String name;
    private int level;
    private int status;
    private String videoUrl;
    private List<CatalogListBean> children;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public int getLevel() { return level; }

    public void setLevel(int level) { this.level = level; }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    public String getVideoUrl() { return videoUrl; }

    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }

    public List<CatalogListBean> getChildren() { return children; }

    public void setChildren(List<CatalogListBean> children) { this.children = children; }
}
