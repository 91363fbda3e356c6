package unnamed;

import java.io.Serializable;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * A member of a video conference: mobile (the SIP and IM user), name, the stream it publishes (liveUrl) and the one
 * its video tile plays (playUrl); indexed by name, whose pinyin becomes its search key.
 */
public class ConfMember implements Serializable, IndexableEntity {

    public String mobile = "";

    public String name = "";

    public String liveUrl = "";

    public String playUrl = "";

    public String searchKey = "";

    @Override
    public String getFieldIndexBy() {
        return name;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        searchKey = pinyin.toLowerCase();
    }
}
