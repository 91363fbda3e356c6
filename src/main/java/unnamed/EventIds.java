package unnamed;

/**
 * 统计事件的编号
 */
public class EventIds {

    public static final String resumeEvent = "app_center_resume";
    public static final String enterEvent = "app_center_enter";
    public static final String orgChooseEvent = "app_center_org_choose";
    public static final String MORE_PERSON_INFO = "more_person_info";
    public static final String MORE_MY_COLLECTION = "more_my_collection";
    public static final String MORE_TELL_FRIEND = "more_tell_friend";

    public static final String GROUP_LIST_BACK = "group_list_back";
    public static final String GROUP_LIST_CREATE_GROUP = "group_list_create_group";
    public static final String GROUP_LIST_PAGE = "group_list_page";
}
