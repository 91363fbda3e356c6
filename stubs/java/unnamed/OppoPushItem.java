package unnamed;

/**
 * Stand-in for OPPO Push's SubscribeResult (renamed; the OPPO SDK is served by no registry): one alias, tag or user
 * account in a callback's list.
 */
public class OppoPushItem {
}
