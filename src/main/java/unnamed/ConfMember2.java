package unnamed;

/**
 * A member in a conference's member list: status "1" in the call, "2" not (being called, refused or left).
 */
public class ConfMember2 extends ConfMember {

    public String status = "";
}
