package unnamed;

/**
 * The ids of the analytics events and pages the screens report.
 */
public class EventIds {

    public static final String GROUP_LIST_BACK = "group_list_back";

    public static final String GROUP_LIST_CREATE_GROUP = "group_list_create_group";

    public static final String GROUP_LIST_PAGE = "group_list_page";
}
