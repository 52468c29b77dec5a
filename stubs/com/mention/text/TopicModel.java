// Stand-in for the rich-text mention library's TopicModel (com.mention.text; not served): a topic
// that can be inserted with #.
package com.mention.text;

import java.io.Serializable;

public class TopicModel implements Serializable {
    private String topicName;
    private String topicId;

    public String getTopicName() { return topicName; }
    public void setTopicName(String topicName) { this.topicName = topicName; }
    public String getTopicId() { return topicId; }
    public void setTopicId(String topicId) { this.topicId = topicId; }
}
