/*
 * Extends the training Photo under its own table name and adds only a relation_id string, with a
 * getter and a setter.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 相册照片（表 photo，relation_id 为所属课程或班级），zan 为 1 时本人已点赞；其余字段同培训班相片
 */
@Table(name = "photo")
public class Photo extends com.callerix.training.bean.Photo {
	private static final long serialVersionUID = 1L;
	private String relation_id;

	public String getRelation_id() {
		return relation_id;
	}

	public void setRelation_id(String relation_id) {
		this.relation_id = relation_id;
	}
}
