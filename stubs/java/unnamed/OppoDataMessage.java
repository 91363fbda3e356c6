package unnamed;

/**
 * Stand-in for OPPO Push's SptDataMessage (renamed; the OPPO SDK is served by no registry): a data message; process
 * is the SDK's own handling of it, which the stand-in, delivering no messages of its own, does without.
 */
public class OppoDataMessage {

    public void process() {
    }
}
