package unnamed;

/**
 * StringUtil under the name the business-card controller calls it by.
 */
public class StringUtil2 extends StringUtil {
}
