package me.yokeyword.indexablerv;

/**
 * Stand-in for IndexableRecyclerView's IndexableEntity (an indexed-list UI library that no registry serves): the
 * text an entity is indexed by, and where the list puts that text's pinyin.
 */
public interface IndexableEntity {

    String getFieldIndexBy();

    void setFieldPinyinIndexBy(String pinyin);
}
