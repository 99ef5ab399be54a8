/*
 * A plain record of one topic: its id, name and image URL.
 */
package com.seldelin.read.topic;

import com.missu.base.db.BaseOrmModel;

public class TopicModel extends BaseOrmModel {
    public int topicid;
    public String topicname;
    public String imageurl;

    public TopicModel() {
    }
}
