/*
 * Plain holder of a banner's novel id, image URL and description, with no table of its own.
 */
package com.seldelin.read.model;

import com.missu.base.db.BaseOrmModel;

public class BannerModel extends BaseOrmModel {
    public String novelId;
    public String imgUrl;
    public String desc;

    public BannerModel() {
    }
}
